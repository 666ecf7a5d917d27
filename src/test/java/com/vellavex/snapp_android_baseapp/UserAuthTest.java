/*
 * Drives the sign-up and sign-in screens of UserAuthActivity under Robolectric, both by clicking
 * its views and by calling its switch methods directly, then asserts on the activity's result
 * code, UserService's signed-in state, the error dialog shown, the push device recorded by the
 * inherited backend and the favorites cache. Sign-up, sign-in and push registration finish
 * asynchronously, so every test polls with the inherited await before asserting. Each test makes
 * its accounts with addresses from newEmail, so no two calls in one run ask for the same email.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.PushRegistrationService;
import com.vellavex.snapp_android_baseapp.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAuthTest extends AppTest {

    /**
     * Static and never reset, so the count keeps rising across every test in the class.
     */
    private static int users = 0;

    static String newEmail() {
        // The counter plus the nanosecond clock keeps addresses distinct; the first call gives
        // "user1-" followed by the current nanoTime and "@mail.example".
        return "user" + (++users) + "-" + System.nanoTime() + "@mail.example";
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Stays null until some AlertDialog has been shown, which is the condition the tests poll
        // on.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void signUpSwitchesFormsThenSignsUpAndRegistersPushToken() {
        // Set before the activity is built, and it is the same token looked up on the backend
        // below.
        PushRegistrationService.setRegistrationId("token-sign-up");
        UserAuthActivity activity = Robolectric.buildActivity(UserAuthActivity.class).setup().get();

        // Clicking needAccount must show the sign-up wrapper and hide the sign-in one.
        activity.findViewById(R.id.needAccount).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userSignUpWrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.userSignInWrapper).getVisibility());

        String email = newEmail();
        type(activity, R.id.signUpFirstName, "Ada");
        type(activity, R.id.signUpLastName, "Lovelace");
        type(activity, R.id.signUpEmail, email);
        type(activity, R.id.signUpPassword, "secret");
        activity.findViewById(R.id.signUpButton).performClick();
        // Sign-up completes asynchronously; the activity finishing itself marks the end of the
        // flow.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserService.getInstance().isSignedIn());
        assertEquals("Ada", UserService.getInstance().getFirstName());
        // The device record is polled for on its own and is not assumed present once the activity
        // has finished.
        await(() -> backend.pushDevice("token-sign-up") != null);
        Map<String, List<String>> device = backend.pushDevice("token-sign-up");
        assertEquals("google", device.get("device_platform").get(0));
        assertEquals(3, device.get("tags[]").size());
        // The device must be tied to the address that just signed up.
        assertEquals(email, device.get("user_email").get(0));

        // Checks the reverse switch back to the sign-in form.
        activity.findViewById(R.id.haveAccount).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userSignInWrapper).getVisibility());
    }

    @Test
    public void takenEmailAndWrongPasswordShowTheirDialogs() {
        String email = newEmail();
        // Creates the account beforehand, so the activity's sign-up with the same email must be
        // refused.
        signUp(email);

        UserAuthActivity activity = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // The switch methods accept a null view, so the forms can be changed without a click.
        activity.switchToSignUp(null);
        type(activity, R.id.signUpEmail, email);
        type(activity, R.id.signUpPassword, "other");
        activity.findViewById(R.id.signUpButton).performClick();
        await(() -> latestDialogMessage() != null);
        assertEquals("Email has already been taken", latestDialogMessage());

        // Without this reset, the await below would return at once on the first dialog still held
        // as the latest one.
        ShadowAlertDialog.reset();
        activity.switchToSignIn(null);
        type(activity, R.id.signInEmail, email);
        type(activity, R.id.signInPassword, "wrong");
        activity.findViewById(R.id.signInButton).performClick();
        await(() -> latestDialogMessage() != null);
        assertEquals("Invalid email or password", latestDialogMessage());
        // A refused sign-in must leave the activity open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void signUpThatReachesNoServerShowsTheGeneralError() {
        // The current client is kept so the finally block can put it back for later tests.
        SnappClient backendClient = UserService.apiService;
        // Nothing listens on port 1 of this machine: the request fails with no answer.
        UserService.apiService = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(SnappClient.class);
        try {
            UserAuthActivity activity = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
            activity.switchToSignUp(null);
            type(activity, R.id.signUpEmail, newEmail());
            type(activity, R.id.signUpPassword, "secret");
            activity.findViewById(R.id.signUpButton).performClick();
            await(() -> latestDialogMessage() != null);
            // A request that gets no answer shows the general message instead of a server message.
            assertEquals("Sorry! An error occurred. Please try again later.", latestDialogMessage());
        } finally {
            // Restores the client even when an assertion above fails.
            UserService.apiService = backendClient;
        }
    }

    @Test
    public void signInCachesTheUsersFavorites() {
        String email = newEmail();
        signUp(email);
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // await can read.
        final boolean[] done = {false};
        // Adds listing 3 as a favorite for the user that signUp just signed in.
        FavoriteService.getInstance().favorite(3, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        await(() -> done[0]);
        // A fresh install: signed out, nothing cached.
        AppConfig.getInstance().setUserStringValue("userAuthToken", "");
        AppConfig.getInstance().setUserSet("favoriteIds", Collections.<String>emptySet());

        UserAuthActivity activity = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        type(activity, R.id.signInEmail, email);
        type(activity, R.id.signInPassword, "secret");
        activity.findViewById(R.id.signInButton).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The sign-in must fill the cache with exactly the favorites held on the server.
        assertEquals(Collections.singleton(3), FavoriteService.getInstance().getCachedFavoriteIds());
    }

    /** Signs a new user up through the app's UserService, with the password "secret". */
    static void signUp(String email) {
        // The flag goes to the callback built by answered, and the method returns only once that
        // flag is set.
        final boolean[] done = {false};
        UserService.getInstance().signUp("Sam", "Hill", email, "secret", AppTest.<User>answered(done));
        await(() -> done[0]);
    }
}
