/*
 * Shows a paged list of listings from the shared ListingSearchService, with a text-search header
 * and a bottom bar that opens the map or the filter screen. onViewCreated picks a query location,
 * applies a saved search if one was passed in and loads the first results. It then wires text
 * clearing, search actions, filter results and scrolling to new loads, and row taps to the details
 * screen. The loadingMore flag is shared by every loader and the scroll pager, so a load asked for
 * while another runs is dropped, not queued. Favoriting needs a signed-in user; otherwise sign-in
 * opens and onActivityResult replays the action using the row position carried in the intent.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.FilterDisplayService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchListingsFragment extends Fragment implements SearchListingsAdapter.Favorable, TabBarFragment.OnBottomBarInteractionListener {

    /**
     * Page size, pushed into the search service on every onResume.
     */
    private static final int PER_PAGE = 20;
    /**
     * Request codes that onActivityResult uses to tell apart the screens this fragment starts and
     * waits on.
     */
    private static final int FILTER_REQUEST = 0;
    private static final int FAVORITE_REQUEST = 1;
    private static final int UNFAVORITE_REQUEST = 2;
    private static final int DETAILS_REQUEST = 3;

    /**
     * Extra that carries a row position to the details and sign-in screens and back, so the right
     * row can be acted on when they return.
     */
    private static final String positionIntentKey = "rowPosition";

    /**
     * Tag that the adapter puts on its image loads, so onStop can cancel all of them in one call.
     */
    private static final String picassoTag = "listingsSearchImages";

    /**
     * Host activity, cast in onCreate; it serves the error dialogs, keyboard hiding and fragment
     * adding.
     */
    private BaseFragmentActivity activity;

    // Data
    private ListingSearchService searchService;
    /**
     * Non-null only when passed to newInstance; onViewCreated then applies it and does a fresh
     * load instead of a plain one.
     */
    private SavedSearch savedSearch;


    private ListView listView;
    private SearchListingsAdapter dataAdapter;
    /**
     * Guard shared by getListings, getNewListings, getNewAgentListings and the scroll pager. Each
     * sets it before its request and clears it in both callbacks.
     */
    private boolean loadingMore = false;

    private TextView filterSettings;

    // Listener
    private OnListInteractionListener listener;

    // Text search header
    private EditText textSearch;
    /**
     * Last text searched or restored in onResume. The search action compares against it, so
     * pressing search again with unchanged text does not reload.
     */
    private String textSearchValue;
    private SingleChoiceFilter textSearchFilter;

    /**
     * Shared by the three loaders. It stays up when an empty result hands over to the agent
     * fallback, and that fallback dismisses it.
     */
    private ProgressDialog progress;


    /**
     * The fields are set directly on the instance. onViewCreated needs searchService, which the
     * empty constructor also sets for a fragment that the system restores.
     */
    public static final SearchListingsFragment newInstance(ListingSearchService searchService, SavedSearch savedSearch){
        SearchListingsFragment frag = new SearchListingsFragment();
        frag.searchService = searchService;
        frag.textSearchFilter = FilterFactory.getTextSearchFilter();
        frag.savedSearch = savedSearch;

        return frag;
    }

    /**
     * Loading the text filter and the shared search service here keeps both non-null even on the
     * empty-constructor path.
     */
    public SearchListingsFragment() {
        // Required empty public constructor
        textSearchFilter = FilterFactory.getTextSearchFilter();
        searchService = ListingSearchService.getInstance();

    }

    /**
     * Must be implemented by the host activity, which onAttach enforces; the Map tab calls onMap.
     */
    public interface OnListInteractionListener {
        public void onMap();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the host, instead of later at the first Map tap.
            listener = (OnListInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so getActivity is set here. The cast requires the host to be a
        // BaseFragmentActivity.
        activity = (BaseFragmentActivity)getActivity();
        activity.sendScreenViewed("Listings Search");

        // Built once per fragment instance, before onViewCreated first shows it.
        progress = new ProgressDialog(getActivity(), ProgressDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops pending row image loads once the fragment is no longer visible.
        Picasso.with(getActivity()).cancelTag(picassoTag);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_listings, container, false);


        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set top bar background
        view.findViewById(R.id.textSearchWrapper).setBackgroundColor(AppConfig.getInstance().getNavBackground());

        listView = (ListView)view.findViewById(R.id.listView);
        // The adapter gets this fragment as its Favorable, so row buttons call favorite and
        // unfavorite here and read the cached ids from getFavoriteIds.
        dataAdapter = new SearchListingsAdapter(activity, this, picassoTag);
        listView.setAdapter(dataAdapter);

        textSearch = (EditText)view.findViewById(R.id.textSearch);
        filterSettings = (TextView)view.findViewById(R.id.filterSettings);

        // A non-empty text search uses NO_LOCATION, and anything else uses the default. The
        // same choice is repeated after a search action and after filtering.
        if(!textSearchFilter.getValue().isEmpty()){
            searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
        }else{
            searchService.setQueryLocation();
        }

        // With a saved search, its filters are written, and its map location and id are copied
        // into the service singleton. getNewListings then clears the list and loads from page 1.
        // Without one, getListings appends whatever the service returns for its current state.
        if(savedSearch != null){
            SavedSearchService savedSearchService = new SavedSearchService(savedSearch);
            savedSearchService.saveFilters();
            ListingSearchService.getInstance().setMapLocation(savedSearch.getQueryLocation());
            ListingSearchService.getInstance().setSavedSearchId(savedSearch.getId());

            getNewListings();
        } else {
            getListings();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, final int position, long id) {
                // While the search box has focus, a row tap only closes the keyboard and does not
                // open the row.
                if (textSearch == getActivity().getCurrentFocus()) {
                    activity.hideSoftInput();
                    return;
                }

                Intent intent = new Intent(v.getContext(), ListingDetailsActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("listing", dataAdapter.getItem(position));
                intent.putExtras(b);
                // The position comes back in the result, so only that row is redrawn on return.
                intent.putExtra(positionIntentKey, position);
                startActivityForResult(intent, DETAILS_REQUEST);
            }
        });

        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //if they removed the text, update the filters and search
                if(s.toString().equals("") && !textSearchFilter.getValue().equals("")) {
                    // The cleared text is the last search now, so the same text searches again.
                    textSearchValue = s.toString();
                    // The empty value is saved and the default location restored before reloading.
                    // The check above means onResume setting an empty box, while the filter is
                    // already empty, starts no reload. The clear button reaches this path through
                    // setText("").
                    textSearchFilter.setValue(s.toString());
                    textSearchFilter.save();
                    searchService.setQueryLocation();
                    getNewListings();
                }
            }
        });

        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String newTextSearchValue = textSearch.getText().toString();
                boolean handled = false;

                // Only the search action is handled; any other action returns false so the editor
                // treats it normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    activity.hideSoftInput();

                    // Unchanged text still counts as handled but starts no request.
                    if(!newTextSearchValue.equals(textSearchValue)){
                        textSearchValue = newTextSearchValue;
                        textSearchFilter.setValue(newTextSearchValue);
                        textSearchFilter.save();
                        if(!newTextSearchValue.isEmpty()){
                            searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
                        }else{
                            searchService.setQueryLocation();
                        }

                        // Drops the saved-search id from the service before the reload, as the
                        // filter result path does too.
                        searchService.resetSavedSearchId();

                        getNewListings();
                    }

                    handled = true;
                }
                return handled;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 15 and 5 visible makes 20; with 20 rows loaded the bottom
                // is reached, and the next page is asked for if pages are left. onScroll fires
                // many times while at the bottom; loadingMore lets only one page request through.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((searchService.pagesLeft() > 0) && (lastInScreen == totalItemCount) && !loadingMore) {
                    loadingMore = true;
                    searchService.pageSearch(new Callback<ArrayList<Listing>>() {
                        @Override
                        public void success(ArrayList<Listing> listings, Response response) {
                            // An empty page leaves the list as it is. Both callbacks clear
                            // loadingMore, so after a failure the next scroll to the bottom tries
                            // again.
                            if (!listings.isEmpty()) {
                                dataAdapter.addListings(listings);
                                dataAdapter.notifyDataSetChanged();
                            }
                            loadingMore = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadingMore = false;
                        }
                    });
                }
            }
        });

        Button clearTextSearchButton = (Button)view.findViewById(R.id.clearTextSearchButton);
        clearTextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSearch.setText("");
            }
        });

        // The label order fixes the indexes that onButtonClick switches on: 0 is Map, 1 is Filter.
        // A null selected index leaves both tabs clickable.
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new String[]{"Map", "Filter"}, null);
        tabBarFragment.setListener(this);
        activity.addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");
    }

    @Override
    public HashSet<Integer> getFavoriteIds(){
        // Cached ids, so the adapter can mark rows without a network call.
        return FavoriteService.getInstance().getCachedFavoriteIds();
    }

    /**
     * Signed in: favorites the row's listing, then on success redraws either the whole list or
     * only that row. Signed out: opens sign-in with the position, and onActivityResult calls back
     * here with redrawList true.
     */
    private void favorite(final int position, final boolean redrawList){
        if(UserService.getInstance().isSignedIn()){
            // The listing is looked up by position at call time, so the position must still index
            // the adapter's current data.
            final Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().favorite(listing.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    if(redrawList){
                        dataAdapter.notifyDataSetChanged();
                    }else{
                        redrawRow(position);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.showErrorDialog(null,null,null);
                }
            });
        }else{
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            startActivityForResult(intent, FAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    @Override
    public void favorite(int position) {
       favorite(position, false);
    }

    /**
     * Works like favorite, with UNFAVORITE_REQUEST as the sign-in request code.
     */
    private void unfavorite(final int position, final boolean redrawList) {

        if(UserService.getInstance().isSignedIn()){
            final Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().unfavorite(listing.getId(), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    if(redrawList){
                        dataAdapter.notifyDataSetChanged();
                    }else{
                        redrawRow(position);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.showErrorDialog(null,null,null);
                }
            });
        }else{
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);
            startActivityForResult(intent, UNFAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    @Override
    public void unfavorite(int position) {
        unfavorite(position, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        searchService.setPerPage(PER_PAGE);
        // Read again from the factory on each resume. setText can fire afterTextChanged, which
        // reloads only when the box becomes empty while the filter it checks is not.
        textSearchFilter = FilterFactory.getTextSearchFilter();
        textSearchValue = textSearchFilter.getValue();
        textSearch.setText(textSearchValue);
        // The summary leaves out the text filter, which the search box shows; when nothing else is
        // set it reads "No Filters Set".
        String filterSettingsText = FilterDisplayService.getDisplayValueFromCurrentFiltersExceptText();
        if(filterSettingsText.isEmpty()) {
            filterSettingsText = "No Filters Set";
        }

        filterSettings.setText(filterSettingsText);
    }

    private void showNoPropertiesDialog(){
        // Informational only; the button just dismisses it.
        new AlertDialog.Builder(getActivity())
                .setTitle("No Results")
                .setMessage("No results match your current filter criteria or location.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing but dismiss
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Does not clear the list or reset the page; the results are appended.
     */
    private void getListings(){
        if(!loadingMore){
            loadingMore = true;
            progress.show();
            searchService.getListings(new Callback<ArrayList<Listing>>() {
                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    dataAdapter.addListings(listings);
                    dataAdapter.notifyDataSetInvalidated();
                    // loadingMore must be cleared before the fallback, or the guard in
                    // getNewAgentListings would drop it.
                    loadingMore = false;

                    if(listings.isEmpty()){
                        getNewAgentListings();
                    }else{
                        progress.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingMore = false;
                    progress.dismiss();
                    activity.showErrorDialog(null,null,null);
                }
            });
        }
    }

    /**
     * Clears the list and restarts at page 1 before asking, so the results replace what was shown.
     */
    private void getNewListings(){
        if(!loadingMore){
            dataAdapter.clear();
            loadingMore = true;
            progress.show();
            searchService.setCurrentPage(1);
            searchService.getNewListings(new Callback<ArrayList<Listing>>() {
                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    dataAdapter.addListings(listings);
                    dataAdapter.notifyDataSetInvalidated();
                    loadingMore = false;

                    if(listings.isEmpty()){
                        getNewAgentListings();
                    }else{
                        progress.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingMore = false;
                    progress.dismiss();
                    activity.showErrorDialog(null,null,null);
                }
            });
        }
    }

    /**
     * Last fallback: switches the query location to AGENT_LOCATION and searches again. Only this
     * path reports no results. The location stays there afterwards.
     */
    private void getNewAgentListings(){
        if(!loadingMore){
            dataAdapter.clear();
            loadingMore = true;
            progress.show();
            // Set before the request, so the fallback query and any later pages scrolled from it
            // use the agent location.
            searchService.setQueryLocation(ListingSearchService.AGENT_LOCATION);
            searchService.getNewListings(new Callback<ArrayList<Listing>>() {
                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    dataAdapter.addListings(listings);
                    dataAdapter.notifyDataSetInvalidated();
                    loadingMore = false;
                    // The progress dialog is dismissed before the no-results dialog appears.
                    progress.dismiss();

                    if(listings.isEmpty()){
                        showNoPropertiesDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingMore = false;
                    progress.dismiss();
                    activity.showErrorDialog(null,null,null);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed filter change reloads; a cancelled filter screen keeps the current
        // list. The location choice matches the one in onViewCreated.
        if(requestCode == FILTER_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                if(!textSearchFilter.getValue().isEmpty()){
                    searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
                }else{
                    searchService.setQueryLocation();
                }
                searchService.resetSavedSearchId();
                getNewListings();
            }
        }
        if(requestCode == FAVORITE_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                // -1 marks a missing position, and then nothing is replayed.
                int position = data.getIntExtra(positionIntentKey, -1);
                if(position != -1){
                    favorite(position, true);
                }
            }
        }
        if(requestCode == UNFAVORITE_REQUEST){
            if(resultCode == Activity.RESULT_OK){
                int position = data.getIntExtra(positionIntentKey, -1);
                if(position != -1){
                    unfavorite(position, true);
                }
            }
        }
        if(requestCode == DETAILS_REQUEST){
            // The details row is redrawn whatever the result code.
            int position = data.getIntExtra(positionIntentKey, -1);
            redrawRow(position);
        }

    }

    /**
     * Rebinds one row in place. Example: position 12 with first visible 10 gives child 2. For an
     * off-screen row, getChildAt returns null and nothing on screen changes.
     */
    private void redrawRow(int position){
        int visiblePosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - visiblePosition);
        listView.getAdapter().getView(position, view , listView);
    }

    private void openFilter(){
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        // The result comes back to onActivityResult as FILTER_REQUEST.
        startActivityForResult(intent, FILTER_REQUEST);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    private void openMap(){
        // listener was set in onAttach.
        listener.onMap();
    }


    @Override
    public void onButtonClick(int position) {
        // Indexes follow the label order given to TabBarFragment in onViewCreated.
        switch(position) {
            case 0:
                openMap();
                break;
            case 1:
                openFilter();
                break;
            default:
                break;
        }
    }
}
