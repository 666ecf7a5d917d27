/*
 * Binds search-result listings to recycled rows. Each row shows the address, price, beds, bath
 * counts, location line, a brokers-open date range, a food indicator, a status or update badge,
 * the first photo and the favorite controls. The favorites feature flag is read once per class
 * load; when it is on, the Favorable callback supplies the favorite id set used to pick a control
 * and receives row positions on clicks. Photos load through Picasso under a tag given by the
 * caller. Callers add rows with addListings or empty the list with clear, and must notify the
 * adapter afterwards.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.model_decorators.DateDecorator;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class SearchListingsAdapter extends BaseAdapter {

    /**
     * Static, so the value is read when the class first loads and then stays fixed for every
     * adapter instance.
     */
    private static final boolean FAVORITES_ENABLED = AppConfig.getInstance().hasFavoritesFeature();

    private ArrayList<Listing> listings;
    private final BaseFragmentActivity mActivity;
    private LayoutInflater mLayoutInflater = null;
    private final Favorable mFavorable;
    /**
     * Attached to every Picasso request made here; Picasso groups requests by tag for pausing,
     * resuming or cancelling.
     */
    private String mImageTag;

    /**
     * Implemented by the list's owner: favorite and unfavorite receive the row position of the
     * clicked control, and getFavoriteIds returns the listing ids that are checked to decide which
     * control shows.
     */
    public interface Favorable {
        public void favorite(int favoriteIndex);
        public void unfavorite(int favoriteIndex);
        public HashSet<Integer> getFavoriteIds();
    }


    public SearchListingsAdapter(BaseFragmentActivity activity, Favorable favorable, String imageTag) {
        super();
        mActivity = activity;
        mFavorable = favorable;
        mImageTag = imageTag;
        listings = new ArrayList<Listing>();
        mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listings.size();
    }

    @Override
    public Listing getItem(int position) {
        return listings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listings.get(position).getId();
    }

    /**
     * Appends after the existing rows and does not notify the list.
     */
    public void addListings(ArrayList<Listing> newListings) {
        listings.addAll(newListings);
    }

    public void clear() {
        listings.clear();
    }

    @Override
    public View getView(int position, View rowView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // With no row to recycle, a new one is inflated and its holder is kept in the tag;
        // otherwise the cached holder is reused.
        if (rowView == null) {
            rowView = mLayoutInflater.inflate(R.layout.search_listings_row, null);
            viewHolder = createHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Listing listing = this.listings.get(position);
        setupRowView(position, viewHolder, listing);

        return rowView;
    }

    private ViewHolder createHolder(View rowView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (ImageView) rowView.findViewById(R.id.imageView);
        viewHolder.address = (CustomTextView) rowView.findViewById(R.id.address);
        viewHolder.price = (CurrencyTextView) rowView.findViewById(R.id.price);
        viewHolder.baths = (CustomTextView) rowView.findViewById(R.id.baths);
        viewHolder.beds = (CustomTextView) rowView.findViewById(R.id.beds);
        viewHolder.city = (TextView) rowView.findViewById(R.id.city);
        viewHolder.openDate = (CustomTextView) rowView.findViewById(R.id.openDate);
        viewHolder.badgeText = (TextView) rowView.findViewById(R.id.badgeText);
        viewHolder.favorite = (ImageView) rowView.findViewById(R.id.favorite);
        viewHolder.unfavorite = (ImageView) rowView.findViewById(R.id.unfavorite);
        viewHolder.foodOffered = (LinearLayout) rowView.findViewById(R.id.foodOffered);
        return viewHolder;
    }

    private void setupRowView(final int position, ViewHolder viewHolder, Listing listing) {
        viewHolder.address.setText(listing.getAddress(), "-");
        viewHolder.price.setFormattedText(listing.getPrice(), "-");
        viewHolder.beds.setTextFromNumber(listing.getBeds(), "-");
        viewHolder.baths.setText(bathsText(listing.getBaths(), listing.getPartialBaths()), "-");

        // City and state are joined with a comma and space, then the zip with a space; for
        // example, Austin, TX and 78701 give "Austin, TX 78701".
        String[] cityState = {listing.getCity(), listing.getState()};
        String[] cityStateZip = {TextUtils.join(", ", cityState), listing.getZipcode()};
        viewHolder.city.setText(TextUtils.join(" ", cityStateZip));

        String formattedDate = formatBrokersOpenDate(listing.getBrokersOpenStartAt(), listing.getBrokersOpenEndAt());
        viewHolder.openDate.setText(formattedDate, "-");

        if (listing.getFoodOffered()) {
            viewHolder.foodOffered.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.foodOffered.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the badge's space in the layout when it has no text, unlike the GONE
        // used for the other optional views.
        String badgeText = badgeText(listing);
        if (badgeText.isEmpty()) {
            viewHolder.badgeText.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.badgeText.setVisibility(View.VISIBLE);
            viewHolder.badgeText.setText(badgeText);
        }

        String[] images = listing.getImages();
        // Only the first image is shown, with the placeholder displayed while it loads, and fit
        // with centerCrop scaling it to fill the view. A listing with no images gets the
        // placeholder directly, which also replaces any photo left in a recycled row.
        if (images.length > 0) {
            Picasso.with(mActivity)
                    .load(images[0])
                    .tag(mImageTag)
                    .placeholder(R.drawable.home_placeholder)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.image);
        } else {
            viewHolder.image.setImageResource(R.drawable.home_placeholder);
        }

        // Order matters here: the feature flag wins, then an expired listing hides both controls,
        // and only after that does favorite membership pick which control shows.
        if (!FAVORITES_ENABLED) {
            viewHolder.unfavorite.setVisibility(View.GONE);
            viewHolder.favorite.setVisibility(View.GONE);
        }
        else if (listing.isExpired()) {
            viewHolder.unfavorite.setVisibility(View.GONE);
            viewHolder.favorite.setVisibility(View.GONE);
        }
        else if (isFavorite(listing.getId())) {
            viewHolder.unfavorite.setVisibility(View.VISIBLE);
            viewHolder.favorite.setVisibility(View.GONE);
        }
        else {
            viewHolder.favorite.setVisibility(View.VISIBLE);
            viewHolder.unfavorite.setVisibility(View.GONE);
        }

        // The position is stored in the tag and read back in the click handler, so a recycled row
        // reports its current position rather than the one it first showed.
        viewHolder.favorite.setTag(position);
        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (Integer) view.getTag();
                favorite(tag);
            }
        });

        viewHolder.unfavorite.setTag(position);
        viewHolder.unfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (Integer) view.getTag();
                unfavorite(tag);
            }
        });

    }


    /**
     * A non-null status becomes the badge, capitalized word by word, but any saved-search or
     * attending update overrides it. For example, the status "for sale" gives "For Sale", any
     * update gives the two-line update text, and neither gives "", which hides the badge.
     */
    private String badgeText(Listing listing) {
        String text = "";
        if (listing.getStatus() != null) {
            text = capitalizeWords(listing.getStatus());
        }

        if ((listing.getSavedSearchUpdate().length > 0) || (listing.getAttendingUpdate().length > 0)) {
            text = "Update!\nClick for details";
        }

        return text;
    }

    /**
     * Splitting on single spaces leaves empty tokens wherever spaces are doubled; these are
     * skipped and then rejoined, so the spacing is kept, and "open  house" becomes "Open  House".
     */
    private String capitalizeWords(String original) {
        String[] toks = original.split(" ");
        for(int i = 0; i < toks.length; i++) {
            if (toks[i].isEmpty()) {
                continue;
            }
            toks[i] = toks[i].substring(0, 1).toUpperCase() + toks[i].substring(1);
        }
        return TextUtils.join(" ", toks);
    }


    private class ViewHolder {
        ImageView image;
        CustomTextView address;
        CurrencyTextView price;
        CustomTextView baths;
        CustomTextView beds;
        TextView city;
        CustomTextView openDate;
        TextView badgeText;
        LinearLayout foodOffered;
        ImageView favorite;
        ImageView unfavorite;
    }

    /**
     * For example, 2 and 1 give "2 Full 1 Half".
     */
    private String bathsText(Integer baths, Integer halfBaths) {
        return baths + " Full " + halfBaths + " Half";
    }


    /**
     * Looks up the listing id, boxed to Integer, in the set fetched from Favorable on each call.
     */
    private boolean isFavorite(int id) {
        return mFavorable.getFavoriteIds().contains(id);
    }


    private void favorite(int listingIndex) {
        mFavorable.favorite(listingIndex);
    }

    private void unfavorite(int listingIndex) {
        mFavorable.unfavorite(listingIndex);
    }

    /**
     * Leaves the formatting of the start and end dates entirely to DateDecorator.
     */
    private String formatBrokersOpenDate(Date startDate, Date endDate) {
        return DateDecorator.getFormattedRange(startDate, endDate);
    }
}
