/*
 * Hosts both the sign-in and sign-up forms on one screen and shows one wrapper at a time, with the
 * title set to match. The form fragments report submissions through their listener interfaces.
 * Those submissions go to UserService, and a success returns RESULT_OK with the launching intent
 * and closes the screen. A failure shows an error dialog instead. The soft keyboard is forced open
 * on creation and hidden when the container is touched or the activity finishes.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.services.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAuthActivity extends BaseFragmentActivity implements UserSignInFragment.OnFragmentInteractionListener,
                                                                      UserSignUpFragment.OnFragmentInteractionListener {
    /**
     * Titles shared by onCreate and the two switch methods, so the title always names the form
     * being shown.
     */
    private static String signInTitle = "Sign In";
    private static String signUpTitle = "Sign Up";

    private View signInWrapper;
    private View signUpWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen opens under the sign-in title, and switchToSignUp changes it.
        setColoredTitle(signInTitle);
        sendScreenViewed("User Authentication");

        setContentView(R.layout.activity_user_auth);
        getWindow().getDecorView().setBackgroundColor(AppConfig.getInstance().getHomeBackgroundColor());

        // Both wrappers are kept in fields because the switch methods toggle their visibility
        // after creation.
        signInWrapper = findViewById(R.id.userSignInWrapper);
        signUpWrapper = findViewById(R.id.userSignUpWrapper);

        ((TextView) findViewById(R.id.needAccount)).setTextColor(AppConfig.getInstance().getHomeIconColor());
        ((TextView) findViewById(R.id.signInHeader)).setTextColor(AppConfig.getInstance().getHomeIconColor());
        ((TextView) findViewById(R.id.haveAccount)).setTextColor(AppConfig.getInstance().getHomeIconColor());
        ((TextView) findViewById(R.id.signUpHeader)).setTextColor(AppConfig.getInstance().getHomeIconColor());
        View touchView = findViewById(R.id.container);

        // Touching the background dismisses the keyboard. Returning false leaves the touch
        // unconsumed, so normal handling of the event still runs.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard as soon as the screen appears. A forced keyboard is not
        // hidden implicitly, which is why finish() hides it explicitly.
        im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * The View parameter is unused. The signature matches the form Android requires for handlers
     * named in a layout's onClick attribute, as does switchToSignUp.
     */
    public void switchToSignIn(View view) {
        setColoredTitle(signInTitle);
        signUpWrapper.setVisibility(View.GONE);
        signInWrapper.setVisibility(View.VISIBLE);
    }

    public void switchToSignUp(View view) {
        setColoredTitle(signUpTitle);
        signUpWrapper.setVisibility(View.VISIBLE);
        signInWrapper.setVisibility(View.GONE);
    }

    /**
     * Hands the launching intent back as the result data with RESULT_OK, so the caller can tell
     * that authentication succeeded.
     */
    private void complete() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Every close path, including complete(), hides the keyboard before the activity goes away.
     */
    @Override
    public void finish() {
        hideSoftInput();
        super.finish();
    }

    @Override
    public void onSignIn(String email, String password) {
        // The returned AuthToken is not read here; reaching success is enough to finish with
        // RESULT_OK. Any failure shows one fixed message.
        UserService.getInstance().signIn(email, password, new Callback<AuthToken>() {
            @Override
            public void success(AuthToken authToken, Response response) {
                complete();
            }

            @Override
            public void failure(RetrofitError error) {
                showErrorDialog("Invalid", "Invalid email or password", null);
            }
        });
    }

    @Override
    public void onSignUp(String firstName, String lastName, String email, String password) {
        UserService.getInstance().signUp(firstName, lastName, email, password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                complete();
            }

            @Override
            public void failure(RetrofitError error) {
                // The error body is read as a JSON object, and its "message" field is shown to the
                // user. With no body, as on a network error, or no message, the general error
                // text is shown.
                JsonObject errors = (JsonObject)error.getBodyAs(JsonObject.class);
                // get returns null when the body has no "message" key, and that null is then
                // passed to the dialog in place of text.
                JsonElement errorMsg = errors == null ? null : errors.get("message");
                showErrorDialog("Invalid", errorMsg == null ? null : errorMsg.getAsString(), null);
            }
        });
    }
}
