package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that runs app actions by name. Actions share the signature (Activity, String,
 * JSONObject) so invokeMethodFromString can find them.
 */
public class CustomActions {
    private static CustomActions ourInstance = new CustomActions();
    private static Context mContext;

    public static void initInstance(Context baseContext) {
        mContext = baseContext;
    }

    /**
     * initInstance must run first, because every call passes mContext to
     * FacebookSdk.sdkInitialize.
     */
    public static CustomActions getInstance() {
        FacebookSdk.sdkInitialize(mContext);
        return ourInstance;
    }

    /**
     * Invokes the method matching the name that is passed as a parameter
     * @param name name of the method
     */
    public void invokeMethodFromString(String name, Activity activity, String imageName, JSONObject cellData) {
        try {
            // Colons are stripped so selector-style names map to Java methods, e.g. "call:"
            // becomes "call".
            name = name.replace(":","");
            // getMethod finds only public methods with exactly these three parameter types. A
            // missing method or a failing action is logged, and other failures are ignored.
            Method method = getClass().getMethod(name, Activity.class, String.class, JSONObject.class);
            method.invoke(this, activity, imageName, cellData);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
            System.out.println("No method " + name);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            // The action itself failed.
            e.getCause().printStackTrace();
        }
    }

    public void invokeMethodFromString(String name) {
        try {

            // Colons are not stripped here and all arguments are null, so only actions that ignore
            // their arguments behave as expected.
            Method method = getClass().getMethod(name, Activity.class, String.class, JSONObject.class);
            method.invoke(this, null,null, null);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
            System.out.println("No method " + name);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            // The action itself failed.
            e.getCause().printStackTrace();
        }
    }

    /**
     * Starts call operation with the selected phone number defined by preferred agent call in App Config.
     */
    public void call(Activity activity, String imageName, JSONObject cellData) {
        call(AppConfig.getInstance().getPreferredAgentPhone());
    }

    /**
     * Starts calling with the specified target number
     * @param phone target phone number to call
     */
    public void call(String phone) {
        try {
            // ACTION_CALL places the call directly, without the dialer confirmation that
            // ACTION_DIAL shows.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            mContext.startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("Calling", "Call failed", activityException);
        }
    }

    /**
     * Starts email operation with predefined preferred email, subject and body in App Config.
     */
    public void email(Activity activity, String imageName, JSONObject cellData) {
        String email = AppConfig.getInstance().getPreferredAgentEmail();
        String subject = AppConfig.getInstance().getString("contactSubject");
        String body = AppConfig.getInstance().getString("contactMessage");
        email(new String[]{email}, subject, body);
    }

    /**
     * Starts email operation with preferred email, subject and body from the arguments.
     * @param to target email
     * @param subject subject of email
     * @param body body of email
     */

