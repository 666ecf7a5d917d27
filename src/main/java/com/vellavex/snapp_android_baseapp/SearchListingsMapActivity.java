/*
 * Hosts the map fragment full-screen with the action bar hidden, and returns to the list by
 * finishing. finish sets RESULT_OK, with the launching intent as result data plus two boolean
 * flags, so the caller gets both the original extras and the flags.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.squareup.picasso.Picasso;

public class SearchListingsMapActivity extends BaseFragmentActivity implements SearchListingsMapFragment.OnMapInteractionListener {

    /**
     * Keys under which finish reports the two flags.
     */
    private static final String updatedDataKey = "updatedData";
    private static final String newDataKey = "newData";

    private boolean updatedData = false;
    private boolean newData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        setContentView(R.layout.activity_search_listings_map_view);

        // Only added on first creation. After recreation the fragment manager restores the map
        // fragment, and a second copy would inflate the map a second time under the same id.
        if (savedInstanceState == null) {
            SearchListingsMapFragment mapFragment = SearchListingsMapFragment.newInstance(ListingSearchService.getInstance());
            addFragment(R.id.fragmentContainer, mapFragment, "mapFragment");
        }
    }

    private void openList(){
        this.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the image requests tagged with this class object.
        Picasso.with(this).cancelTag(SearchListingsMapActivity.class);

    }

    @Override
    public void finish() {
        // The launching intent is reused as the result, so it carries its original extras along
        // with the flags.
        Intent intent = getIntent();

        intent.putExtra(updatedDataKey, updatedData);
        intent.putExtra(newDataKey, newData);

        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onList() {
        // Called by the map fragment's list button; going back to the list means finishing.
        openList();
    }
}
