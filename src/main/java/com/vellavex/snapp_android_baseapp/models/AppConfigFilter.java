package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

/**
 * A filter whose value comes from the config file under the filter id. The user can't change it,
 * so there is nothing to save or reset.
 */
public class AppConfigFilter extends Filter {

    public AppConfigFilter(String identifier, String filterName) {
        super(identifier, filterName);
    }

    public String getValue() {
        return AppConfig.getInstance().getString(getId());
    }

    @Override
    public void save() {
    }

    @Override
    public void reset() {
    }
}
