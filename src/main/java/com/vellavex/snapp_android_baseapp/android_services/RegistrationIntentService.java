/*
 * Runs on the IntentService worker thread and gets a GCM registration token for the sender id in
 * the app's resources. PushRegistrationService first sends the token to the server and then stores
 * it locally. An IOException prints its stack trace, and then neither step runs.
 */
package com.vellavex.snapp_android_baseapp.android_services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.services.PushRegistrationService;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // TAG also names the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getResources().getString(R.string.gcm_defaultSenderId);
        try {
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread.
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.d(TAG, "GCM Registration Token received");

            // Send token to server
            sendRegistrationToServer(token);
            // Store locally
            storeTokenLocally(token);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "Sending token to server");
        PushRegistrationService.registerToken(token);
    }

    private void storeTokenLocally(String token) {
        PushRegistrationService.setRegistrationId(token);
    }
}
