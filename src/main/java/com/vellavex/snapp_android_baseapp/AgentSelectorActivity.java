package com.vellavex.snapp_android_baseapp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists the agents configured for this view id. Tapping one runs the row's custom action (such as
 * setPreferredAgent:) with the row's image name and cell data.
 */
public class AgentSelectorActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenViewed();
        setContentView(R.layout.fragment_list_view);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ListViewAdapter(this, getViewId(), savedInstanceState));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListViewAdapter.Holder holder = (ListViewAdapter.Holder) view.getTag();
                int[] cell = ListViewAdapter.rowAndSection(getViewId(), position);
                String action = AppConfig.getInstance().customActionForFragment(getViewId(), cell[0], cell[1]);
                CustomActions.getInstance().invokeMethodFromString(action, AgentSelectorActivity.this, holder.imageName, holder.cellData);
            }
        });
    }
}
