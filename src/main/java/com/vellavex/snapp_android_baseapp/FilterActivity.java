/*
 * Shows the property type, price, beds, baths and status filters as list rows, each paired with
 * the dialog that edits it, under a bottom bar whose three buttons reset, apply or save the
 * search. The filter decorators come from FilterDecoratorFactory as field initializers, and the
 * dialogs and rows are built around them in onCreate. Reset and apply both finish with RESULT_OK
 * and an empty intent, so the caller learns only that the filters may have changed. Saving needs a
 * signed-in user: without one, the sign-in screen is started, and a RESULT_OK from it re-enters
 * saveSearch through onActivityResult.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.vellavex.snapp_android_baseapp.dialogs.CheckboxDialog;
import com.vellavex.snapp_android_baseapp.dialogs.PriceDialog;
import com.vellavex.snapp_android_baseapp.dialogs.RadioButtonDialog;
import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FilterDisplayService;
import com.vellavex.snapp_android_baseapp.services.SavedSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FilterActivity extends BaseFragmentActivity implements TabBarFragment.OnBottomBarInteractionListener {

    /**
     * Request code for the sign-in screen; onActivityResult matches on it to resume saving once
     * the user is signed in.
     */
    private static final int USER_AUTH_REQUEST = 1;
    ListView listView;
    FilterViewAdapter dataAdapter;

    /**
     * One entry per list row, in display order; resetFilter walks this array, so a filter left out
     * of it is not reset by the Reset button.
     */
    FilterViewAdapter.FilterAdapter[] filterAdapters;

    /**
     * Field initializers run before onCreate, so the dialogs built there can already read these
     * decorators' filters.
     */
    private FilterDecorator decoratedPriceFilter        = FilterDecoratorFactory.getDecoratedPriceFilter();
    private FilterDecorator decoratedPropertyTypeFilter = FilterDecoratorFactory.getDecoratedPropertyTypeFilter();
    private FilterDecorator decoratedStatusFilter       = FilterDecoratorFactory.getDecoratedStatusFilter();
    private FilterDecorator decoratedBathsFilter        = FilterDecoratorFactory.getDecoratedBathsFilter();
    private FilterDecorator decoratedBedsFilter         = FilterDecoratorFactory.getDecoratedBedsFilter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewed("Filter");

        setColoredTitle("Filter");
        setContentView(R.layout.activity_filter_view);

        listView = (ListView) findViewById(R.id.listView);

        // Each dialog takes the filter cast to the type it edits; a factory returning another
        // filter type makes the cast throw ClassCastException here in onCreate.
        CheckboxDialog checkboxDialog = CheckboxDialog.newInstance(
            (MultipleChoiceFilter) decoratedPropertyTypeFilter.getFilter(),
            new String[] { "Single-Family Home", "Condominium",
                           "Townhouse", "Duplex", "Farm", "Other" }
        );

        PriceDialog priceDialog = PriceDialog.newInstance(
            (MinMaxFilter) decoratedPriceFilter.getFilter()
        );

        // The two arrays pair by index, label then stored value: "Any" stores an empty string and
        // "3+" stores "3".
        RadioButtonDialog bedDialog = RadioButtonDialog.newInstance(
            (SingleChoiceFilter) decoratedBedsFilter.getFilter(),
            new String[] { "Any", "1+", "2+", "3+", "4+", "5+", "6+" },
            new String[] { "",    "1",  "2",  "3",  "4",  "5",  "6"  }
        );

        RadioButtonDialog bathDialog = RadioButtonDialog.newInstance(
            (SingleChoiceFilter) decoratedBathsFilter.getFilter(),
            new String[] { "Any", "1+", "2+", "3+", "4+", "5+", "6+" },
            new String[] { "",    "1",  "2",  "3",  "4",  "5",  "6"  }
        );

        // The stored values repeat the labels, except "Any", which stores an empty string, as in
        // the beds and baths dialogs.
        RadioButtonDialog statusDialog = RadioButtonDialog.newInstance(
            (SingleChoiceFilter) decoratedStatusFilter.getFilter(),
            new String[] { "Any",  "Active",    "Coming Soon" },
            new String[] { "", "Active", "Coming Soon" }
        );

        filterAdapters = new FilterViewAdapter.FilterAdapter[] {
            new FilterViewAdapter.FilterAdapter(decoratedPropertyTypeFilter, checkboxDialog),
            new FilterViewAdapter.FilterAdapter(decoratedPriceFilter,        priceDialog),
            new FilterViewAdapter.FilterAdapter(decoratedBedsFilter,         bedDialog),
            new FilterViewAdapter.FilterAdapter(decoratedBathsFilter,        bathDialog),
            new FilterViewAdapter.FilterAdapter(decoratedStatusFilter,       statusDialog)
        };

        dataAdapter = new FilterViewAdapter(this, filterAdapters);
        listView.setAdapter(dataAdapter);

        // The label positions 0, 1 and 2 are the positions onButtonClick switches on, so
        // reordering the labels means changing that switch too.
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new
            String[] { "Reset", "Apply", "Save" }, null);

        tabBarFragment.setListener(this);

        addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");
    }

    /**
     * Hands back RESULT_OK with an empty intent; the slide-down transition is set right after
     * finish so this screen leaves downward.
     */
    public void applyFilter() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    /**
     * Resets the filter behind each list row, then saves each default filter from FilterFactory,
     * and ends the screen the same way applyFilter does.
     */
    public void resetFilter() {
        for (FilterViewAdapter.FilterAdapter adapter : filterAdapters) {
            adapter.getFilterWrapper().getFilter().reset();
        }

        // These default filters are new objects from the factory, separate from the decorators
        // reset above, and each one is saved in turn.
        Filter[] filters = FilterFactory.defaultFilters();

        for (Filter filter : filters) {
            filter.save();
        }

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    /**
     * Re-entered twice: from onActivityResult after a successful sign-in, and from the Save button
     * when the name is blank, which builds a fresh dialog.
     */
    private void saveSearch() {
        UserService loginService = UserService.getInstance();

        if (!loginService.isSignedIn()) {
            Intent intent = new Intent(this, UserAuthActivity.class);
            startActivityForResult(intent, USER_AUTH_REQUEST);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Name Your Search");

            final EditText input;
            // The text built from the current filters serves both as the name prefilled in the
            // dialog and as the starting name of the saved search.
            final String defaultName = FilterDisplayService
                .getDisplayValueFromCurrentFilters();

            final SavedSearchService savedSearchService =
                SavedSearchService.fromCurrentFilters(defaultName);

            // When verifySettings fails, only a toast is shown and no dialog is built.
            if (!savedSearchService.verifySettings()) {
                Toast.makeText(this, "Please apply some filters " +
                    "before saving.", Toast.LENGTH_LONG).show();
            } else {
                input = new EditText(this);
                input.setText(defaultName);
                // Places the cursor after the prefilled name, so typing appends to it.
                input.setSelection(input.getText().length());

                builder.setView(input);

                builder.setPositiveButton("Save", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        // The Save button has already dismissed this dialog, so a blank name shows
                        // a toast and calls saveSearch again for a new dialog prefilled with the
                        // default name.
                        if (input.getText().toString().isEmpty()) {
                            Toast.makeText(FilterActivity.this,
                                "Name can't be blank.", Toast.LENGTH_LONG).show();
                            saveSearch();
                            return;
                        }

                        savedSearchService.setName(input.getText().toString());

                        // The typed name replaces the default before create is called; success
                        // shows a short toast, and failure shows showErrorDialog with all three
                        // arguments null.
                        savedSearchService.create(new Callback<Response>() {
                            @Override
                            public void success(Response response,
                                                Response response2) {
                                Toast.makeText(FilterActivity.this, "Saved!",
                                    Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                showErrorDialog(null, null, null);
                            }
                        });
                    }
                });

                builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Only the sign-in request is handled, and only on RESULT_OK, which makes saveSearch start
     * over with the user now signed in; other results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case(USER_AUTH_REQUEST):
                if (resultCode == RESULT_OK) {
                    saveSearch();
                }
        }
    }

    @Override
    public void onButtonClick(int position) {
        // Positions follow the bar labels: 0 Reset, 1 Apply, 2 Save; any other position does
        // nothing.
        switch(position) {
            case(0): resetFilter(); break;
            case(1): applyFilter(); break;
            case(2): saveSearch(); break;
        }
    }
}
