/*
 * Shows listing search results as markers on a Google map, with a text search box, a bottom tab
 * bar that opens the list and filter screens, and a slide-up panel for the tapped listing.
 * Searches go through a ListingSearchService: the fragment first sets the query location (visible
 * map area, none, or agent), then one of three fetch methods draws markers and fills markerInfo,
 * which ties each marker to its listing. The loadingMore flag lets only one fetch run at a time.
 * Every camera change writes the visible area into the service. A move of over 10 metres made
 * while no finger is on the map and no animation is running starts a new fetch.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.DateDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.FilterDisplayService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchListingsMapFragment extends Fragment implements OnMapReadyCallback, TouchableMapWrapper.UpdateMapOnUserInteraction, TabBarFragment.OnBottomBarInteractionListener {
    /**
     * Read once when the class loads. When false, showListingInfo hides both favorite icons and
     * onResume skips setFavoritesImage.
     */
    private static final boolean FAVORITES_ENABLED = AppConfig.getInstance().hasFavoritesFeature();

    private CustomTextView bathsTextView, bedsTextView, addressTextView, cityTextView;
    private CurrencyTextView priceTextView;
    private EditText textSearch;
    private LinearLayout listingInfoContainer;
    private ImageView listingImage, favoriteImage, unfavoriteImage, foodOffered;
    private TextView filterSettings, resultCountView, openText, noFoodOffered, badgeText;
    private ProgressBar progressBar;
    private LinearLayout openWrapper;
    private View buttonBar, mapView;

    /**
     * Both handlers are created in onViewCreated on the main thread. resultCountHandler hides the
     * count label after a delay; cameraHandler clears animatingCamera and runs deferred animation
     * callbacks.
     */
    private Handler resultCountHandler, cameraHandler;
    private Runnable resultCountRunnable, cameraRunnable;

    private GoogleMap map;
    private SupportMapFragment mapFragment;

    private OnMapInteractionListener listener;
    private BaseFragmentActivity activity;

    private String textSearchValue;

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell apart the
     * filter screen, the sign-in screen opened for a favorite or an unfavorite, and the Play
     * services error dialog.
     */
    private static final int
        FILTER_REQUEST = 0,
        FAVORITE_REQUEST = 1,
        UNFAVORITE_REQUEST = 2,
        GOOGLE_PLAY_SERVICES_REQUEST = 3;

    /**
     * Every panel image load carries this tag, so onStop can cancel all pending loads with one
     * call.
     */
    private static final String picassoTag = "mapSearchImages";

    /**
     * Set by the map wrapper's touch-down and touch-up callbacks. While it is true, camera changes
     * still update the search area but start no fetch.
     */
    private boolean userTouchingMap;

    /**
     * Set on the service as the page size at each resume. setResultCount also uses it as the cap
     * above which it shows "200+".
     */
    private static final int PER_PAGE = 200;

    private ListingSearchService searchService;
    private static final String filterFactoryKey = "filterFactory";

    private SingleChoiceFilter searchFilter;

    /**
     * Guards all three fetch methods: a call made while it is true returns without doing anything,
     * so requests are dropped, not queued. Each callback's done() clears it on both success and
     * failure.
     */
    boolean loadingMore = false;
    /**
     * Links each marker on the map to its listing. The selection, the panel and the details screen
     * all read from it, and getNewListings removes the markers it replaces from it.
     */
    private HashMap<Marker, Listing> markerInfo = new HashMap<>();
    /**
     * The marker last tapped, drawn with the selected icon. resetMapVars clears it.
     * hideListingInfo restores its plain icon but keeps it, so tapping that same marker again does
     * nothing in the click listener.
     */
    private Marker currentMarker;

    /**
     * Camera position from the previous camera-change event, used to measure how far the map
     * target moved.
     */
    private CameraPosition lastCameraPosition;

    /**
     * Starts true, so camera changes before the first animation settles start no fetch.
     * animateCamera sets it, and cameraRunnable clears it one second after the animation ends or
     * is cancelled.
     */
    private boolean animatingCamera = true;


    /**
     * A fragment that the system restores through this constructor gets the same shared service
     * and saved text filter as newInstance gives.
     */
    public SearchListingsMapFragment() {
        searchService = ListingSearchService.getInstance();
        searchFilter = FilterFactory.getTextSearchFilter();
    }

    /**
     * The no-argument constructor has already set the shared instance and a text filter; both are
     * replaced here with the given service and a fresh filter.
     */
    public static final SearchListingsMapFragment newInstance(ListingSearchService searchService){
        SearchListingsMapFragment frag = new SearchListingsMapFragment();
        frag.searchService = searchService;
        frag.searchFilter = FilterFactory.getTextSearchFilter();

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseFragmentActivity, or the cast throws. Later code uses it for the
        // keyboard, error dialogs, fragment transactions and the screen-view event.
        this.activity = (BaseFragmentActivity) getActivity();
        activity.sendScreenViewed("Map Search");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_listings_map, container, false);
        return view;
    }


    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {
        // Registering this fragment lets the wrapper call onActionDown and onActionUp, which keep
        // userTouchingMap current.
        TouchableMapWrapper mapWrapper = (TouchableMapWrapper) view.findViewById(R.id.map);
        mapWrapper.setUpdateMapAfterUserInteraction(this);

        listingInfoContainer = (LinearLayout) view.findViewById(R.id.listingInfoContainer);
        listingImage = (ImageView) view.findViewById(R.id.listingImage);
        progressBar  = (ProgressBar) view.findViewById(R.id.progressBar);
        bedsTextView = (CustomTextView) view.findViewById(R.id.beds);
        bathsTextView = (CustomTextView) view.findViewById(R.id.baths);
        noFoodOffered = (TextView) view.findViewById(R.id.noFoodOffered);
        foodOffered = (ImageView) view.findViewById(R.id.foodOffered);
        addressTextView = (CustomTextView) view.findViewById(R.id.address);
        openWrapper = (LinearLayout) view.findViewById(R.id.openWrapper);
        openText = (TextView) view.findViewById(R.id.openText);
        cityTextView = (CustomTextView) view.findViewById(R.id.city);
        priceTextView = (CurrencyTextView) view.findViewById(R.id.price);
        textSearch = (EditText) view.findViewById(R.id.textSearch);
        buttonBar = view.findViewById(R.id.buttonBar);

        favoriteImage = (ImageView) view.findViewById(R.id.favorite);
        unfavoriteImage = (ImageView) view.findViewById(R.id.unfavorite);
        filterSettings = (TextView) view.findViewById(R.id.filterSettings);
        resultCountView = (TextView) view.findViewById(R.id.resultCount);
        badgeText = (TextView) view.findViewById(R.id.badgeText);
        mapView = view.findViewById(R.id.map);
        // Both icons act on the selected listing, so they need a marker to have been tapped first.
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               favorite();
            }
        });

        unfavoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfavorite();
            }
        });

        resultCountHandler = new Handler();
        // Hides the count label. setResultCount schedules it four seconds ahead, and showLoading
        // cancels it so "Loading..." stays up.
        resultCountRunnable = new Runnable() {
            @Override
            public void run() {
                resultCountView.setVisibility(View.GONE);
            }
        };

        cameraHandler = new Handler();
        // Ends the camera guard, so later camera moves can start fetches again.
        cameraRunnable = new Runnable() {
            @Override
            public void run() {
                animatingCamera = false;
            }
        };


        // Starts invisible and, through hideListingInfo, translated down by its own height.
        // showListingInfo makes it visible and slides it back to zero.
        listingInfoContainer.setVisibility(View.INVISIBLE);

        hideListingInfo();
        // Opens the details screen for the current marker's listing. The slide-up transition has
        // to follow startActivity to apply to it.
        listingInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ListingDetailsActivity.class);

                // pass along this listing's info so the details screen can display it.
                Bundle b = new Bundle();
                b.putParcelable("listing", markerInfo.get(currentMarker));
                intent.putExtras(b);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });

        // The search box starts from the text filter's stored value, so it shows the last search.
        textSearchValue = searchFilter.getValue();
        textSearch.setText(textSearchValue);

        // A restored non-empty text search uses NO_LOCATION, as the search action handler
        // does.
        if (!textSearchValue.isEmpty()) {
            searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
        }

        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the box becomes empty while the filter still holds text, as after
                // the clear button or the camera listener blanks it. Typing new text starts no
                // search until the search key is pressed.
                if ( s.toString().equals("") && !searchFilter.getValue().equals("")) {
                    // The cleared text is the last search now, so the same text searches again.
                    textSearchValue = s.toString();
                    searchFilter.setValue(s.toString());
                    searchFilter.save();
                    searchService.setQueryLocation();
                    // Fetches without moving the camera, keeping the current view.
                    getNewListings(false, null);
                }
            }
        });

        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action leaves it to the system's default handling.
                boolean handledEditorAction = false;

                String newTextSearchValue = textSearch.getText().toString();

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    activity.hideSoftInput();
                    handledEditorAction = true;
                    // Submitting unchanged text only hides the keyboard. Non-empty text pairs with
                    // NO_LOCATION; empty text falls back to the visible map area with
                    // MAP_LOCATION.
                    if (!newTextSearchValue.equals(textSearchValue)) {
                        textSearchValue = newTextSearchValue;
                        searchFilter.setValue(newTextSearchValue);
                        searchFilter.save();
                        if (!newTextSearchValue.isEmpty()) {
                            searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
                        }
                        else {
                            searchService.setMapLocation(getCurrentLocationSetting());
                            searchService.setQueryLocation(ListingSearchService.MAP_LOCATION);
                        }
                        // The saved search id is reset after every changed search, as in the
                        // camera and filter paths. getNewListings(true, null) then moves the
                        // camera to the first result and keeps the current zoom.
                        searchService.resetSavedSearchId();
                        getNewListings(true, null);
                    }
                }

                return handledEditorAction;
            }
        });

        // The button only empties the box; the TextWatcher above runs any new search.
        Button clearTextSearchButton = (Button) view.findViewById(R.id.clearTextSearchButton);
        clearTextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSearch.setText("");
            }
        });

        // The SupportMapFragment is looked up in the activity's fragment manager under the same id
        // as the wrapper view. onMapReady runs once the map exists and installs all map listeners.
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Without usable Play services the map view is hidden. A recoverable error shows a dialog
        // whose result comes back with GOOGLE_PLAY_SERVICES_REQUEST and may show the map again.
        if(!checkGooglePlayServicesAvailable()){
            view.findViewById(R.id.map).setVisibility(View.INVISIBLE);
        }

        // The tab order has to match onButtonClick: index 0 is "List" and index 1 is "Filter".
        TabBarFragment tabBarFragment =
                TabBarFragment.initInstance(new String[]{"List", "Filter"}, null);

        tabBarFragment.setListener(this);

        // Added into the buttonBar container, which showListingInfo slides down and
        // hideListingInfo slides back.
        activity.addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");

        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, saving filters with "pool" in the search box sets NO_LOCATION. With an
        // empty box, the query location stays as the camera listener last set it. The fetch then
        // centers on the first result.
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (!searchFilter.getValue().isEmpty()) {
                    searchService.setQueryLocation(ListingSearchService.NO_LOCATION);
                }
                searchService.resetSavedSearchId();
                getNewListings(true, null);
            }
        }

        // After sign-in returns RESULT_OK, the pending favorite or unfavorite is retried for the
        // still-selected listing. A cancelled sign-in does nothing.
        if (requestCode == FAVORITE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                favorite();
            }
        }

        if (requestCode == UNFAVORITE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                unfavorite();
            }
        }

        // The map view is shown again only if the re-check now passes. The re-check may show the
        // error dialog once more.
        if(requestCode == GOOGLE_PLAY_SERVICES_REQUEST) {
            if (checkGooglePlayServicesAvailable()) {
                mapView.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The service is set back to page 1 and 200 per page on every resume.
        searchService.setCurrentPage(1);
        searchService.setPerPage(PER_PAGE);

        if (FAVORITES_ENABLED) {
            setFavoritesImage();
        }
        // Refreshes the filter summary, for example after returning from the filter screen.
        setFilterSettingText();
    }

    private void setFilterSettingText() {
        // The summary leaves out the text filter, which the search box already shows. An empty
        // summary becomes "No Filters Set".
        String filterSettingsText = FilterDisplayService.getDisplayValueFromCurrentFiltersExceptText();

        if (filterSettingsText.isEmpty()) {
            filterSettingsText = "No Filters Set";
        }

        filterSettings.setText(filterSettingsText);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels panel image loads that are still pending, so none completes into the view after
        // the fragment stops.
        Picasso.with(getActivity()).cancelTag(picassoTag);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host must implement OnMapInteractionListener, since openList forwards to it. The
            // rethrown exception names the host.
            listener = (OnMapInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMapInteractionListener");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view also goes when the activity is destroyed after its state was saved, as on
        // rotation; the map fragment is removed all the same.
        activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }


    /**
     * Started from this fragment, so the result arrives in this fragment's onActivityResult with
     * FILTER_REQUEST.
     */
    private void openFilter() {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        startActivityForResult(intent, FILTER_REQUEST);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }


    private void openList() {
        listener.onList();
    }


    @Override
    public void onButtonClick(int position) {
        // Positions match the tab labels given in onViewCreated; any other position is ignored.
        switch(position) {
            case 0:
                openList();
                break;
            case 1:
                openFilter();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMyLocationEnabled(true);

        // A tap on empty map closes the panel and the keyboard.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideListingInfo();
                activity.hideSoftInput();
            }
        });

        // Tapping a new marker puts the plain icon back on the old one, selects the new one and
        // fills the panel. Returning true suppresses the map's default marker handling, so the
        // camera does not move to the marker and no camera-triggered fetch follows.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if (marker != currentMarker) {
                    if (currentMarker != null) {
                        currentMarker.hideInfoWindow();
                        currentMarker.setIcon(marker());
                    }
                    currentMarker = marker;
                    marker.setIcon(selectedMarker());
                    // The window shown is the one-space TextView from the adapter below.
                    marker.showInfoWindow();
                    showListingInfo(getSelectedListing());
                }

                return true;
            }
        });

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // On the first event there is no earlier position, so the distance is 0 and no
                // fetch starts.
                if (lastCameraPosition == null) {
                    lastCameraPosition = cameraPosition;
                }

                LatLng lastLatLng = lastCameraPosition.target;
                LatLng currentLatLng = cameraPosition.target;

                float[] results = new float[1];

                // Writes the distance in metres between the old and new camera targets into
                // results[0].
                Location.distanceBetween(lastLatLng.latitude, lastLatLng.longitude,
                        currentLatLng.latitude, currentLatLng.longitude, results);

                float distance = results[0];


                // Every camera change, including those during animations and touches, stores the
                // visible area and MAP_LOCATION in the service. A later fetch therefore searches
                // what is on screen, unless its caller sets another location first.
                searchService.setMapLocation(getCurrentLocationSetting());
                searchService.setQueryLocation(ListingSearchService.MAP_LOCATION);
                searchService.resetSavedSearchId();

                // For example, a 5 m nudge starts nothing, while a 2 km pan with no finger down
                // and no animation running does. With an empty box the fetch runs directly.
                // Otherwise clearing the box hands the fetch to the TextWatcher, which searches
                // only if the filter still holds text.
                if (!animatingCamera && !userTouchingMap && distance > 10.0f) {
                textSearch.setHint("Map Location");
                    if (textSearch.getText().toString().isEmpty()) {
                        getNewListings(false, null);
                    }
                    else {
                        textSearch.setText("");
                    }
                }

                // Stored after the check, so each event is measured against the one before it, not
                // against where the last fetch ran.
                lastCameraPosition = cameraPosition;
            }
        });

        // getInfoWindow returns a one-space TextView, so a shown info window is an almost empty
        // view without the map's default frame, and getInfoContents is never consulted.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                TextView textView = new TextView(getActivity());
                textView.setText(" ");
                return textView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // The first fetch runs only once the map exists, since its success handler adds markers to
        // it.
        getListings();
    }


    @Override
    public void onUpdateMapAfterUserInteraction() {

    }


    @Override
    public void onActionDown() {
        userTouchingMap = true;
    }


    @Override
    public void onActionUp() {
        userTouchingMap = false;
    }

    /**
     * Null when no marker is selected. Only setFavoritesImage checks for null; the other callers
     * need a selection.
     */
    private Listing getSelectedListing() {
        return (currentMarker == null ? null : markerInfo.get(currentMarker));
    }

    private void showLoading() {
        // Cancelling the pending hide keeps "Loading..." on screen until setResultCount replaces
        // it.
        resultCountHandler.removeCallbacks(resultCountRunnable);
        resultCountView.setText("Loading...");
        resultCountView.setVisibility(View.VISIBLE);
    }

    /**
     * With PER_PAGE at 200, a count of 350 shows "200+ Results" with a zoom hint, 200 shows "200
     * Results", 1 shows "1 Result" and 0 shows "0 Results". Any pending hide is cancelled first,
     * and a new one is posted 4000 ms later.
     */
    private void setResultCount(int count) {
        resultCountHandler.removeCallbacks(resultCountRunnable);

        String results;

        if (count > PER_PAGE) {
            results = String.format("%d+ Results\nZoom in to see more", PER_PAGE);
        }
        else {
            String label = "Results";
            if (count == 1) {
                label = "Result";
            }

            results = String.format("%d %s", count, label);
        }
        resultCountView.setText(results);
        resultCountView.setVisibility(View.VISIBLE);
        resultCountHandler.postDelayed(resultCountRunnable, 4000);
    }

    /**
     * Slides the panel down by its own height and the tab bar back to rest. The selected marker
     * gets the plain icon back but stays in currentMarker.
     */
    private void hideListingInfo() {
        Log.d("INFO", "HIDE LISTING INFO");
        listingInfoContainer.animate().translationY(listingInfoContainer.getHeight());
        buttonBar.animate().translationY(0);

        if (currentMarker != null) {
            currentMarker.setIcon(marker());
            currentMarker.hideInfoWindow();
        }
    }

    /**
     * Each marker is flat, centred on its point and drawn with the plain icon.
     */
    private MarkerOptions markerOptions(LatLng latLng) {
        return new MarkerOptions()
                .position(latLng)
                .icon(marker())
                .anchor(0.5f, 0.5f)
                .flat(true);
    }

    /**
     * Builds a new descriptor from the drawable on each call.
     */
    private BitmapDescriptor marker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.red_marker_trimmed);
    }

    private BitmapDescriptor selectedMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.red_marker_selected_trimmed);
    }

    /**
     * The listing must be non-null. The tab bar slides down by its own height to make room, and
     * the spinner shows only while the first image loads, hidden again on success or error.
     */
    private void showListingInfo(Listing listing) {
        progressBar.setVisibility(View.INVISIBLE);

        buttonBar.animate().translationY(buttonBar.getHeight());

        if (listing.getImages().length > 0) {
            progressBar.setVisibility(View.VISIBLE);

            Picasso
                    .with(getActivity())
                    .load(listing.getImages()[0])
                    .tag(picassoTag)
                    .fit()
                    .centerCrop()
                    .into(listingImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        priceTextView.setFormattedText(listing.getPrice(), "-");
        addressTextView.setText(listing.getAddress(), "-");


        // For example, city "Austin", state "TX" and zip "78701" give "Austin, TX 78701".
        String citySt[] = { listing.getCity(), listing.getState() };
        String cityStZip[] = { TextUtils.join(", ", citySt), listing.getZipcode() };

        cityTextView.setText(TextUtils.join(" ", cityStZip));

        bedsTextView.setTextFromNumber(listing.getBeds(), "-");
        bathsTextView.setText(bathsText(listing.getBaths(), listing.getPartialBaths()), "-");

        badgeText.setText(badgeText(listing));
        // setFoodOffered and setOpenDate read the selected marker's listing, not the argument, so
        // currentMarker must already point at this listing.
        setFoodOffered();
        setOpenDate();

        listingInfoContainer.setVisibility(View.VISIBLE);
        listingInfoContainer.animate().translationY(0);

        if (FAVORITES_ENABLED) {
            setFavoritesImage();
        }
        else {
            favoriteImage.setVisibility(View.GONE);
            unfavoriteImage.setVisibility(View.GONE);
        }
    }

    /**
     * The open-house row shows only when a start date exists, and its text is the start-to-end
     * range formatted by DateDecorator.
     */
    private void setOpenDate() {
        Listing selectedListing = getSelectedListing();
        if (selectedListing.getBrokersOpenStartAt() != null) {
            openWrapper.setVisibility(View.VISIBLE);
            openText.setText(formatBrokersOpenDate(
                    selectedListing.getBrokersOpenStartAt(),
                    selectedListing.getBrokersOpenEndAt()
            ));
        }
        else {
            openWrapper.setVisibility(View.GONE);
        }
    }

    private String formatBrokersOpenDate(Date start, Date end) {
        return DateDecorator.getFormattedRange(start, end);
    }

    /**
     * Exactly one of the two food indicators is visible afterwards.
     */
    private void setFoodOffered() {
        Listing selectedListing = getSelectedListing();
        if (selectedListing.getFoodOffered()) {
            foodOffered.setVisibility(View.VISIBLE);
            noFoodOffered.setVisibility(View.INVISIBLE);
        }
        else {
            foodOffered.setVisibility(View.INVISIBLE);
            noFoodOffered.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Nothing changes when no listing is selected. An expired listing hides both icons; otherwise
     * the cached favorite ids decide which icon shows, with no network call here.
     */
    private void setFavoritesImage() {
        Listing selectedListing = getSelectedListing();

        if (selectedListing != null) {
            if (selectedListing.isExpired()) {
                unfavoriteImage.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.GONE);
            }
            else {
                if (FavoriteService.getInstance().getCachedFavoriteIds().contains(getSelectedListing().getId())) {
                    showAsFavorite();
                }
                else {
                    showAsNonFavorite();
                }
            }
        }
    }


    /**
     * The status is title-cased, so "for sale" becomes "For Sale". Any saved-search or attending
     * update replaces it with the update notice, and with no status and no update the badge is
     * empty.
     */
    private String badgeText(Listing listing) {
        String badgeText = "";

        if (listing.getStatus() != null) {
            badgeText = capitalizeWords(listing.getStatus());
        }

        if (listing.getSavedSearchUpdate().length > 0 || listing.getAttendingUpdate().length > 0) {
            badgeText = "Update!\nClick for details";
        }

        return badgeText;
    }


    /**
     * Splits on single spaces and upper-cases only each word's first character, so "NEW listing"
     * becomes "NEW Listing".
     */
    private String capitalizeWords(String text) {
        String[] words = text.split(" ");

        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].substring(0, 1).toUpperCase() + words[i].substring(1);
        }

        return TextUtils.join(" ", words);
    }


    /**
     * A count of zero counts as absent. For example, 2 and 1 give "2F/1P", 2 and 0 give "2", 0 and
     * 1 give "1P", and 0 and 0 give "".
     */
    private String bathsText(Integer baths, Integer partialBaths) {
        String bText = "";

        if (baths == 0) {
            baths = null;
        }
        if (partialBaths == 0) {
            partialBaths = null;
        }
        if (baths != null && partialBaths != null) {
            bText = baths + "F/" + partialBaths + "P";
        } else if (baths != null) {
            bText += baths;
        } else if (partialBaths != null) {
            bText = partialBaths + "P";
        }
        return bText;
    }

    /**
     * The visible icon is the action still available: once favorited, the unfavorite icon shows.
     */
    private void showAsFavorite() {
        unfavoriteImage.setVisibility(View.VISIBLE);
        favoriteImage.setVisibility(View.GONE);
    }

    private void showAsNonFavorite() {
        favoriteImage.setVisibility(View.VISIBLE);
        unfavoriteImage.setVisibility(View.GONE);
    }

    /**
     * Uses 0.00062137 miles per metre, so 8000 m gives about 4.97 miles.
     */
    private Double metersToMiles(float meters) {
        return meters * 0.00062137;
    }


    /**
     * The search circle's centre is the centre of the visible bounds. Its radius runs from there
     * to the point at the northeast latitude and the centre longitude, the middle of the top edge,
     * in miles. For example, a view 10 km tall gives about 5000 m, or about 3.1 miles. Needs map,
     * so it works only after onMapReady.
     */
    private ListingSearchService.LocationSetting getCurrentLocationSetting() {

        VisibleRegion vr = map.getProjection().getVisibleRegion();

        Location bottomLocation = new Location("bottom");
        bottomLocation.setLatitude(vr.latLngBounds.northeast.latitude);
        bottomLocation.setLongitude(vr.latLngBounds.getCenter().longitude);

        Location center = new Location("center");
        center.setLatitude(vr.latLngBounds.getCenter().latitude);
        center.setLongitude(vr.latLngBounds.getCenter().longitude);

        Double radius = metersToMiles(center.distanceTo(bottomLocation));

        ListingSearchService.LocationSetting locationSetting =
                new ListingSearchService.LocationSetting(
                    center.getLatitude(), center.getLongitude(), radius
                );

        return locationSetting;
    }


    /**
     * Returns true only for SUCCESS. Any other code returns false; for a user-recoverable one an
     * error dialog is shown first, and its outcome reaches onActivityResult with
     * GOOGLE_PLAY_SERVICES_REQUEST.
     */
    private boolean checkGooglePlayServicesAvailable(){
        int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if(ret != ConnectionResult.SUCCESS){
            ///User has issue with Google Play Services
            if(GooglePlayServicesUtil.isUserRecoverableError(ret)){
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(ret, getActivity(), GOOGLE_PLAY_SERVICES_REQUEST);
                if(dialog != null){
                    dialog.show();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the selection and closes the panel before a fresh fetch; markers are left to the
     * caller.
     */
    private void resetMapVars() {
        currentMarker = null;
        hideListingInfo();
    }

    /**
     * Marks the camera as animating. When the animation finishes, all pending cameraHandler work
     * is dropped, including callbacks from an earlier animation. Then, after 1000 ms,
     * animatingCamera is cleared and the caller's onFinish runs, so camera changes in that second
     * start no fetch.
     */
    private void animateCamera(CameraUpdate update, final GoogleMap.CancelableCallback callback) {
        animatingCamera = true;
        map.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                cameraHandler.removeCallbacksAndMessages(null);

                int cameraRunnableDelay = 1000;

                cameraHandler.postDelayed(cameraRunnable, cameraRunnableDelay);

                if (callback != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    };

                    cameraHandler.postDelayed(runnable, cameraRunnableDelay);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled animation, as when the person drags the map, clears animatingCamera
                // after the same delay, so later moves fetch again.
                cameraHandler.postDelayed(cameraRunnable, 1000);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Shown when a map or text search finds nothing. "Show me properties" resets every filter,
     * refreshes the summary and searches near the agent location; the negative button only closes
     * the dialog.
     */
    private void showAgentLocationDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle("No Results")
                .setMessage( "No results match your current filter criteria or map location.")
                .setPositiveButton("Show me properties", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetFilters();
                        setFilterSettingText();
                        getNewAgentListings();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void resetFilters() {
        FilterDecorator[] decoratedFilters = FilterDecoratorFactory.getDecoratedFilters();
        for (FilterDecorator decoratedFilter : decoratedFilters) {
            decoratedFilter.getFilter().reset();
        }
    }

    /**
     * Has only an OK button; it follows the agent-location search, so no further search is
     * offered.
     */
    private void showNoPropertiesDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle("No Results")
                .setMessage( "No results match your current filter criteria or map location.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * With a signed-in user, the favorite request goes to the server, and the icon flips only on
     * success; failure shows the generic error dialog. Without a user, sign-in opens, and a
     * RESULT_OK return calls this again through onActivityResult.
     */
    private void favorite() {
        if (UserService.getInstance().isSignedIn()) {
            FavoriteService.getInstance().favorite(getSelectedListing().getId(), new retrofit.Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    showAsFavorite();
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.showErrorDialog(null, null, null);
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            startActivityForResult(intent, FAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Mirrors favorite(): the icon flips back only after the server call succeeds, and without a
     * user a RESULT_OK from sign-in repeats this call.
     */
    private void unfavorite() {
        if (UserService.getInstance().isSignedIn()) {
            FavoriteService.getInstance().unfavorite(getSelectedListing().getId(), new retrofit.Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    showAsNonFavorite();
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.showErrorDialog(null, null, null);
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            startActivityForResult(intent, UNFAVORITE_REQUEST);

            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Initial load from onMapReady through the service's getListings; it neither resets the
     * selection nor removes markers. The camera moves to the first listing with a positive
     * latitude at zoom 12. When that animation settles, getNewListings searches the area the
     * camera listener recorded and replaces these markers.
     */
    private void getListings() {

        if (!loadingMore){
            loadingMore = true;

            showLoading();

            searchService.getListings(new retrofit.Callback<ArrayList<Listing>>() {
                boolean center = true;

                private void done() {
                    loadingMore = false;
                }

                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    setResultCount(searchService.getTotalResults());
                    for (Listing listing : listings) {
                        // A listing with a null, zero or negative latitude gets no marker but
                        // still counts in the total shown.
                        if (listing.getLat() != null && listing.getLat() > 0) {
                            LatLng listingLatLng = new LatLng(listing.getLat(), listing.getLng());

                            Marker marker = map.addMarker(markerOptions(listingLatLng));
                            markerInfo.put(marker, listing);

                            if (center) {
                                center = false;

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(listingLatLng, 12);
                                animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        getNewListings(false, null);
                                    }

                                    @Override
                                    public void onCancel() {}
                                });
                            }
                        }
                    }
                    // Cleared before the camera animation ends, so the follow-up getNewListings is
                    // not blocked by this fetch.
                    done();
                    // An empty result offers the dialog that resets filters and searches near the
                    // agent.
                    if(listings.isEmpty()){
                        showAgentLocationDialog();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    done();
                    activity.showErrorDialog(null, null, null);
                }
            });
        }
    }

    /**
     * When center is true, the camera moves to the first mappable result. When zoom is also
     * non-null it sets the zoom too; otherwise the current zoom is kept.
     */
    private void getNewListings(final boolean center, final Integer zoom) {
        if (!loadingMore){
            resetMapVars();

            loadingMore = true;

            showLoading();
            searchService.getNewListings(new retrofit.Callback<ArrayList<Listing>>() {
                boolean hasCentered = false;
                // Snapshot taken when the callback is built, before any new marker exists, so
                // done() removes only the old ones, both on success and on failure.
                Set<Marker> existingMarkers = new HashSet<>(markerInfo.keySet());

                private void done() {
                    loadingMore = false;

                    hideListingInfo();
                    for (Iterator<Marker> it = existingMarkers.iterator(); it.hasNext(); ) {
                        Marker existingMarker = it.next();
                        existingMarker.remove();
                        markerInfo.remove(existingMarker);
                    }
                }

                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    setResultCount(searchService.getTotalResults());

                    for (Listing listing : listings) {
                        if (listing.getLat() != null && listing.getLat() > 0) {
                            LatLng listingLatLng = new LatLng(listing.getLat(), listing.getLng());

                            Marker marker = map.addMarker(markerOptions(listingLatLng));
                            markerInfo.put(marker, listing);

                            // Only the first mappable listing centres the camera. animateCamera
                            // raises the guard, so this move starts no fetch of its own.
                            if (center && !hasCentered) {
                                hasCentered = true;

                                CameraUpdate cameraUpdate;
                                if (zoom == null) {
                                    cameraUpdate = CameraUpdateFactory.newLatLng(listingLatLng);
                                }
                                else {
                                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(listingLatLng, zoom);
                                }

                                animateCamera(cameraUpdate,  null);
                            }
                        }
                    }
                    done();
                    if(listings.isEmpty()){
                        showAgentLocationDialog();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    done();
                    activity.showErrorDialog(null, null, null);
                }
            });
        }
    }

    private void getNewAgentListings() {
        if (!loadingMore){
            // AGENT_LOCATION is set before the fetch. An empty result here shows a dialog with
            // no further search, so the reset-and-retry offer cannot repeat.
            searchService.setQueryLocation(ListingSearchService.AGENT_LOCATION);
            // Clears the selection; markers already on the map stay in markerInfo, since this
            // callback removes none.
            resetMapVars();

            loadingMore = true;
            showLoading();

            searchService.getNewListings(new retrofit.Callback<ArrayList<Listing>>() {
                boolean center = true;
                private void done() {
                    loadingMore = false;
                }
                @Override
                public void success(ArrayList<Listing> listings, Response response) {
                    setResultCount(searchService.getTotalResults());

                    for (Listing listing : listings) {
                        if (listing.getLat() != null && listing.getLat() > 0) {
                            LatLng listingLatLng = new LatLng(listing.getLat(), listing.getLng());

                            Marker marker = map.addMarker(markerOptions(listingLatLng));
                            markerInfo.put(marker, listing);

                            // The first mappable listing centres the camera at zoom 12, with no
                            // follow-up fetch once it settles.
                            if (center) {
                                center = false;
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(listingLatLng, 12);
                                animateCamera(cameraUpdate,  null);
                            }
                        }
                    }
                    done();

                    if(listings.isEmpty()){
                        showNoPropertiesDialog();
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    done();
                    activity.showErrorDialog(null, null, null);
                }
            });
        }
    }

    /**
     * Contract for the host activity; onList is called when the "List" tab is tapped.
     */
    public interface OnMapInteractionListener {
        void onList();
    }

}
