/*
 * Keeps one chosen string, loaded from AppConfig under getId() when constructed and written back
 * only by save. setValue turns null into an empty string, and reset stores the empty string
 * immediately.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class SingleChoiceFilter extends Filter {
    private String value;

    public SingleChoiceFilter(String identifier, String filterName) {
        super(identifier, filterName);

        this.value = AppConfig.getInstance().getUserStringValue(getId());
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserStringValue(getId(), value);
    }

    @Override
    public void reset() {
        setValue("");
        save();
    }
}
