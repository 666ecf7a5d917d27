package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter whose values come from the config file under the filter id, as a comma-separated list.
 * The user can't change them, so there is nothing to save or reset.
 */
public class MultipleValAppConfigFilter extends Filter {

    public MultipleValAppConfigFilter(String identifier, String filterName) {
        super(identifier, filterName);
    }

    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        for (String value : AppConfig.getInstance().getString(getId()).split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    @Override
    public void save() {
    }

    @Override
    public void reset() {
    }
}
