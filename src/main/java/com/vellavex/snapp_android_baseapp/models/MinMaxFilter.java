/*
 * Keeps a numeric range whose two bounds are stored as AppConfig user int values under getId()
 * prefixed with min or max; an id of price, for example, uses the keys minprice and maxprice. The
 * constructor loads both bounds, the setters change them only in memory, and save writes them
 * back. Null passed to a setter becomes 0, and reset zeroes both bounds and saves at once.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class MinMaxFilter extends Filter {
    private Integer min;
    private Integer max;

    private static String minPrefix = "min";
    private static String maxPrefix = "max";

    public MinMaxFilter(String identifier, String filterName) {
        super(identifier, filterName);

        this.min = AppConfig.getInstance().getUserIntValue(minPrefix + getId());
        this.max = AppConfig.getInstance().getUserIntValue(maxPrefix + getId());
    }

    public void setMin(Integer min) {
        this.min = min == null ? 0 : min;
    }

    public Integer getMin() {
        return min;
    }

    public void setMax(Integer max) {
        this.max = max == null ? 0 : max;
    }

    public Integer getMax() {
        return max;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserIntValue(minPrefix + getId(), min);
        AppConfig.getInstance().setUserIntValue(maxPrefix + getId(), max);
    }

    @Override
    public void reset() {
        setMin(0);
        setMax(0);
        save();
    }
}
