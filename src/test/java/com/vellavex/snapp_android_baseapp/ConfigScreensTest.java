/*
 * Drives the app's configured screens under Robolectric and checks what the config makes of them.
 * The home grid cells and tab buttons start the screens or actions they name. The web screen loads
 * its page and trims it, and the list screens show rows, a geocoded map and extra sections.
 * Choosing an agent and running custom actions build the expected intents. Taps go through the
 * grid's or list's own item click, so each screen's real listener runs. Some tests change
 * AppConfig's parsed JSON in place through reflection before they open a screen.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

public class ConfigScreensTest extends AppTest {

    /**
     * Builds the intent a screen is started with: the activity class plus the viewId extra that
     * selects its configuration.
     */
    private static Intent screen(Class<?> activity, String viewId) {
        return new Intent(Intent.ACTION_VIEW).setClassName("com.vellavex.snapp_android_baseapp", activity.getName())
                .putExtra("viewId", viewId);
    }

    /**
     * Clicks the laid-out grid child at that position, so the cell must be on screen after setup.
     */
    private static void tapCell(MainActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void tapRow(BaseFragmentActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The row view is bound through the adapter rather than taken from the laid-out children,
        // so rows below the visible part can be tapped too, and a listener that reads the row's
        // tag finds a freshly bound one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeCellOpensItsScreenOrRunsItsAction() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Home cell 3 names a screen: the web view for the news view id.
        tapCell(activity, 3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("viewId"));

        // Cell 6 names a call action instead of a screen; with no agent stored it dials the office
        // number.
        tapCell(activity, 6);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:555-0100", started.getDataString());
    }

    @Test
    public void tabButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteListingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rsvps", started.getStringExtra("viewId"));
    }

    @Test
    public void webPageLoadsRemovesElementsAndGoesBack() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, screen(WebViewActivity.class, "news")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // The page URL comes from the news view id's config.
        assertEquals("https://news.brokers.example/market", shadow.getLastLoadedUrl());

        // When the page finishes, the client loads a javascript: URL that removes the elements
        // with ids site-header and footer; the shadow records it as the last loaded URL.
        shadow.getWebViewClient().onPageFinished(webView, "https://news.brokers.example/market");
        String script = shadow.getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("getElementById('site-header')") && script.contains("getElementById('footer')"));

        // With history present, Back goes back inside the web view and the key event counts as
        // handled.
        shadow.setCanGoBack(true);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    /** The device's geocoder, answering the office address with its place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Only the exact office address string gets a result; any other name gets an empty list,
         * which the no-marker test relies on.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(30.2640);
            address.setLongitude(-97.7440);
            return name.equals("100 Congress Ave, Austin, TX 78701") ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void listScreenShowsRowsMapAndOpensOrRuns() {
        ListViewActivity activity = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "contact")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The contact screen has six rows; row 2 is Email, row 4 opens news and row 5 is the map.
        assertEquals(6, list.getAdapter().getCount());
        View email = list.getAdapter().getView(2, null, list);
        assertEquals("Email", ((TextView) email.findViewById(R.id.textView1)).getText().toString());
        assertEquals("office@brokers.example", ((TextView) email.findViewById(R.id.detailTextView)).getText().toString());

        // Binding the map row geocodes the configured address, puts one marker at the result and
        // centres the camera there at zoom 15.
        View mapRow = list.getAdapter().getView(5, null, list);
        GoogleMap map = ((MapView) mapRow.findViewById(R.id.mapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(30.2640, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-97.7440, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0);

        tapRow(activity, 4);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("news", started.getStringExtra("viewId"));

        // The map row has neither a screen nor an action: the tap does nothing.
        tapRow(activity, 5);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The config as the app read it, to change before a screen opens. */
    private static JSONObject config() throws Exception {
        // Reads AppConfig's static mainObject through reflection. A put goes into the same object
        // that AppConfig reads, so screens opened afterwards see the change.
        Field field = AppConfig.class.getDeclaredField("mainObject");
        field.setAccessible(true);
        return (JSONObject) field.get(null);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void listScreenMapShowsNoMarkerWhereTheAddressIsNotFound() throws Exception {
        // An address the geocoder can't find leaves the map with no marker instead of failing.
        config().put("contactStreetAddress", "1 Nowhere Rd");
        ListViewActivity activity = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "contact")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        GoogleMap map = ((MapView) list.getAdapter().getView(5, null, list).findViewById(R.id.mapView)).getMap();
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void listScreenShowsAndOpensTheRowsOfEverySection() throws Exception {
        JSONObject config = config();
        // Adds a second section with one row. Keys name row then section, so 0_1 is row 0 of
        // section 1. Five share rows in section 0 plus this one give six, and the new row sits at
        // flat position 5.
        config.put("share_numberOfSections", "2");
        config.put("share_numberOfRowsInSection1", "1");
        config.put("share_cellTextLabel0_1", "Read the News");
        config.put("share_cellSegueVCType0_1", "SABaseWebViewController");
        config.put("share_cellSegueViewId0_1", "news");
        ListViewActivity share = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "share")).setup().get();
        ListView list = (ListView) share.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Read the News", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.textView1)).getText().toString());

        tapRow(share, 5);
        assertEquals("news", shadowOf(share).getNextStartedActivity().getStringExtra("viewId"));
    }

    @Test
    public void chosenAgentIsStoredShownAndUsedForCallTextAndEmail() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home cell 5 opens the agent selector.
        tapCell(home.get(), 5);
        Intent selector = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AgentSelectorActivity.class.getName(), selector.getComponent().getClassName());

        AgentSelectorActivity agents = Robolectric.buildActivity(AgentSelectorActivity.class, selector).setup().get();
        ListView list = (ListView) agents.findViewById(R.id.listView);
        // Agent photos keep their own colours: they are not tinted as icons are.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageView1)).getColorFilter());
        // Tapping the first agent runs its custom action, which stores the agent's name and image
        // and closes the selector.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(agents.isFinishing());
        assertEquals("Jane Smith", AppConfig.getInstance().getUserStringValue("AgentName"));
        assertEquals("agent_jane", AppConfig.getInstance().getUserStringValue("AgentImage"));

        // Taking home back to resumed makes it read the stored agent again; it shows only the
        // first name, and it shows the agent's image.
        home.pause().stop().restart().start().resume();
        assertEquals("Jane", ((TextView) home.get().findViewById(R.id.agentName)).getText().toString());
        assertTrue(((ImageView) home.get().findViewById(R.id.agentImage)).getDrawable() != null);

        // With an agent stored, call, text and email use the agent's number and address instead of
        // the office's.
        tapCell(home.get(), 6);
        assertEquals("tel:555-0111", shadowOf(home.get()).getNextStartedActivity().getDataString());
        ListViewActivity contact = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "contact")).setup().get();
        tapRow(contact, 1);
        assertEquals("smsto:555-0111", shadowOf(home.get()).getNextStartedActivity().getDataString());
        tapRow(contact, 2);
        // The email intent is wrapped in another intent and read back from its EXTRA_INTENT extra.
        Intent email = shadowOf(home.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jane@brokers.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void customActionsStartTheirIntents() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started by taps on the share and contact rows are read through home's shadow.
        ListViewActivity share = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "share")).setup().get();

        tapRow(share, 0);
        Intent text = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:", text.getDataString());
        // The text action sends to no number and puts the share message and the store link in
        // sms_body.
        assertTrue(text.getStringExtra("sms_body").startsWith("Find Brokers Opens near you!\n\nhttps://play.google.com/"));

        tapRow(share, 1);
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Find Brokers Opens near you!", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("https://apps.apple.com/app/id100000000"));

        tapRow(share, 2);
        // The Facebook row goes through the SDK, whose executor AppTest replaced with one that
        // runs nothing, so only the start of its activity is checked.
        assertEquals("com.facebook.FacebookActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tapRow(share, 3);
        assertEquals("https://twitter.com/brokersopens", shadowOf(home).getNextStartedActivity().getDataString());

        tapRow(share, 4);
        // The tweet URL carries the message and store link form-encoded: a space becomes +, !
        // becomes %21 and / becomes %2F.
        assertEquals("https://twitter.com/intent/tweet?text=Find+Brokers+Opens+near+you%21&url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.vellavex.snapp_android_baseapp",
                shadowOf(home).getNextStartedActivity().getDataString());

        ListViewActivity contact = Robolectric.buildActivity(ListViewActivity.class, screen(ListViewActivity.class, "contact")).setup().get();
        tapRow(contact, 3);
        Intent directions = shadowOf(home).getNextStartedActivity();
        // Directions use percent-encoding (a space as %20, a comma as %2C) and are pinned to the
        // Maps app package.
        assertEquals("google.navigation:q=100%20Congress%20Ave%2C%20Austin%2C%20TX%2078701", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void configFallsBackFromStoredValuesToLabelsAndFromCustomToDefaultImages() {
        AppConfig config = AppConfig.getInstance();
        // With no agent stored, contact row 0 shows its label and the office number, and home cell
        // 6 shows its text prefix alone, trailing space included.
        assertEquals("Call", config.getCellText("contact", 0, 0));
        assertEquals("555-0100", config.getCellDetailText("contact", 0, 0));
        assertEquals("Call ", config.getCellText("home", 6, 0));
        config.setUserStringValue("AgentName", "Jane Smith");
        config.setUserStringValue("AgentPhone", "555-0111");
        // Stored agent values replace the config values: contact row 0 shows the name, and home
        // cell 6 appends it to the prefix.
        assertEquals("Jane Smith", config.getCellText("contact", 0, 0));
        assertEquals("555-0111", config.getCellDetailText("contact", 0, 0));
        assertEquals("Call Jane Smith", config.getCellText("home", 6, 0));

        // Row 4 has its own image; row 0 gets the default call icon.
        assertEquals(R.drawable.home_header, config.getCellImageId("contact", 4, 0));
        assertEquals(R.drawable.icon_call, config.getCellImageId("contact", 0, 0));

        // A row without data gives an empty JSON object rather than null, while agent rows carry
        // contact fields such as AgentEmail.
        assertEquals(0, config.getCellData("contact", 0, 0).length());
        assertEquals("bob@brokers.example", config.getCellData("agents", 1, 0).optString("AgentEmail"));
    }
}
