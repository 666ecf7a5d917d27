/*
 * Robolectric tests of the map search screen: markers, the listing panel opened from a marker,
 * favoriting from it, searching the visible area once the camera settles, text search and clear,
 * recreation, and the empty-result dialog that resets the filters. The map is reached through the
 * fragment at R.id.map, whose view must be a TouchableMapWrapper around a MapView. Time moves only
 * by idling the main looper, so waits for camera moves and timed hiding are driven by settle().
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SearchMapTest extends AppTest {

    private static SearchListingsMapActivity open() {
        Intent intent = new Intent().setClassName("com.vellavex.snapp_android_baseapp", SearchListingsMapActivity.class.getName());
        return Robolectric.buildActivity(SearchListingsMapActivity.class, intent).setup().get();
    }

    /**
     * Asserts the wrapper type and takes its first child as the MapView; package-visible for other
     * map tests.
     */
    static GoogleMap map(BaseFragmentActivity activity) {
        View wrapper = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(wrapper instanceof TouchableMapWrapper);
        return ((MapView) ((ViewGroup) wrapper).getChildAt(0)).getMap();
    }

    /** Lets the camera settle, as time passes. */
    private static void settle() {
        // Each call moves the main looper clock 1100 ms ahead and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String text(BaseFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only if every marker lies within 0.1 degrees of latitude of lat and there is at least
     * one marker, so an empty map never passes a wait. For example, 30.27 accepts a marker at
     * 30.30 and rejects one at 30.40.
     */
    private static boolean allNear(GoogleMap map, double lat) {
        for (Marker marker : map.getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - lat) > 0.1) {
                return false;
            }
        }
        return !map.getMarkers().isEmpty();
    }

    @Test
    public void mapShowsMarkersPanelsAndSearchesTheVisibleArea() {
        SearchListingsMapActivity activity = open();
        // All 25 listings show at first; once the camera settles the visible-area search cuts them
        // to the 9 near Austin.
        await(() -> map(activity).getMarkers().size() == 25);
        settle();
        // Once the camera has settled on the first listing, the visible area is searched.
        await(() -> map(activity).getMarkers().size() == 9 && allNear(map(activity), 30.27));
        assertEquals("9 Results", text(activity, R.id.resultCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultCount).getVisibility());
        // Four more 1100 ms steps, 4.4 s in all, let the result count hide itself.
        settle();
        settle();
        settle();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.resultCount).getVisibility());

        Marker marker = map(activity).getMarkers().get(0);
        // A marker click opens the listing panel with an Austin address and a price, and shows the
        // marker's info window.
        map(activity).performMarkerClick(marker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listingInfoContainer).getVisibility());
        assertTrue(text(activity, R.id.city).startsWith("Austin, TX 787"));
        assertTrue(text(activity, R.id.price).startsWith("$"));
        assertTrue(marker.isInfoWindowShown());

        String email = UserAuthTest.newEmail();
        // Signed up directly, so the panel's favorite button goes straight to the backend: one
        // favorite, then none after unfavorite.
        UserAuthTest.signUp(email);
        activity.findViewById(R.id.favorite).performClick();
        await(() -> backend.favoriteIds(email).size() == 1);
        await(() -> activity.findViewById(R.id.unfavorite).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.unfavorite).performClick();
        await(() -> backend.favoriteIds(email).isEmpty());
        // A tap on the map away from the markers closes the listing's panel.
        map(activity).performMapClick(new LatLng(30.0, -97.0));
        assertTrue(!marker.isInfoWindowShown());

        // The person pans the map to Denver.
        map(activity).animateCamera(CameraUpdateFactory.newLatLng(new LatLng(39.7392, -104.9903)));
        // The move to Denver triggers a new area search that returns 9 markers.
        await(() -> allNear(map(activity), 39.74));
        assertEquals(9, map(activity).getMarkers().size());

        EditText box = (EditText) activity.findViewById(R.id.textSearch);
        // The text search moves the map to Portland's 7 listings.
        box.setText("Portland, OR");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> allNear(map(activity), 45.52));
        assertEquals(7, map(activity).getMarkers().size());
        // Cleared, then searched once more, the same text searches again.
        activity.findViewById(R.id.clearTextSearchButton).performClick();
        // Waiting for the clear's own search to end makes the next "Loading..." prove that the
        // same text started a new search.
        await(() -> !text(activity, R.id.resultCount).equals("Loading..."));
        box.setText("Portland, OR");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Loading...", text(activity, R.id.resultCount));
        await(() -> allNear(map(activity), 45.52));

        // View id 0 finishes this screen.
        activity.findViewById(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapIsShownAgainWhenTheScreenIsRecreated() {
        Intent intent = new Intent().setClassName("com.vellavex.snapp_android_baseapp", SearchListingsMapActivity.class.getName());
        ActivityController<SearchListingsMapActivity> controller = Robolectric.buildActivity(SearchListingsMapActivity.class, intent).setup();
        await(() -> map(controller.get()).getMarkers().size() == 25);
        controller.recreate();
        await(() -> map(controller.get()).getMarkers().size() == 25);
    }

    @Test
    public void emptyResultOffersToResetTheFilters() {
        // No listing has 6 or more beds, so opening shows the no-results dialog and the "6+ Beds"
        // summary.
        SingleChoiceFilter beds = FilterFactory.getBedsFilter();
        beds.setValue("6");
        beds.save();
        SearchListingsMapActivity activity = open();
        await(() -> SearchListTest.resultDialog() != null);
        assertEquals("6+ Beds", text(activity, R.id.filterSettings));
        // The summary's white text stands on the bar's colour, as on the list.
        ColorDrawable bar = (ColorDrawable) activity.findViewById(R.id.textSearchWrapper).getBackground();
        assertEquals(AppConfig.getInstance().getNavBackground(), bar.getColor());
        AlertDialog dialog = SearchListTest.resultDialog();
        // The positive button resets the filters: the beds value becomes empty, all 25 markers
        // return and the summary reads "No Filters Set".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> map(activity).getMarkers().size() == 25);
        assertEquals("", FilterFactory.getBedsFilter().getValue());
        assertEquals("No Filters Set", text(activity, R.id.filterSettings));
    }
}
