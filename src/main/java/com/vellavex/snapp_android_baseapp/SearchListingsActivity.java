/*
 * Hosts the listings for one saved search, read from the launching intent's savedSearch parcel, in
 * a single fragment container. The list fragment is placed first with no back-stack entry. Asking
 * for the map swaps in the map fragment under a tag and records the swap on the back stack.
 * Returning to the list, through its callback or the back button, pops that entry; back leaves the
 * activity only when no tagged map fragment is found.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

public class SearchListingsActivity extends BaseFragmentActivity
        implements SearchListingsFragment.OnListInteractionListener, SearchListingsMapFragment.OnMapInteractionListener {

    private static final String mapSearchFragmentTag = "mapSearchFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is used without a null check, so this activity must be launched with the
        // savedSearch extra, as the saved-searches screen does.
        SavedSearch search = getIntent().getExtras().getParcelable("savedSearch");

        getActionBar().hide();
        setContentView(R.layout.activity_search_listings_view);

        Fragment listingsFragment = SearchListingsFragment.newInstance(ListingSearchService.getInstance(), search);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Uses replace without addToBackStack, so pressing back from the list leaves the activity
        // rather than showing an empty container.
        transaction.replace(R.id.fragmentContainer, listingsFragment);
        transaction.commit();
    }

    @Override
    public void onMap() {
        openMap();
    }

    private void openMap() {
        Fragment mapFragment = SearchListingsMapFragment.newInstance(ListingSearchService.getInstance());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, mapFragment, mapSearchFragmentTag);
        // The back-stack entry lets popBackStackImmediate bring the list fragment back.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onList() {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses the same tag that openMap gives the map fragment.
        Fragment mapSearchFragment = getFragmentManager().findFragmentByTag(mapSearchFragmentTag);
        if (mapSearchFragment == null) {
            super.onBackPressed();
        }
        else {
            getFragmentManager().popBackStackImmediate();
        }
    }
}
