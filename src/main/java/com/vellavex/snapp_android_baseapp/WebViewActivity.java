/*
 * Shows a single web page in a WebViewFragment built from this screen's view id and adds the
 * web-view menu. The fragment's interaction callback is accepted and ignored.
 */
package com.vellavex.snapp_android_baseapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

public class WebViewActivity extends BaseFragmentActivity implements WebViewFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenViewed();
        setContentView(R.layout.activity_web_view);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment webViewFragment = WebViewFragment.newInstance(this.getViewId());
            getSupportFragmentManager().beginTransaction().add(R.id.container, webViewFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
