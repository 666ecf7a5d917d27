/*
 * Robolectric tests that drive the saved-searches and favorite-listings screens against the test
 * backend. Each test signs a user up through UserAuthTest, fills the backend through the app's own
 * services, opens a screen and checks both the list adapter and the backend's records. The paging
 * services are singletons, so a test sets the current page and sends two overlapping requests
 * before opening a screen, then reads pagesLeft to see that the second request moved nothing.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.ListingFavoriteService;
import com.vellavex.snapp_android_baseapp.services.RetrieveSavedSearchesService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

/** Saved searches (J14) and favorites (J15): the signed-in user's lists. */
public class SavedSearchesTest extends AppTest {

    /**
     * The intent names the app package and the class, so the activity is built with a component as
     * if launched normally; setup() runs it through creation and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent().setClassName("com.vellavex.snapp_android_baseapp", type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * The beds filter is set and saved first because fromCurrentFilters reads the saved filters,
     * and "4" names the search "4+ Beds". The size is taken before create so the wait can see one
     * more record; the reset keeps the filter from leaking into the next save or test.
     */
    private static void saveSearch(String email, String beds) {
        SingleChoiceFilter filter = FilterFactory.getBedsFilter();
        filter.setValue(beds);
        filter.save();
        int before = backend.savedSearches(email).size();
        SavedSearchService.fromCurrentFilters(beds + "+ Beds").create(DONE);
        await(() -> backend.savedSearches(email).size() == before + 1);
        filter.reset();
    }

    /**
     * Selecting the last position brings the final row into view, and idling the main looper for
     * 100 ms lets the list lay out and run its scroll handling, where the screens ask for the next
     * page.
     */
    private static void scrollToBottom(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * getChildAt counts only laid-out rows, so the adapter position is shifted by the first
     * visible one. The gesture runs at the row's vertical middle from 10 px inside the right edge
     * to 10 px from the left over 100 ms, a right-to-left drag across the whole width.
     */
    private static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void savedSearchesListPageOpenAndSwipeToDelete() {
        // Opened while signed out, the screen asks for sign-in for a result; the test signs up,
        // hands back RESULT_OK and waits for the empty view, since the new user has no saved
        // searches.
        SavedSearchesActivity activity = open(SavedSearchesActivity.class);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), signIn.getComponent().getClassName());
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        await(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // One "4+ Beds" search and twenty "1+ Beds" searches make 21, enough for a full first page
        // of 20 and one row on a second page.
        saveSearch(email, "4");
        for (int i = 0; i < 20; i++) {
            saveSearch(email, "1");
        }
        // A page asked for while the first one is on its way is dropped, and skips no page.
        boolean[] loaded = {false};
        // With 21 searches in pages of 20 there are two pages; the first request loads page one
        // and leaves exactly one.
        RetrieveSavedSearchesService.getInstance().setCurrentPage(1);
        RetrieveSavedSearchesService.getInstance().getSavedSearches(AppTest.<ArrayList<SavedSearch>>answered(loaded));
        RetrieveSavedSearchesService.getInstance().page(null);
        await(() -> loaded[0]);
        assertEquals(1, RetrieveSavedSearchesService.getInstance().pagesLeft());

        SavedSearchesActivity second = open(SavedSearchesActivity.class);
        await(() -> list(second).getAdapter().getCount() == 20);
        View first = list(second).getChildAt(0);
        assertEquals("4+ Beds", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The row's count matches the 10 listings that the search opened from this row returns
        // below.
        assertEquals("10", ((TextView) first.findViewById(R.id.totalItems)).getText().toString());
        scrollToBottom(list(second));
        await(() -> list(second).getAdapter().getCount() == 21);

        // Back at the top, so child 0 is the "4+ Beds" row again after the earlier scroll to the
        // bottom.
        list(second).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list(second).performItemClick(list(second).getChildAt(0), 0, 0);
        Intent search = shadowOf(second).getNextStartedActivity();
        SavedSearch saved = search.getParcelableExtra("savedSearch");
        assertEquals("4+ Beds", saved.getName());

        // The saved search's filters come back and its id goes with the search.
        SearchListingsActivity listings = Robolectric.buildActivity(SearchListingsActivity.class, search).setup().get();
        await(() -> list(listings).getAdapter().getCount() == 10);
        // Opening the saved search restores the beds filter's value "4", and each of the 10
        // listings meets it.
        assertEquals("4", FilterFactory.getBedsFilter().getValue());
        for (int i = 0; i < 10; i++) {
            assertTrue(((Listing) list(listings).getAdapter().getItem(i)).getBeds() >= 4);
        }

        // The swipe shows the row's second child, the container holding the delete button; one
        // delete leaves 20 on the backend and 20 rows.
        swipeLeft(list(second), 0);
        ViewGroup row = (ViewGroup) list(second).getChildAt(0);
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
        await(() -> backend.savedSearches(email).size() == 20 && list(second).getAdapter().getCount() == 20);

        // Opened again after paging, the screen starts from the first page.
        SavedSearchesActivity third = open(SavedSearchesActivity.class);
        await(() -> list(third).getAdapter().getCount() == 20);
    }

    @Test
    public void cancelledSignInClosesSavedSearches() {
        SavedSearchesActivity activity = open(SavedSearchesActivity.class);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled sign-in with no result data makes the screen finish itself.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favoritesListPagesUnfavoritesAndOpensDetails() {
        // Signed up before opening, so the screen loads at once and shows its no-favorites view.
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        FavoriteListingsActivity empty = open(FavoriteListingsActivity.class);
        await(() -> empty.findViewById(R.id.noFavorites).getVisibility() == View.VISIBLE);

        // 22 favorites give a first page of 20 and a second page of 2; the wait covers both the
        // backend and the service's cached ids so rows show the right favorite state.
        for (int id = 1; id <= 22; id++) {
            FavoriteService.getInstance().favorite(id, DONE);
        }
        await(() -> backend.favoriteIds(email).size() == 22 && FavoriteService.getInstance().getCachedFavoriteIds().size() == 22);
        boolean[] loaded = {false};
        ListingFavoriteService.getInstance().setCurrentPage(1);
        ListingFavoriteService.getInstance().getListings(AppTest.<ArrayList<Listing>>answered(loaded));
        ListingFavoriteService.getInstance().page(null);
        await(() -> loaded[0]);
        assertEquals(1, ListingFavoriteService.getInstance().pagesLeft());

        FavoriteListingsActivity activity = open(FavoriteListingsActivity.class);
        await(() -> list(activity).getAdapter().getCount() == 20);
        scrollToBottom(list(activity));
        await(() -> list(activity).getAdapter().getCount() == 22);
        // After the last page a second scroll to the bottom loads nothing, so the count stays 22.
        scrollToBottom(list(activity));
        assertEquals(22, list(activity).getAdapter().getCount());
        FavoriteListingsActivity again = open(FavoriteListingsActivity.class);
        await(() -> list(again).getAdapter().getCount() == 20);

        // Unfavoriting the first row removes listing 1 on the backend and swaps its button back to
        // favorite; the row click then carries that same listing in the "listing" extra.
        list(activity).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = list(activity).getChildAt(0);
        first.findViewById(R.id.unfavorite).performClick();
        await(() -> !backend.favoriteIds(email).contains(1));
        await(() -> list(activity).getChildAt(0).findViewById(R.id.favorite).getVisibility() == View.VISIBLE);

        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, ((Listing) details.getParcelableExtra("listing")).getId());
        assertTrue(UserService.getInstance().isSignedIn());
    }
}
