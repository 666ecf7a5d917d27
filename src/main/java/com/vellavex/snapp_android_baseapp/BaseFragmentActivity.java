/*
 * Styles the action bar from AppConfig and titles the activity from its "viewId" intent extra,
 * then offers shared helpers to subclasses. The view id also drives screen tracking, which passes
 * through App to Google Analytics. Config controller names map to fragments in getFragmentInstance
 * and to activity classes in getActivityClass. Other helpers add fragments, show error dialogs,
 * hide the keyboard and let the up button close the activity.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Config key prefix for this screen, read from the intent; stays null when the extra is
     * absent.
     */
    private String mViewId;

    public String getViewId() {
        return mViewId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the up/home icon and styles
        final ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Background comes from the configured navigationColor.
        ab.setBackgroundDrawable(new ColorDrawable(AppConfig.getInstance().getNavBackground()));
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowTitleEnabled(true);

        Bundle extras =  getIntent().getExtras();
        if (extras != null) {
            mViewId = extras.getString("viewId");
        }

        // A given view id takes its title from the "<viewId>_title" config entry; otherwise the
        // activity's own title is used.
        if (mViewId != null && !mViewId.isEmpty()) {
            String title = AppConfig.getInstance().getString(mViewId + "_title");
            setColoredTitle(title);
        } else {
            setColoredTitle(getTitle().toString());
        }
    }

    /**
     * App looks up the "<viewId>_title" entry and prefixes the app name before sending the hit.
     */
    protected void sendScreenViewed() {
        // Send the screen name configured for this view id
        ((App) getApplication()).sendScreenViewedById(mViewId);
    }

    protected void sendScreenViewed(String screen) {
        // For when you're sending custom fragment names
        if (screen != null) {
            ((App) getApplication()).sendScreenViewed(screen);
        }

    }

    protected void setColoredTitle(String title) {
        // Null becomes empty so the span covers zero characters.
        if (title == null) title = "";
        Spannable text = new SpannableString(title);
        // The color span covers the whole title; inclusive flags extend it to text inserted at
        // either end.
        text.setSpan(new ForegroundColorSpan(AppConfig.getInstance().getTextColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getActionBar().setTitle(text);
    }

    /**
     * Uses the support fragment manager, while the overload below takes framework fragments and
     * their manager; commit() schedules the add, so the fragment is not yet attached on return.
     */
    protected void addFragment(int viewId, Fragment myFragment, String fragmentName) {
        getSupportFragmentManager().beginTransaction()
            .add(viewId, myFragment, fragmentName)
            .commit();
    }

    protected void addFragment(int viewId, android.app.Fragment myFragment, String fragmentName) {
        getFragmentManager().beginTransaction()
            .add(viewId, myFragment, fragmentName)
            .commit();
    }

    /**
     * Maps a config controller name to a fragment for the view id; an unmapped name falls back to
     * a WebViewFragment, and the home fragment also gets the configured background color.
     */
    protected Fragment getFragmentInstance(String fragName, String mViewId) {
        Fragment newFragment;
        if (fragName.equals("SABaseCollectionViewController")) {
            newFragment = HomeFragment.newInstance(mViewId, AppConfig.getInstance().getHomeBackgroundColor(), null);
        } else if (fragName.equals("SABaseTableViewController")) {
            newFragment = ListViewFragment.newInstance(mViewId);
        } else if (fragName.equals("SABaseWebViewController")) {
            newFragment = WebViewFragment.newInstance(mViewId);
        } else {
            // Could not find mapped name, use WebViewFragment
            newFragment = WebViewFragment.newInstance(mViewId);
        }
        return newFragment;
    }

    /**
     * Unlike getFragmentInstance there is no fallback: an unmapped name returns null, so callers
     * must check before starting an activity.
     */
    protected Class getActivityClass(String fragName) {
        // Takes Fragment String and gets the activity.
        Class activity = null;
        if (fragName.equals("SABaseWebViewController")) {
            activity = WebViewActivity.class;
        } else if (fragName.equals("SABaseTableViewController")) {
            activity = ListViewActivity.class;
        } else if (fragName.equals("SAAgentSelectorTableViewControllerPlugin")) {
            activity = AgentSelectorActivity.class;
        } else if (fragName.equals("SASearchNavigationViewController")) {
            activity = SearchListingsActivity.class;
        } else if (fragName.equals("FavoriteRealEstateListings")) {
            activity = FavoriteListingsActivity.class;
        } else if (fragName.equals("RealEstateSavedSearches")) {
            activity = SavedSearchesActivity.class;
        }


        return activity;
    }

    /**
     * Null arguments take a default title, message and alert icon; the Ok button adds nothing
     * beyond the dialog's own dismissal.
     */
    protected void showErrorDialog(String title, String error, Integer icon) {
        title = title == null ? "Error" : title;
        error = error == null ? "Sorry! An error occurred. Please try again later." : error;
        icon = icon == null ? android.R.drawable.ic_dialog_alert : icon;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(icon)
                .show();
    }

    protected void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        View focused = getCurrentFocus();
        // Nothing to hide when no view has focus
        if (focused == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
        focused.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate just finishes this activity.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }






}
