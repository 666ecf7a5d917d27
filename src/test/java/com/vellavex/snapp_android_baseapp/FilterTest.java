/*
 * Drives the filter screen in Robolectric, through its list rows, choice dialogs and the reset,
 * save-search and done buttons, and checks what lands in the saved filters and on the backend. The
 * private helpers scroll a row into view, read its value text and answer its dialog; each step
 * idles the main looper so that clicks, dialogs and list updates take effect before the next
 * assertion. Filters are read and written through FilterFactory, and saved searches go through
 * SavedSearchService. Backend calls run off the test thread, so the tests wait with await for
 * their effects.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SavedSearch;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.RetrieveSavedSearchesService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterTest extends AppTest {

    /**
     * Runs the activity through setup, so its list and buttons are laid out before any row is
     * read.
     */
    private static FilterActivity open() {
        return Robolectric.buildActivity(FilterActivity.class).setup().get();
    }

    /** The row, scrolled into view. */
    private static View rowView(FilterActivity activity, int row) {
        // The ListView holds child views only for visible rows, so a row is first selected to
        // scroll it on screen. The short idle lets layout run, and the child index is then the row
        // minus the first visible position. For example, with row 4 and first visible position 2,
        // child 2 is returned.
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /**
     * Returns the row's detail text, the value the row shows for its filter, such as "Any" or
     * "3+".
     */
    private static String value(FilterActivity activity, int row) {
        return ((TextView) rowView(activity, row).findViewById(R.id.detailTextView)).getText().toString();
    }

    /** Taps a filter row and answers its dialog: picks the items, then Apply. */
    private static void choose(FilterActivity activity, int row, int... items) {
        // Idling after the click lets the dialog show before it is fetched as the latest alert
        // dialog. Items are clicked by index in the order given. With no items, Apply simply
        // stores the dialog's current state. The last idle lets the applied choice reach the list
        // row.
        rowView(activity, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int item : items) {
            shadowOf(dialog).clickOnItem(item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up again each time, so the test works on whichever dialog is showing at that moment.
     */
    private static AlertDialog nameDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogsSetFiltersThenSaveSearchSignsInNamesAndSaves() {
        FilterActivity activity = open();
        // Row 2 is the beds filter, which shows "Any" while unset.
        assertEquals("Any", value(activity, 2));

        // View id 2 is the save-search button. When signed out it first starts UserAuthActivity
        // for a result. Handing back RESULT_OK resumes the save, which is refused with a toast
        // while no filter is applied.
        activity.findViewById(2).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), signIn.getComponent().getClassName());
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        assertEquals("Please apply some filters before saving.", ShadowToast.getTextOfLatestToast());

        // In these rows, beds item 3 shows "3+" and stores "3". The default name built below lists
        // status first, then property type, then beds, which is not the order of the rows.
        choose(activity, 0, 1);
        assertEquals("Condominium", value(activity, 0));
        choose(activity, 2, 3);
        assertEquals("3+", value(activity, 2));
        choose(activity, 4, 1);
        assertEquals("Active", value(activity, 4));

        activity.findViewById(2).performClick();
        EditText name = (EditText) shadowOf(nameDialog()).getView();
        assertEquals("Active Status, Condominium, 3+ Beds", name.getText().toString());
        // A blank name is refused with a toast, and the test goes on to type a name in the dialog
        // that is then showing.
        name.setText("");
        nameDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Name can't be blank.", ShadowToast.getTextOfLatestToast());
        name = (EditText) shadowOf(nameDialog()).getView();
        name.setText("Condos");
        nameDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save reaches the backend asynchronously. The saved settings keep the beds minimum as
        // "3", and the query carries it as "bedrooms>=3".
        await(() -> backend.savedSearches(email).size() == 1);
        JsonObject saved = backend.savedSearches(email).get(0);
        assertEquals("Condos", saved.get("name").getAsString());
        assertEquals("3", saved.getAsJsonObject("settings").get("minBeds").getAsString());
        assertEquals("Condominium", saved.getAsJsonObject("settings").get("propertyType").getAsString());
        assertTrue(saved.get("query").getAsString().contains("bedrooms>=3"));

        // View id 1 closes the screen with RESULT_OK.
        activity.findViewById(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void dialogOpenWhenTheScreenIsRecreatedClosesAndTheRowOpensANewOne() {
        // Opens the price dialog (row 1, fragment tag "Price") and then recreates the activity.
        // After recreation no fragment with that tag remains, and the beds row still opens and
        // applies a new dialog.
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class).setup();
        rowView(controller.get(), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("Price") == null);

        choose(controller.get(), 2, 4);
        assertEquals("4+", value(controller.get(), 2));
        // Beds item 4 is stored as the plain value "4" and shown as "4+".
        assertEquals("4", FilterFactory.getBedsFilter().getValue());
    }

    @Test
    public void resetClearsEveryShownFilter() {
        // A saved beds value of "2" is shown as "2+". View id 0 resets the filters and finishes
        // with RESULT_OK, which leaves beds empty.
        SingleChoiceFilter beds = FilterFactory.getBedsFilter();
        beds.setValue("2");
        beds.save();
        FilterActivity activity = open();
        assertEquals("2+", value(activity, 2));
        activity.findViewById(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", FilterFactory.getBedsFilter().getValue());
    }

    @Test
    public void priceDialogStoresItsEndsAsNoLimit() {
        // A price saved at 25,000 to 11,000,000, applied unchanged through the dialog, comes back
        // as 0 and 0, so both ends of the range are stored as no limit. An inner range such as
        // 100,000 to 600,000 is shown formatted and kept as it is.
        MinMaxFilter price = FilterFactory.getPriceFilter();
        price.setMin(25000);
        price.setMax(11000000);
        price.save();
        FilterActivity activity = open();
        choose(activity, 1);
        assertEquals(0, (int) FilterFactory.getPriceFilter().getMin());
        assertEquals(0, (int) FilterFactory.getPriceFilter().getMax());

        price.setMin(100000);
        price.setMax(600000);
        price.save();
        activity = open();
        assertEquals("$100,000 - $600,000", value(activity, 1));
        choose(activity, 1);
        assertEquals(100000, (int) FilterFactory.getPriceFilter().getMin());
        assertEquals(600000, (int) FilterFactory.getPriceFilter().getMax());
    }

    @Test
    public void savedSettingsGoThroughTheBackendAndReadBackIntoTheFilters() {
        // Saving needs a signed-in user, so one is signed up before the filters are set.
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        MinMaxFilter price = FilterFactory.getPriceFilter();
        price.setMin(250000);
        price.save();
        SingleChoiceFilter baths = FilterFactory.getBathsFilter();
        baths.setValue("2");
        baths.save();
        SingleChoiceFilter text = FilterFactory.getTextSearchFilter();
        text.setValue("Austin, TX");
        text.save();
        MultipleChoiceFilter types = FilterFactory.getPropertyTypeFilter();
        types.setValues(Arrays.asList("Condominium", "Farm"));
        types.save();

        // verifySettings passes because filters are set, and verifyName fails on an empty name
        // before create is called with a real one.
        SavedSearchService written = SavedSearchService.fromCurrentFilters("Mine");
        assertTrue(written.verifySettings());
        written.setName("");
        assertFalse(written.verifyName());
        written.setName("Mine");
        written.create(DONE);
        await(() -> backend.savedSearches(email).size() == 1);
        // The backend receives the minimum price as formatted text, "$250,000", not as the number.
        assertEquals("$250,000", backend.savedSearches(email).get(0).getAsJsonObject("settings").get("minPrice").getAsString());

        final List<SavedSearch> saved = new ArrayList<>();
        // A failed fetch throws an AssertionError from the callback instead of leaving the list
        // empty.
        RetrieveSavedSearchesService.getInstance().getSavedSearches(new Callback<ArrayList<SavedSearch>>() {
            @Override
            public void success(ArrayList<SavedSearch> savedSearches, Response response) {
                saved.addAll(savedSearches);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        await(() -> saved.size() == 1);
        // Every decorated filter is reset first, so the values checked below can only come from
        // the fetched search.
        for (FilterDecorator decorator : FilterDecoratorFactory.getDecoratedFilters()) {
            decorator.getFilter().reset();
        }
        // saveFilters writes the saved settings back into the filters. Price max and beds were
        // never set, so they read back as 0 and "".
        new SavedSearchService(saved.get(0)).saveFilters();

        assertEquals(250000, (int) FilterFactory.getPriceFilter().getMin());
        assertEquals(0, (int) FilterFactory.getPriceFilter().getMax());
        assertEquals(new HashSet<>(Arrays.asList("Condominium", "Farm")), FilterFactory.getPropertyTypeFilter().getValues());
        assertEquals("2", FilterFactory.getBathsFilter().getValue());
        assertEquals("", FilterFactory.getBedsFilter().getValue());
        assertEquals("Austin, TX", FilterFactory.getTextSearchFilter().getValue());
    }
}
