/*
 * Shows the signed-in user's saved searches in a swipeable list. On create it either loads the
 * first page, or sends the user to sign in and loads once that returns OK, closing the screen
 * otherwise. Scrolling to the last row fetches further pages from the shared retrieval service.
 * Tapping a row opens the listings screen for that search, and swiping reveals a delete item that
 * removes the search on the server and then from the adapter. The loadingMore flag is shared by
 * the first load and by paging, so only one request of either kind runs at a time.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.services.RetrieveSavedSearchesService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SavedSearchesActivity extends BaseFragmentActivity {
    private ProgressDialog progress;
    private SavedSearchesAdapter dataAdapter;
    /**
     * Set before any fetch and cleared in both the success and failure callbacks; while it is
     * true, both the first load and further paging are skipped.
     */
    private boolean loadingMore = false;
    /**
     * Request code matched in onActivityResult to tell the sign-in result apart from any other
     * result.
     */
    private final static int USER_AUTH_REQUEST = 1;
    private SwipeMenuListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenViewed("Saved Searches");
        setContentView(R.layout.activity_saved_searches);

        // Built once and reused; it is shown only during the first-page load and dismissed in both
        // of that load's callbacks.
        progress = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");

        listView = (SwipeMenuListView) findViewById(R.id.listView);
        // The adapter starts empty; rows arrive only through the fetch callbacks.
        dataAdapter = new SavedSearchesAdapter(this);
        listView.setAdapter(dataAdapter);

        // A signed-out user triggers no request here; loading waits until the sign-in screen
        // returns, as handled in onActivityResult.
        if (UserService.getInstance().isSignedIn()) {
            getSavedSearches();
        }
        else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            startActivityForResult(intent, USER_AUTH_REQUEST);
        }


        // Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's list directly, since the list has no
                // header rows.
                SavedSearch savedSearch = dataAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("savedSearch", savedSearch);

                // Create new listings view
                Intent intent = new Intent(view.getContext(), SearchListingsActivity.class);
                // The view id travels as a plain string extra next to the parceled search, which
                // SearchListingsActivity reads back under the key savedSearch.
                String searchViewId = getResources().getString(R.string.search_activity_view_id);
                intent.putExtra("viewId", searchViewId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // Bottom detection
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible row. For example, a first row of 10 with 8
                // visible gives 18, which equals a total of 18 only when the final row is on
                // screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // This fires on every scroll callback, so the loadingMore check below stops a
                // second page request from starting while one is in flight.
                if((RetrieveSavedSearchesService.getInstance().pagesLeft() > 0) && (lastInScreen == totalItemCount)){
                    if (!loadingMore) {
                        loadingMore = true;
                        RetrieveSavedSearchesService.getInstance().page(new Callback<ArrayList<SavedSearch>>() {
                            @Override
                            public void success(ArrayList<SavedSearch> savedSearches, Response response) {
                                // An empty page adds nothing, so the list is not refreshed.
                                if (!savedSearches.isEmpty()) {
                                    dataAdapter.addSavedSearches(savedSearches);
                                    dataAdapter.notifyDataSetChanged();
                                }
                                loadingMore = false;
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                // Clearing the flag on failure lets a later scroll to the bottom
                                // request the page again.
                                loadingMore = false;
                            }
                        });
                    }
                }
            }
        });


        // Delete tab
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth((int) dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete_white_36dp);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item: the delete tab built by the creator above.
                switch (index) {
                    case 0:
                        deleteSavedSearch(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }


    /**
     * Converts density-independent pixels to pixels using the current display metrics; at a
     * density scale of 2, for example, 90 dp gives 180 px.
     */
    private float dp2px(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, 
                getResources().getDisplayMetrics());
    }


    /**
     * The row's search is read before the request starts. The row leaves the adapter only once the
     * server reports success, and the adapter's remove also refreshes the list.
     */
    private void deleteSavedSearch(final int position) {
        SavedSearch savedSearch = dataAdapter.getItem(position);
        SavedSearchService savedSearchService = new SavedSearchService(savedSearch);
        savedSearchService.delete(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                dataAdapter.remove(position);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showErrorDialog(null, null, null);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sign-in that does not return RESULT_OK closes this screen instead of loading.
        if (requestCode == USER_AUTH_REQUEST) {
            if (resultCode == RESULT_OK) {
                getSavedSearches();
            } else {
                finish();
            }
        }
    }

    /**
     * Loads starting from page 1 by resetting the service's page counter, so later scrolls to the
     * bottom continue paging from there.
     */
    private void getSavedSearches() {
        if (!loadingMore) {
            loadingMore = true;
            progress.show();
            RetrieveSavedSearchesService.getInstance().setCurrentPage(1);
            RetrieveSavedSearchesService.getInstance().getSavedSearches(new Callback<ArrayList<SavedSearch>>() {
                @Override
                public void success(ArrayList<SavedSearch> savedSearches, Response response) {
                    dataAdapter.addSavedSearches(savedSearches);
                    dataAdapter.notifyDataSetChanged();
                    loadingMore = false;
                    progress.dismiss();

                    // Only this first page controls the empty label; later pages never change it.
                    View emptyLabel = findViewById(R.id.empty);
                    if (savedSearches.isEmpty()) {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyLabel.setVisibility(View.GONE);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    loadingMore = false;
                    progress.dismiss();
                    showErrorDialog(null, null, null);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_view, menu);
        return true;
    }
}
