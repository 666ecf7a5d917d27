package com.vellavex.snapp_android_baseapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.vellavex.snapp_android_baseapp.android_services.RegistrationIntentService;

public class MainActivity extends BaseFragmentActivity implements TabBarFragment.OnBottomBarInteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendScreenViewed("Home");
        // registration intent for notifications
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Started before the layout is set, so notification registration does not wait on the UI.
        startService(intent);

        // Set up before setContentView, ahead of any fragment being added.
        CustomActions.initInstance(this);
        setContentView(R.layout.activity_main);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        //Add top container fragment with top view id from config
        addFragment(0);
        //Add bottom bar fragment
        int numberOfBottomButtons = AppConfig.getInstance().getInt("tabBarNumberOfTabs")-1; //-1 because top container also on tab bar
        // Tab 0 fills the container, so a config of 4 tabs gives 3 buttons titled by tabBarTitle1
        // to tabBarTitle3. The config value must be at least 1, or the array size is negative.
        String[] buttonNames= new String[numberOfBottomButtons];
        for(int i=0;i<numberOfBottomButtons;i++){
            buttonNames[i] = AppConfig.getInstance().getString("tabBarTitle"+(i+1)); //+1 because starting from second tab
        }
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(buttonNames,null);
        tabBarFragment.setListener(this);
        addFragment(R.id.buttonBar,tabBarFragment, "bottomBar");
    }

    /**
     * Adds fragment into container depending on view with viewNumber
     * @param viewNumber index of the tab in the config
     */
    private void addFragment(int viewNumber){
        // Keys are suffixed with the tab index, e.g. "tabBarViewId0" and "tabBarVCType0" for the
        // top container.
        String viewId = AppConfig.getInstance().getString("tabBarViewId"+viewNumber);
        String fragmentName = AppConfig.getInstance().getString("tabBarVCType"+viewNumber);
        Fragment fragment = getFragmentInstance(fragmentName, viewId);

        addFragment(R.id.container, fragment, viewId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled.
        return true;
    }

    /**
     * Callback when bottom bar button is clicked
     * @param position is button number starting from zero
     */
    @Override
    public void onButtonClick(int position) {
        //from second tab
        String viewId = AppConfig.getInstance().getString("tabBarViewId"+(position+1));
        String activityName = AppConfig.getInstance().getString("tabBarVCType"+(position+1));
        // Button position 0 maps to config index 1, e.g. position 2 reads "tabBarVCType3".
        Intent intent = new Intent(this,getActivityClass(activityName));
        intent.putExtra("viewId",viewId);

        startActivity(intent);
    }

}
