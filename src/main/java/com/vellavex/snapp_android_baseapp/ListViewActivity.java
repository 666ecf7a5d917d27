/*
 * Hosts the list screen laid out in activity_list_view and acts on taps passed up from the list
 * fragment. A tapped list position is turned into a row and section by
 * ListViewAdapter.rowAndSection, and that cell's config keys choose what opens next: a web view or
 * another list view, started with the cell's segue view id, or else a custom action. Only two
 * controller type names map to activities here.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

public class ListViewActivity extends BaseFragmentActivity implements ListViewFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_view);

        sendScreenViewed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_view, menu);
        return true;
    }

    @Override
    public void onFragmentInteraction(int position) {

        Class klass = null;
        // For example, with 3 rows in section 0, position 4 becomes row 1 of section 1, so the
        // keys read as viewId + "_cellSegueViewId1_1"; the parameter is overwritten with the row.
        int[] cell = ListViewAdapter.rowAndSection(this.getViewId(), position);
        position = cell[0];
        int viewSection = cell[1];
        String segueViewId = AppConfig.getInstance().getString(this.getViewId() + "_cellSegueViewId" + position + "_" + viewSection);
        String segueControllerType = AppConfig.getInstance().getString(this.getViewId() + "_cellSegueVCType" + position + "_" + viewSection);
        String customAction = AppConfig.getInstance().customActionForFragment(this.getViewId(), position, viewSection);

        // Any other type name leaves klass null, and the cell falls through to its custom action,
        // if it has one.
        if (segueControllerType.equals("SABaseWebViewController")) {
            klass = WebViewActivity.class;
        } else if (segueControllerType.equals("SABaseTableViewController")) {
            klass = ListViewActivity.class;
        }

        if (klass != null) {
            Intent intent = new Intent(this, klass);
            intent.putExtra("viewId", segueViewId);
            startActivity(intent);
        } else if (!customAction.isEmpty()) {
            CustomActions.getInstance().invokeMethodFromString(customAction);
        }
    }

    /**
     * Defers to the superclass and adds no menu items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
