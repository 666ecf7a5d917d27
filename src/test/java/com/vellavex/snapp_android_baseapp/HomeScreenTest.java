/*
 * Launches the home screen in Robolectric and checks its grid of cells and its tab bar. The tests
 * cover a normal start, a start with every location provider disabled, and a tab bar that still
 * works after the activity is recreated.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends AppTest {

    @Test
    public void startShowsConfiguredGridCellsAndTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // getView with a null convertView builds a fresh cell, so the label of cell 0 can be read
        // without laying out the grid.
        assertEquals(8, grid.getAdapter().getCount());
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView1);
        assertEquals("Search", first.getText().toString());
        // View id 0 is the first tab, which carries the same label as the first cell.
        assertEquals("Search", ((TextView) activity.findViewById(0)).getText().toString());
    }

    @Test
    public void startsWithEveryLocationProviderOff() {
        App app = (App) RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is switched off before the App's onCreate runs again, so startup sees no
        // location source. The home screen must still show all 8 cells.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        app.onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(8, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void tabBarKeepsItsButtonsWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.recreate();
        // The bar that the system restores and the one the new screen adds show the same tabs.
        TabBarFragment newest = null;
        // Each TabBarFragment found must show "Contact" at id 2. The last one found is kept, and
        // its id 1 tab must open FavoriteListingsActivity.
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabBarFragment) {
                assertEquals("Contact", ((TextView) fragment.getView().findViewById(2)).getText().toString());
                newest = (TabBarFragment) fragment;
            }
        }
        newest.getView().findViewById(1).performClick();
        assertEquals(FavoriteListingsActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
