/*
 * Robolectric tests of the listing search screen against the test backend: first results, row
 * formatting, text search and its clear button, the filter summary, paging on scroll, how a text
 * search and the map location replace each other, sign-in before favoriting, recreation and the
 * bottom bar. ListingSearchService is a singleton, so tests set its map location or read its
 * paging state around the screen. The helpers open, list, row and resultDialog are
 * package-visible; SearchMapTest reuses resultDialog.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService.LocationSetting;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchListTest extends AppTest {

    /**
     * Every test opens the screen with the "viewId" extra of "search" and the app's own component
     * name.
     */
    static SearchListingsActivity open() {
        Intent intent = new Intent().putExtra("viewId", "search");
        return Robolectric.buildActivity(SearchListingsActivity.class, intent.setClassName("com.vellavex.snapp_android_baseapp", SearchListingsActivity.class.getName())).setup().get();
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Reads the listing from the adapter, not the view, so it works for positions that are not
     * laid out.
     */
    static Listing row(Activity activity, int position) {
        return (Listing) list(activity).getAdapter().getItem(position);
    }

    /**
     * The search runs on the keyboard's search action, so the text is set first and then the
     * IME_ACTION_SEARCH action is fired on the box.
     */
    private static void searchFor(Activity activity, String text) {
        EditText box = (EditText) activity.findViewById(R.id.textSearch);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The latest dialog other than the progress one. */
    static AlertDialog resultDialog() {
        // ProgressDialog extends AlertDialog, so the latest alert may be the loading spinner; that
        // case returns null, letting callers wait for a real message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    @Test
    public void listShowsResultsSearchesClearsAndOpensDetails() {
        SearchListingsActivity activity = open();
        // The first page holds 20 listings with no filters; the second row checks the badge, bath
        // text and price formatting with thousands separators.
        await(() -> list(activity).getAdapter().getCount() == 20);
        assertEquals("No Filters Set", ((TextView) activity.findViewById(R.id.filterSettings)).getText().toString());
        View first = list(activity).getChildAt(0);
        assertEquals(row(activity, 0).getAddress(), ((TextView) first.findViewById(R.id.address)).getText().toString());
        View second = list(activity).getChildAt(1);
        assertEquals("Coming Soon", ((TextView) second.findViewById(R.id.badgeText)).getText().toString());
        assertEquals("3 Full 0 Half", ((TextView) second.findViewById(R.id.baths)).getText().toString());
        assertEquals("$2,400,000", ((TextView) second.findViewById(R.id.price)).getText().toString());

        searchFor(activity, "Denver, CO");
        // The data holds 9 listings in Denver, each one returned by the text search.
        await(() -> list(activity).getAdapter().getCount() == 9);
        for (int i = 0; i < 9; i++) {
            assertEquals("Denver", row(activity, i).getCity());
        }

        activity.findViewById(R.id.clearTextSearchButton).performClick();
        await(() -> list(activity).getAdapter().getCount() == 20);
        // The same search once more, after clearing, searches again.
        searchFor(activity, "Denver, CO");
        await(() -> list(activity).getAdapter().getCount() == 9);
        activity.findViewById(R.id.clearTextSearchButton).performClick();
        await(() -> list(activity).getAdapter().getCount() == 20);

        // Clicking position 1 opens the details screen with that row's listing as the "listing"
        // extra.
        list(activity).performItemClick(list(activity).getChildAt(1), 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(row(activity, 1).getId(), ((Listing) details.getParcelableExtra("listing")).getId());
    }

    @Test
    public void emptySearchFallsBackToTheAgentLocationThenSaysNoResults() {
        // The saved beds filter makes the summary read "3+ Beds".
        SingleChoiceFilter beds = FilterFactory.getBedsFilter();
        beds.setValue("3");
        beds.save();
        // A map location far from every listing finds nothing; the search without it does.
        ListingSearchService.getInstance().setMapLocation(new LocationSetting(10.0, 10.0, 5.0));
        SearchListingsActivity activity = open();
        // Listings still come back and no dialog shows, because the search falls back when the
        // far-off map location finds nothing.
        await(() -> list(activity).getAdapter().getCount() > 0);
        assertNull(resultDialog());
        assertEquals("3+ Beds", ((TextView) activity.findViewById(R.id.filterSettings)).getText().toString());

        // "Atlantis" matches nothing even without a location, so the no-results dialog appears and
        // the list is emptied.
        searchFor(activity, "Atlantis");
        await(() -> resultDialog() != null);
        assertEquals("No results match your current filter criteria or location.", shadowOf(resultDialog()).getMessage().toString());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void scrollingToTheBottomAppendsTheNextPage() {
        // 25 listings in pages of 20: selecting row 19 loads the last 5 and leaves no pages, and
        // selecting row 24 then loads nothing and leaves the current page at 2.
        SearchListingsActivity activity = open();
        await(() -> list(activity).getAdapter().getCount() == 20);
        list(activity).setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> list(activity).getAdapter().getCount() == 25);
        assertEquals(0, ListingSearchService.getInstance().pagesLeft());
        list(activity).setSelection(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(25, list(activity).getAdapter().getCount());
        assertEquals(2, ListingSearchService.getInstance().getCurrentPage());

        // A new search starts again from the first page.
        searchFor(activity, "Denver, CO");
        await(() -> list(activity).getAdapter().getCount() == 9);

        // A page asked for while a search is on its way is dropped, and skips no page.
        activity.findViewById(R.id.clearTextSearchButton).performClick();
        ListingSearchService.getInstance().pageSearch(null);
        await(() -> list(activity).getAdapter().getCount() == 20);
        list(activity).setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> list(activity).getAdapter().getCount() == 25);
    }

    @Test
    public void textSearchDropsTheLocationAndClearingOrFilteringBringsItBack() {
        ListingSearchService service = ListingSearchService.getInstance();
        // Set before opening, the Denver location yields the 9 Denver listings and becomes the
        // query location.
        service.setMapLocation(new LocationSetting(39.7392, -104.9903, 5.0));
        SearchListingsActivity activity = open();
        await(() -> list(activity).getAdapter().getCount() == 9);
        assertEquals(39.7392, service.getQueryLocation().getLat(), 0);

        // A text search drops the location, so its latitude becomes null while the 9 Austin rows
        // show.
        searchFor(activity, "Austin, TX");
        await(() -> list(activity).getAdapter().getCount() == 9 && row(activity, 0).getCity().equals("Austin"));
        assertNull(service.getQueryLocation().getLat());

        // Clearing the text brings the Denver location back, and with it the Denver rows.
        activity.findViewById(R.id.clearTextSearchButton).performClick();
        await(() -> list(activity).getAdapter().getCount() == 9 && row(activity, 0).getCity().equals("Denver"));

        // View id 1 opens the filters for a result; a Portland search (7 listings) runs while they
        // are open, and the returned OK re-runs the search still without a location.
        activity.findViewById(1).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivityForResult().intent;
        searchFor(activity, "Portland, OR");
        await(() -> list(activity).getAdapter().getCount() == 7);
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent());
        await(() -> list(activity).getAdapter().getCount() == 7);
        assertNull(service.getQueryLocation().getLat());
    }

    @Test
    public void favoriteWhenSignedOutSignsInFirstThenFavorites() {
        SearchListingsActivity activity = open();
        await(() -> list(activity).getAdapter().getCount() == 20);
        View first = list(activity).getChildAt(0);
        int id = row(activity, 0).getId();
        assertEquals(View.VISIBLE, first.findViewById(R.id.favorite).getVisibility());

        // Favoriting while signed out opens sign-in for a result; after sign-up and RESULT_OK the
        // favorite is sent for that row's listing and the row shows the unfavorite button.
        first.findViewById(R.id.favorite).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), signIn.getComponent().getClassName());

        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        await(() -> backend.favoriteIds(email).contains(id));
        await(() -> list(activity).getChildAt(0).findViewById(R.id.unfavorite).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listIsShownAgainWhenTheScreenIsRecreated() {
        ActivityController<SearchListingsActivity> controller = Robolectric.buildActivity(SearchListingsActivity.class,
                new Intent().putExtra("viewId", "search").setClassName("com.vellavex.snapp_android_baseapp", SearchListingsActivity.class.getName())).setup();
        await(() -> list(controller.get()).getAdapter().getCount() == 20);
        // recreate() destroys and rebuilds the activity, and the new instance must load its 20
        // rows again.
        controller.recreate();
        await(() -> list(controller.get()).getAdapter().getCount() == 20);
    }

    @Test
    public void bottomBarOpensTheMapAndTheFilters() {
        SearchListingsActivity activity = open();
        await(() -> list(activity).getAdapter().getCount() == 20);
        // In the bottom bar view id 1 starts FilterActivity and view id 0 adds the map fragment;
        // idling the looper lets the fragment transaction run before it is looked up by tag.
        activity.findViewById(1).performClick();
        assertEquals(FilterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("mapSearchFragment") instanceof SearchListingsMapFragment);
    }
}
