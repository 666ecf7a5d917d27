/*
 * Checks push registration, the notifications posted for incoming push messages, and the screen
 * names sent to analytics. Messages are delivered by starting GcmMessageHandler directly with the
 * push data as extras, and the posted notifications are read from the shadow NotificationManager.
 * Each notification's PendingIntent is unwrapped to check which screen it opens and with what
 * extras. Registration and saved-search fetches complete asynchronously, so those tests wait with
 * await.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.android_services.GcmMessageHandler;
import com.vellavex.snapp_android_baseapp.android_services.RegistrationIntentService;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.PushRegistrationService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

public class PushAndAnalyticsTest extends AppTest {

    /**
     * The shadow lists every notification posted through the app's NotificationManager.
     */
    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push message the way the push service does: it starts the listener service. */
    private static void deliver(String type, String title, String savedSearchId) {
        // The alert text is always the same. The type, title and saved-search id vary per call,
        // and a null id is stored as a null extra.
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("alert", "Something new");
        data.putString("saved_search_id", savedSearchId);
        Intent message = new Intent().setClassName("com.vellavex.snapp_android_baseapp", GcmMessageHandler.class.getName()).putExtras(data);
        // create followed by startCommand runs the service's handling of the intent, just as a
        // started service would receive it.
        Robolectric.buildService(GcmMessageHandler.class, message).create().startCommand(0, 1);
    }

    private static Intent opens(Notification notification) {
        // Returns the intent the notification's PendingIntent would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void startRegistersThePushTokenWithTheBackend() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the home screen only queues RegistrationIntentService, so the test runs
        // handleIntent itself to obtain the token.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        String token = PushRegistrationService.getRegistrationId();
        assertTrue(token.contains("100000000001"));
        // The device is registered asynchronously. Its fields come back as lists of strings, and
        // only the first value of each is checked.
        await(() -> backend.pushDevice(token) != null);
        Map<String, List<String>> device = backend.pushDevice(token);
        assertEquals("google", device.get("device_platform").get(0));
        assertEquals("7", device.get("alias").get(0));
        assertTrue(!device.get("timezone").get(0).isEmpty() && !device.get("locale").get(0).isEmpty());
    }

    @Test
    public void messagesPostNotificationsThatOpenTheirScreens() {
        // An "attending" message with an empty title gets "Brokers Opens" as its title and opens
        // FavoriteListingsActivity with viewId "rsvps".
        deliver("attending", "", null);
        Notification attending = notifications().getAllNotifications().get(0);
        assertEquals("Brokers Opens", attending.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FavoriteListingsActivity.class.getName(), opens(attending).getComponent().getClassName());
        assertEquals("rsvps", opens(attending).getStringExtra("viewId"));

        // All notifications are cancelled, so the next one posted is again at index 0.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // Any other type keeps the title it was sent with and opens MainActivity with viewId
        // "home".
        deliver("news", "Hello", null);
        Notification other = notifications().getAllNotifications().get(0);
        assertEquals("Hello", other.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(other).getComponent().getClassName());
        assertEquals("home", opens(other).getStringExtra("viewId"));
    }

    @Test
    public void savedSearchMessageFetchesTheSearchFirstAndPostsNothingWhenThatFails() throws Exception {
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        SingleChoiceFilter beds = FilterFactory.getBedsFilter();
        beds.setValue("2");
        beds.save();
        // Creates a real saved search, so the second message can name an id the backend knows.
        SavedSearchService.fromCurrentFilters("Two beds").create(DONE);
        await(() -> backend.savedSearches(email).size() == 1);
        int id = backend.savedSearches(email).get(0).get("id").getAsInt();

        // A saved-search message first fetches the search by id. For an unknown id the fetch
        // fails, and the sleep gives it time to do so. The check that follows shows that no
        // notification was posted.
        deliver("saved_search", "New homes", "999999");
        Thread.sleep(300);
        await(() -> true);
        assertEquals(0, notifications().size());

        deliver("saved_search", "New homes", String.valueOf(id));
        await(() -> notifications().size() == 1);
        Intent search = opens(notifications().getAllNotifications().get(0));
        assertEquals(SearchListingsActivity.class.getName(), search.getComponent().getClassName());
        // The extras class loader must be set before the SavedSearch parcelable can be read back
        // from the intent.
        search.setExtrasClassLoader(SavedSearch.class.getClassLoader());
        assertEquals("Two beds", ((SavedSearch) search.getParcelableExtra("savedSearch")).getName());
    }

    @Test
    public void screensAreReportedByNameAndByViewId() {
        // The log is cleared, so only analytics hits from the two screens launched here are
        // collected from the "GAv4" tag.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent web = new Intent().setClassName("com.vellavex.snapp_android_baseapp", WebViewActivity.class.getName()).putExtra("viewId", "news");
        Robolectric.buildActivity(WebViewActivity.class, web).setup();
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.append(item.msg).append('\n');
        }
        // Each hit names its screen as "Brokers Opens :: <screen>". MainActivity reports "Home",
        // and a WebViewActivity with viewId "news" reports "Market News".
        assertTrue(hits.toString(), hits.toString().contains("cd=Brokers Opens :: Home\n"));
        assertTrue(hits.toString(), hits.toString().contains("cd=Brokers Opens :: Market News\n"));
    }
}
