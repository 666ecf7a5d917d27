/*
 * Shows one listing passed in through the launching intent: an image slider, price, address, bed
 * and bath counts, brokers open times and several optional sections that are hidden when their
 * value is null or empty. onCreate binds every view, sets the favorite controls from the cached
 * favorite IDs, and then fills the screen through setupImageSlider and setupDetails. Button
 * handlers share, map, contact or toggle the favorite state. Toggling while signed out opens a
 * sign-in screen for a result, and onActivityResult repeats the request once that screen returns
 * OK. Favorite changes go through FavoriteService asynchronously, and only its success callback
 * swaps which of the two favorite buttons is visible.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.vellavex.snapp_android_baseapp.model_decorators.DateDecorator;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListingDetailsActivity extends BaseFragmentActivity {
    /**
     * Request codes passed to startActivityForResult when the user must sign in first;
     * onActivityResult matches them to decide whether to retry favorite or unfavorite.
     */
    private static final int FAVORITE_REQUEST = 1;
    private static final int UNFAVORITE_REQUEST = 2;
    /**
     * Read once, when the class is initialised, so a later config change does not reach this
     * screen until the process restarts.
     */
    private static final boolean FAVORITES_ENABLED = AppConfig.getInstance().hasFavoritesFeature();

    private Listing listing;

    private CurrencyTextView priceTextView;
    private CustomTextView addressTextView;
    private CustomTextView cityTextView;
    private CustomTextView bedsTextView;
    private CustomTextView bathsTextView;
    private ImageView foodOffered;
    private TextView noFoodOfferedTextView;
    ProgressDialog progress;
    private CustomTextView courtesyOfTextView;
    private TextView openText;
    private SliderLayout sliderShow;
    private LinearLayout openWrapper;
    private View sponsoredByWrapper;
    private CustomTextView sponsoredByTextView;
    private CustomTextView menuTextView;
    private View menuWrapper;
    private View giftWrapper;
    private CustomTextView giftTextView;
    private View favoriteWrapper;
    private View unfavoriteWrapper;
    private CustomTextView mlsNumberTextView;
    private View mlsNumberWrapper;
    private CustomTextView descriptionTextView;
    private View descriptionWrapper;
    private TextView updatesTextView;
    private View updatesWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_details);

        // The listing arrives as a Parcelable under the key "listing", the same key contact() uses
        // when it forwards it; every later step assumes it is present.
        listing = getIntent().getExtras().getParcelable("listing");

        sliderShow = (SliderLayout) findViewById(R.id.slider);
        bedsTextView = (CustomTextView) findViewById(R.id.beds);
        bathsTextView = (CustomTextView) findViewById(R.id.baths);
        noFoodOfferedTextView = (TextView) findViewById(R.id.noFoodOffered);
        foodOffered = (ImageView) findViewById(R.id.foodOffered);
        addressTextView = (CustomTextView) findViewById(R.id.address);
        cityTextView = (CustomTextView) findViewById(R.id.city);
        priceTextView = (CurrencyTextView) findViewById(R.id.price);
        courtesyOfTextView = (CustomTextView) findViewById(R.id.courtesyOf);
        openWrapper = (LinearLayout) findViewById(R.id.openWrapper);
        openText = (TextView) findViewById(R.id.openText);
        favoriteWrapper = findViewById(R.id.favoriteWrapper);
        unfavoriteWrapper = findViewById(R.id.unfavoriteWrapper);
        sponsoredByWrapper = findViewById(R.id.sponsoredByWrapper);
        sponsoredByTextView = (CustomTextView) findViewById(R.id.sponsoredBy);
        menuWrapper = findViewById(R.id.menuWrapper);
        menuTextView = (CustomTextView) findViewById(R.id.menu);
        giftWrapper = findViewById(R.id.giftWrapper);
        giftTextView = (CustomTextView) findViewById(R.id.gift);
        mlsNumberWrapper = findViewById(R.id.mlsNumberWrapper);
        mlsNumberTextView = (CustomTextView) findViewById(R.id.mlsNumber);
        descriptionWrapper = findViewById(R.id.descriptionWrapper);
        descriptionTextView = (CustomTextView) findViewById(R.id.description);
        updatesWrapper = findViewById(R.id.updatesWrapper);
        updatesTextView = (TextView) findViewById(R.id.updatesText);

        progress = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");

        // Expiry is checked before favorite status, so an expired listing shows the dimmed
        // favorite button even if its ID is in the cached favorites. A listing that is neither
        // expired nor cached keeps whatever button visibility the layout declares.
        if (FAVORITES_ENABLED) {
            HashSet<Integer> favorites = FavoriteService.getInstance().getCachedFavoriteIds();
            if (listing.isExpired()) {
                showAsExpired();
            } else if (favorites.contains(listing.getId())) {
                showAsFavorite();
            }
        } else {
            // With the feature off, the whole favorite/unfavorite area is removed from the layout
            // instead of the individual buttons.
            findViewById(R.id.favoriteUnfavoriteWrapper).setVisibility(View.GONE);
        }
        sendScreenViewed("Listing Details :: " + listing.getAddress());

        setColoredTitle(listing.getAddress());
        setupImageSlider();
        setupDetails();
    }

    private void setupImageSlider() {
        // The slider is kept on manual paging here, and onStop stops it again.
        sliderShow.stopAutoCycle();
        if (listing.getImages().length > 0) {
            for (String url: listing.getImages()) {
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView.image(url);
                sliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                sliderShow.addSlider(sliderView);
            }
        } else {
            // With no image URLs, one placeholder slide is added so the slider is never empty.
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView.image(R.drawable.home_placeholder);
            sliderShow.addSlider(sliderView);
        }

        // For zero or one image, the page transformer is replaced with one whose onTransform does
        // nothing, so no transition effect is applied to the single slide.
        if (listing.getImages().length < 2) {
            sliderShow.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                }
            });
        }
    }

    private void setupDetails() {
        bathsTextView.setText(bathsText(listing.getBaths(), listing.getPartialBaths()), "-");
        bedsTextView.setTextFromNumber(listing.getBeds(), "-");
        priceTextView.setFormattedText(listing.getPrice(), "-");
        addressTextView.setText(listing.getAddress(), "-");
        // City and state are joined with a comma, then the zip code follows after a space, for
        // example "Austin, TX 78701". A null part is still joined in as whatever TextUtils.join
        // produces for it.
        String[] cityState = new String[]{listing.getCity(), listing.getState()};
        String[] cityStateZip = new String[]{TextUtils.join(", ", cityState), listing.getZipcode()};
        cityTextView.setText(TextUtils.join(" ", cityStateZip));
        setFoodOffered();
        setOpenDate();
        setSponsoredBy();
        setMenu();
        setGift();
        setMlsNumber();
        setDescription();
        setCourtesyOf();
        setUpdates();
    }

    private void setUpdates() {
        // Saved-search updates are the default. If there are any attending updates, they replace
        // that list entirely rather than being added to it.
        List<String> updates = new ArrayList<String>(Arrays.asList(listing.getSavedSearchUpdate()));
        if (listing.getAttendingUpdate().length > 0) {
            updates = new ArrayList<String>(Arrays.asList(listing.getAttendingUpdate()));
        }
        if (updates.isEmpty()) {
            updatesWrapper.setVisibility(View.GONE);
        } else {
            updatesWrapper.setVisibility(View.VISIBLE);

            // Each update becomes a line starting with a bullet, and the lines are joined with
            // newlines, so ["Price cut", "New photos"] shows as two bulleted lines.
            String[] bulletedUpdates = new String[updates.size()];
            for (int i = 0; i < bulletedUpdates.length; ++i) {
                bulletedUpdates[i] = "\u2022 " + updates.get(i);
            }

            updatesTextView.setText(TextUtils.join("\n", bulletedUpdates));
        }
    }

    private void setSponsoredBy() {
        if (listing.getSponsoredBy() != null && !listing.getSponsoredBy().isEmpty()) {
            sponsoredByTextView.setText(listing.getSponsoredBy());
            sponsoredByWrapper.setVisibility(View.VISIBLE);
        } else {
            sponsoredByWrapper.setVisibility(View.GONE);
        }
    }

    private void setMenu() {
        // The menu is shown only when food is offered and the menu text is non-empty; a menu on a
        // listing without food stays hidden.
        if (listing.getFoodOffered() && listing.getMenu() != null && !listing.getMenu().isEmpty()) {
            menuTextView.setText(listing.getMenu());
            menuWrapper.setVisibility(View.VISIBLE);
        } else {
            menuWrapper.setVisibility(View.GONE);
        }
    }

    private void setGift() {
        if (listing.getGift() != null && !listing.getGift().isEmpty()) {
            giftTextView.setText(listing.getGift());
            giftWrapper.setVisibility(View.VISIBLE);
        } else {
            giftWrapper.setVisibility(View.GONE);
        }
    }

    private void setMlsNumber() {
        if (listing.getMlsNumber() != null && !listing.getMlsNumber().isEmpty()) {
            mlsNumberTextView.setText(listing.getMlsNumber());
            mlsNumberWrapper.setVisibility(View.VISIBLE);
        } else {
            mlsNumberWrapper.setVisibility(View.GONE);
        }
    }

    private void setDescription() {
        if (listing.getDescription() != null && !listing.getDescription().isEmpty()) {
            descriptionTextView.setText(listing.getDescription());
            descriptionWrapper.setVisibility(View.VISIBLE);
        } else {
            descriptionWrapper.setVisibility(View.GONE);
        }
    }

    private void setCourtesyOf() {
        // Agent and office names are collected, null and empty entries are dropped, and the rest
        // are joined with ", ". With agent "Jane Doe" and a null office, the text is "Brokers Open
        // courtesy of Jane Doe". With both missing, the view is hidden; otherwise its visibility
        // is not changed here.
        List<String> list = new ArrayList<String>(Arrays.asList(listing.getAgentName(), listing.getOfficeName()));
        list.removeAll(Collections.singleton(null));
        list.removeAll(Collections.singleton(""));
        if (list.isEmpty()) {
            courtesyOfTextView.setVisibility(View.GONE);
        } else {
            String courtesyOf = TextUtils.join(", ", list);
            courtesyOfTextView.setText("Brokers Open courtesy of " + courtesyOf);
        }
    }

    private void setFoodOffered() {
        // INVISIBLE rather than GONE keeps both views taking up space, so switching between the
        // food icon and the no-food text does not shift the layout.
        if (listing.getFoodOffered()) {
            foodOffered.setVisibility(View.VISIBLE);
            noFoodOfferedTextView.setVisibility(View.INVISIBLE);
        } else {
            foodOffered.setVisibility(View.INVISIBLE);
            noFoodOfferedTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setOpenDate() {
        // Only the start date decides whether the open-time row is shown; the end date is passed
        // on to DateDecorator as is.
        if (listing.getBrokersOpenStartAt() != null) {
            openWrapper.setVisibility(View.VISIBLE);
            openText.setText(formatBrokersOpenDate(listing.getBrokersOpenStartAt(),
                    listing.getBrokersOpenEndAt()));
        } else {
            openWrapper.setVisibility(View.GONE);
        }
    }

    private String formatBrokersOpenDate(Date start, Date end) {
        return DateDecorator.getFormattedRange(start, end);
    }

    /**
     * Zero counts are turned into null so that they are treated like missing values. Traces: 2 and
     * 1 give "2F/1H", 2 and 0 give "2", 0 and 1 give "1H", and 0 and 0 give an empty string.
     */
    private String bathsText(Integer fullBaths, Integer partialBaths) {
        String bText = "";
        if (fullBaths == 0) { fullBaths = null; }
        if (partialBaths == 0) { partialBaths = null; }

        if (fullBaths != null && partialBaths != null) {
            bText = fullBaths + "F/" + partialBaths + "H";
        } else if (fullBaths != null) {
            bText += fullBaths;
        } else if (partialBaths != null) {
            bText += partialBaths + "H";
        }

        return bText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached after UserAuthActivity finishes. Retrying goes back through favorite() or
        // unfavorite(), which check sign-in again, so a sign-in screen that returns OK while the
        // user is still signed out opens the sign-in screen again.
        if (requestCode == FAVORITE_REQUEST && resultCode == RESULT_OK) {
            favorite();
        }

        if (requestCode == UNFAVORITE_REQUEST && resultCode == RESULT_OK) {
            unfavorite();
        }
    }

    @Override
    protected void onStop() {
        // Auto-cycling is stopped whenever the activity leaves the screen.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void finish() {
        // Every way of closing this screen reports RESULT_OK with the launching intent, including
        // its "listing" extra, so the caller can refresh after favorite changes.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    public void share(View view) {
        startEmailIntent(null);
    }

    private void startEmailIntent(Bitmap bitmap) {
        // A minimum of zero fraction digits lets whole prices print without cents, for example
        // 450000 as "$450,000" in a US locale. The maximum number of fraction digits is left
        // unchanged.
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMinimumFractionDigits(0);
        String openDate = DateDecorator.getFormattedRange(listing.getBrokersOpenStartAt(), listing.getBrokersOpenEndAt());
        String price = formatter.format(listing.getPrice());
        String messageBody = "Check out this Brokers Open" +
                "\n" + openDate +
                "\n" + price +
                "\n" + listing.getAddress() +
                "\n" + listing.getCity() + ", " + listing.getState() + " " + listing.getZipcode() +
                "\n\n" + listing.getUrl();

        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text, not
        // only email. The body lists the open date range, price, address, city line and listing
        // URL.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, listing.getCity() + " Broker's Open");
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");
        startActivity(intent);
    }

    public void mapIt(View view) {
        // The full address is encoded into the query of a geo: URI, so commas and spaces survive
        // as one search string.
        Uri gmmIntentUri = Uri.parse("geo:?q=" + Uri.encode(listing.getAddress() + ", " + listing.getCity() + ", " + listing.getState() + ", " + listing.getZipcode()));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Setting the package limits the intent to the Google Maps app; if that app is missing, no
        // other map app is offered and startActivity throws ActivityNotFoundException.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    public void contact(View view) {
        Intent intent = new Intent(view.getContext(), ContactAgentActivity.class);
        Bundle b = new Bundle();
        // The listing is forwarded under the same "listing" key that this activity reads in
        // onCreate.
        b.putParcelable("listing", listing);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void showAsExpired() {
        favoriteWrapper.setVisibility(View.VISIBLE);
        unfavoriteWrapper.setVisibility(View.GONE);
        // An expired listing keeps the favorite button visible but at half opacity; tapping it
        // still reaches favorite(), which shows the expired dialog.
        favoriteWrapper.setAlpha(0.5F);
    }

    private void showAsFavorite() {
        unfavoriteWrapper.setVisibility(View.VISIBLE);
        favoriteWrapper.setVisibility(View.GONE);
    }

    private void showAsNonFavorite() {
        favoriteWrapper.setVisibility(View.VISIBLE);
        unfavoriteWrapper.setVisibility(View.GONE);
    }

    private void favorite() {
        // Order matters here: expiry is checked before sign-in, so a signed-out user tapping an
        // expired listing gets the dialog and is not sent to sign in.
        if (listing.isExpired()) {
            new AlertDialog.Builder(this)
                    .setTitle("Expired")
                    .setMessage("This open has expired.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else if (UserService.getInstance().isSignedIn()) {
            // The button state changes only in the success callback, so while the request is
            // pending and after a failure the screen keeps showing the old state.
            FavoriteService.getInstance().favorite(listing.getId(), new retrofit.Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    showAsFavorite();
                }

                @Override
                public void failure(RetrofitError error) {
                    showErrorDialog(null, null, null);
                }
            });
        } else {
            // Signed-out users are sent to sign in with FAVORITE_REQUEST, and onActivityResult
            // calls favorite() again when sign-in returns OK.
            Intent intent = new Intent(this, UserAuthActivity.class);
            startActivityForResult(intent, FAVORITE_REQUEST);
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    private void unfavorite() {
        // Unlike favorite(), this has no expiry check, so an expired listing can still be removed
        // from favorites.
        if (UserService.getInstance().isSignedIn()) {
            FavoriteService.getInstance().unfavorite(listing.getId(), new retrofit.Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    showAsNonFavorite();
                }

                @Override
                public void failure(RetrofitError error) {
                    showErrorDialog(null, null, null);
                }
            });
        } else {
            Intent intent = new Intent(this, UserAuthActivity.class);
            startActivityForResult(intent, UNFAVORITE_REQUEST);
            overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    /**
     * Entry points for the layout's button clicks; the View argument is ignored.
     */
    public void favorite(View view) { favorite(); }

    public void unfavorite(View view) { unfavorite(); }
}
