/*
 * Turns each incoming GCM message into a system notification. createNotification reads the alert,
 * title and type from the data bundle, using the app name when the title is empty. It then
 * dispatches on type: "attending" opens FavoriteListingsActivity with the RSVP view id.
 * "saved_search" first fetches the saved search from the API and opens SearchListingsActivity with
 * it. Any other type opens MainActivity with the home view id. Each notification gets the current
 * time as both request code and id, and it is grouped by its type.
 */
package com.vellavex.snapp_android_baseapp.android_services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.FavoriteListingsActivity;
import com.vellavex.snapp_android_baseapp.MainActivity;
import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.SearchListingsActivity;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmMessageHandler extends GcmListenerService {
    /**
     * Values of the "type" field that choose a notification kind; any other value, including a
     * missing one, gets the default notification.
     */
    private final static String ATTENDING_TYPE = "attending";
    private final static String SAVED_SEARCH_TYPE = "saved_search";

    private final static String TYPE_KEY = "type";
    private final static String ALERT_KEY = "alert";
    private final static String TITLE_KEY = "title";
    private final static String SAVED_SEARCH_ID_KEY = "saved_search_id";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        createNotification(data);
    }

    private void createNotification(Bundle data) {
        // With a default of "", a missing key yields an empty string rather than null, so the
        // isEmpty check and the String switch below never see null.
        String alert = data.getString(ALERT_KEY, "");
        String title = data.getString(TITLE_KEY, "");
        String type = data.getString(TYPE_KEY, "");

        if (title.isEmpty()) {
            title = AppConfig.getInstance().getAppName();
        }

        switch (type) {
            case ATTENDING_TYPE:
                this.createAttendingNotification(title, alert, data);
                break;
            case SAVED_SEARCH_TYPE:
                this.createSavedSearchNotification(title, alert, data);
                break;
            default:
                this.createDefaultNotification(type, title, alert, data);
                break;
        }
    }

    private void createDefaultNotification(String type, String title, String alert, Bundle data) {
        // The cast keeps the low 32 bits of the millisecond clock. As request code and
        // notification id, it keeps pushes that arrive in different milliseconds from replacing
        // one another.
        int requestID = (int) System.currentTimeMillis();
        // FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent before making the new
        // one, so the intent carries the current extras.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        Intent intent = new Intent(this, MainActivity.class);
        String homeViewId = this.getResources().getString(R.string.home_activity_view_id);
        intent.putExtra("viewId", homeViewId);
        // Asks that leaving the opened task return the user to the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, intent, flags);
        Context context = this.getBaseContext();

        Notification notif = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setGroup(type)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestID, notif);
    }

    private void createSavedSearchNotification(final String title, final String alert, final Bundle data) {
        // The notification here waits on a network call: nothing is shown until the saved search
        // arrives.
        SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);
        String savedSearchIdStr = data.getString(SAVED_SEARCH_ID_KEY);
        // The id arrives as text and must be a decimal integer: "42" becomes 42.
        int savedSearchId = Integer.valueOf(savedSearchIdStr);
        // The request carries the current user's auth token from UserService.
        apiService.getSavedSearch(UserService.getInstance().getAuthToken(), savedSearchId, new Callback<SavedSearch>() {
            @Override
            public void success(SavedSearch savedSearch, Response response) {
                int requestID = (int) System.currentTimeMillis();
                int flags = PendingIntent.FLAG_CANCEL_CURRENT;
                Bundle bundle = new Bundle();
                // The fetched SavedSearch travels to SearchListingsActivity as a Parcelable extra
                // under the key "savedSearch".
                bundle.putParcelable("savedSearch", savedSearch);

                Intent intent = new Intent(GcmMessageHandler.this, SearchListingsActivity.class);
                String searchViewId = GcmMessageHandler.this.getResources().getString(R.string.search_activity_view_id);
                intent.putExtra("viewId", searchViewId);
                intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent.putExtras(bundle);
                PendingIntent pIntent = PendingIntent.getActivity(GcmMessageHandler.this, requestID, intent, flags);
                Context context = GcmMessageHandler.this.getBaseContext();

                Notification notif = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(alert)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setGroup(SAVED_SEARCH_TYPE)
                        .build();

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(requestID, notif);
            }

            // When the fetch fails, no notification is posted for this message.
            @Override
            public void failure(RetrofitError error) {}
        });
    }

    private void createAttendingNotification(String title, String alert, Bundle data) {
        int requestID = (int) System.currentTimeMillis();
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        Intent intent = new Intent(this, FavoriteListingsActivity.class);
        String attendingViewId = this.getResources().getString(R.string.rsvp_activity_view_id);
        intent.putExtra("viewId", attendingViewId);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, intent, flags);
        Context context = this.getBaseContext();

        Notification notif = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setGroup(ATTENDING_TYPE)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestID, notif);
    }
}
