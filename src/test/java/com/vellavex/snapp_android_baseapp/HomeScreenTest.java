package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenTest extends AppTest {

    @Test
    public void startShowsConfiguredGridCellsAndTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getCount());
        TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView1);
        assertEquals("Search", first.getText().toString());
        assertEquals("Search", ((TextView) activity.findViewById(0)).getText().toString());
    }
}
