/*
 * Lists the signed-in user's favorite listings page by page, and lets each row favorite or
 * unfavorite its listing. onCreate either loads the first page or first sends the user to
 * UserAuthActivity. A scroll listener then fetches further pages from ListingFavoriteService
 * whenever the last row comes into view. The loadingMore flag is shared by the first load and by
 * paging, so neither starts while a request is running. onActivityResult routes each returning
 * screen by request code: sign-in loads the list or closes, a favorite or unfavorite sign-in
 * replays that action on its saved row, and details redraws the row.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.ListingFavoriteService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteListingsActivity extends BaseFragmentActivity implements SearchListingsAdapter.Favorable {
    /**
     * Request codes tell onActivityResult which started activity returned. The favorite and
     * unfavorite codes expect the row position back in the result intent under positionIntentKey.
     * A missing position reads as -1, and the action is then skipped.
     */
    private static final int FAVORITE_REQUEST = 1;
    private static final int UNFAVORITE_REQUEST = 2;
    private static final int USER_AUTH_REQUEST = 3;
    private static final int DETAILS_REQUEST = 4;
    private static final String positionIntentKey = "rowPosition";
    /**
     * Given to the adapter for its image loads, and used in onDestroy to cancel whatever is still
     * pending.
     */
    private static final String picassoTag = "listingsSearchImages";
    private ProgressDialog progress;

    private ListView listView;
    private SearchListingsAdapter dataAdapter;
    /**
     * Set before any list request and cleared in each success and failure callback, so onScroll,
     * which fires repeatedly, cannot stack page requests.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewed("RSVPs");
        setContentView(R.layout.activity_favorite_listings_view);
        progress = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");
        listView = (ListView) findViewById(R.id.listView);

        dataAdapter = new SearchListingsAdapter(this, this, picassoTag);
        listView.setAdapter(dataAdapter);

        // Signed-out users see an empty list until sign-in returns RESULT_OK to onActivityResult.
        if (UserService.getInstance().isSignedIn()) {
            getListings();
        }
        else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            startActivityForResult(intent, USER_AUTH_REQUEST);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), ListingDetailsActivity.class);
                Bundle b = new Bundle();
                // The row position travels with the listing so that the row can be redrawn when
                // the details screen returns.
                b.putParcelable("listing", dataAdapter.getItem(position));
                intent.putExtras(b);
                intent.putExtra(positionIntentKey, position);
                startActivityForResult(intent, DETAILS_REQUEST);
            }
        });

        // Setup pagination
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10, 10 visible, 20 loaded gives 20, which equals the
                // total, so a page is requested if the service reports pages left.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // is the bottom item visible & not loading more already? Load more!
                boolean hasNextPage = ListingFavoriteService.getInstance().pagesLeft() > 0;
                if (hasNextPage && (lastInScreen == totalItemCount) && !loadingMore) {
                    loadingMore = true;

                    ListingFavoriteService.getInstance().page(new Callback<ArrayList<Listing>>() {
                        @Override
                        public void success(ArrayList<Listing> listings, Response response) {
                            // An empty page leaves the adapter untouched. The flag is cleared in
                            // every outcome, so a later scroll can request again, including after
                            // a failure.
                            if (!listings.isEmpty()) {
                                dataAdapter.addListings(listings);
                                dataAdapter.notifyDataSetChanged();
                            }
                            loadingMore = false;
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            loadingMore = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the progress dialog and restarts paging at page 1. The "no favorites" label is shown
     * only when that first page comes back empty.
     */
    private void getListings() {

        if (!loadingMore) {
            loadingMore = true;
            progress.show();

            ListingFavoriteService.getInstance().setCurrentPage(1);
            ListingFavoriteService.getInstance().getListings(new Callback<ArrayList<Listing>>() {
                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    dataAdapter.addListings(listings);
                    dataAdapter.notifyDataSetChanged();
                    loadingMore = false;
                    progress.dismiss();

                    View labelMessage = findViewById(R.id.noFavorites);

                    if (listings.isEmpty()) {
                        labelMessage.setVisibility(View.VISIBLE);
                    } else {
                        labelMessage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    loadingMore = false;
                    progress.dismiss();
                    showErrorDialog(null, null, null);
                }
            });
        }
    }

    /**
     * Converts the adapter position to a child index by subtracting the first visible position;
     * for example, row 12 with row 9 at the top is child 3. Passing that existing child to getView
     * rebinds it in place, so its favorite state updates without refreshing the whole list.
     * getChildAt yields null for a row that is off screen.
     */
    private void redrawRow(int position) {
        int firstPosition = listView.getFirstVisiblePosition();

        View view = listView.getChildAt(position - firstPosition);
        listView.getAdapter().getView(position, view, listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK closes the screen, because the list needs a signed-in
        // user.
        if (requestCode == USER_AUTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                getListings();
            }
            else {
                finish();
            }
        }

        if (requestCode == FAVORITE_REQUEST && resultCode == RESULT_OK) {
            // Get row position if it's set to be added automatically
            int rowPosition = data.getIntExtra(positionIntentKey, -1);
            if (rowPosition != -1) {
                favorite(rowPosition);
            }
        }

        if (requestCode == UNFAVORITE_REQUEST && resultCode == RESULT_OK) {
            int rowPosition = data.getIntExtra(positionIntentKey, -1);
            if (rowPosition != -1) {
                unfavorite(rowPosition);
            }
        }

        // Handled whatever the result code is, since details may have changed the row's favorite
        // state.
        if (requestCode == DETAILS_REQUEST) {
            int rowPosition = data.getIntExtra(positionIntentKey, -1);
            redrawRow(rowPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_view, menu);
        return true;
    }

    /**
     * The adapter uses these cached ids to decide how each row shows its favorite state.
     */
    @Override
    public HashSet<Integer> getFavoriteIds() {
        return FavoriteService.getInstance().getCachedFavoriteIds();
    }

    /**
     * When signed in, it calls the service and redraws only this row on success. Otherwise it
     * opens sign-in with the position attached, and onActivityResult replays the favorite after
     * RESULT_OK.
     */
    @Override
    public void favorite(final int position) {
        if (UserService.getInstance().isSignedIn()) {
            Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().favorite(listing.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    redrawRow(position);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    showErrorDialog(null, null, null);
                }
            });
        }
        else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            startActivityForResult(intent, FAVORITE_REQUEST);
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Mirrors favorite. The listing stays in the list after unfavoriting, and only its row is
     * redrawn.
     */
    @Override
    public void unfavorite(final int position) {

        if (UserService.getInstance().isSignedIn()) {
            Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().unfavorite(listing.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    redrawRow(position);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    showErrorDialog(null, null, null);
                }
            });
        }
        else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            startActivityForResult(intent, UNFAVORITE_REQUEST);
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels image loads still pending under this list's tag once the screen is gone. Loads
        // go on while it is only stopped, so its rows have their images on return.
        Picasso.with(this).cancelTag(picassoTag);
    }

}