    public void email(String[] to, String subject, String body) {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        email.setType("message/rfc822");

        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        try {
            mContext.startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Starts text/sms operation with target preferred number defined by preferred agent SMS in App Config.
     */
    public void text(Activity activity, String imageName, JSONObject cellData) {
        String phone = AppConfig.getInstance().getPreferredAgentSms();
        text(phone, null);
    }

    /**
     * Starts text/sms operation with the target number and the given message.
     * @param phone target number to send text
     * @param message body of the text
     */
    public void text(String phone, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // Uri.encode escapes characters in the number such as spaces or '+'. With an empty number
        // the SMS app asks for the recipient.
        smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phone)));
        smsIntent.putExtra("sms_body", message);
        mContext.startActivity(smsIntent);
    }

    /**
     * Starts text/sms operation with pre-defined socialShareText message in App Config and PlayStore URL
     *
     */
    public void textShare(Activity activity, String imageName, JSONObject cellData) {
        String message = AppConfig.getInstance().getString("socialShareText");
        String storeURL = AppConfig.getInstance().playStoreUrl();
        message += "\n\n" + storeURL;
        // Empty recipient: the user picks who receives the prefilled share text.
        text("", message);
    }
    /**
     * Facebook share with the PlayStore URL as link content
     */
    public void facebookShare(Activity activity, String imageName, JSONObject cellData) {
        String storeURL = AppConfig.getInstance().playStoreUrl();
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(storeURL))
                .build();

        CallbackManager.Factory.create();
        // mContext is cast to Activity, so this action works only when initInstance received an
        // Activity.
        ShareDialog shareDialog = new ShareDialog((Activity) mContext);
        shareDialog.show(shareContent);
    }

    /**
     * Starts email operation with pre-defined socialShareText subject in App Config, iTunes store URL and playStore URL
     */
    public void emailShare(Activity activity, String imageName, JSONObject cellData) {
        String playURL = AppConfig.getInstance().playStoreUrl();
        String itunesURL = AppConfig.getInstance().itunesStoreURL();
        String defaultMessage = "This is the best way to advertise and find Brokers Opens in your area! It's the only marketing platform you need for everything related to Brokers Opens. Download the FREE app now to start using.";
        String shareText = AppConfig.getInstance().getString("socialShareText");
        String body = defaultMessage + "\n\n" + playURL + "\n\n" + itunesURL;
        // A null recipient list leaves the "to" field for the user to fill in.
        email(null, shareText, body);
    }

    /**
     * Shows following intent for twitter
     */
    public void twitterFollow(Activity activity, String imageName, JSONObject cellData) {
        String url = AppConfig.getInstance().getTwitterFollowAccount();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
        // If any handler's package starts with com.twitter, the intent is pinned to it so the
        // Twitter app opens directly. With several matches the last one wins; with none, the
        // system resolves normally.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                i.setPackage(info.activityInfo.packageName);
            }
        }
        mContext.startActivity(i);

    }


    /**
     * Shows twitter intent with predefined socialShareText in App Config and PlayStore URL
     */
    public void twitterShare(Activity activity, String imageName, JSONObject cellData) {
        String message = AppConfig.getInstance().getString("socialShareText");
        String playURL = AppConfig.getInstance().playStoreUrl();

        // Both values are URL-encoded so spaces, '&' or '#' in them cannot break the query string,
        // e.g. "Hi & bye" becomes "Hi+%26+bye".
        String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(message), urlEncode(playURL));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                i.setPackage(info.activityInfo.packageName);
            }
        }
        mContext.startActivity(i);

    }

    public static String urlEncode(String s) {
        try {
            // UTF-8 is always supported by Java, so the catch is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Shows map intent with contactStreetAddress from App Config
     */
    public void getMapDirections(Activity activity, String imageName, JSONObject cellData) {
        String streetAddress = AppConfig.getInstance().getString("contactStreetAddress");
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+Uri.encode(streetAddress));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Pinned to the Google Maps package, so an activity resolves only where that app is
        // installed.
        mapIntent.setPackage("com.google.android.apps.maps");
        mContext.startActivity(mapIntent);
    }

    /**
     * Sets preferred agent info with incoming dictionary and all their supported preffered agent properties.
     * @param activity refference activity, finished afterwards
     * @param imageName stored as the agent image
     * @param cellData content which will store and be used as prefferred agent. (i.e phone number)
     * @throws JSONException
     */
    public void setPreferredAgent(Activity activity, String imageName, JSONObject cellData) throws JSONException {

        //Storing configData file as set preffered agent
        Iterator<String> keys = cellData.keys();
        // Copies every key into the user settings. Each value must be a JSON string; the cast
        // throws for numbers or nested objects.
        while (keys.hasNext()) {
            String key = keys.next();
            AppConfig.getInstance().setUserStringValue(key, (String) cellData.get(key));
        }

        // Written after the loop, so it overrides any "AgentImage" key in cellData.
        AppConfig.getInstance().setUserStringValue("AgentImage", imageName);
        // The activity argument must be non-null here.
        activity.finish();
    }
}
