/*
 * Reads its value from the user booleans when it is constructed and writes it back on save. reset
 * sets it to false and saves at once, so the stored value is cleared too.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

/**
 * An on/off filter persisted as a user boolean under the filter id.
 */
public class BooleanFilter extends Filter {
    private boolean value;

    public BooleanFilter(String identifier, String filterName) {
        super(identifier, filterName);

        this.value = AppConfig.getInstance().getUserBool(getId());
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserBool(getId(), value);
    }

    @Override
    public void reset() {
        value = false;
        save();
    }
}
