/*
 * Keeps a set of chosen strings, loaded from the AppConfig user set stored under getId() and
 * written back only when save runs. Null becomes an empty set, the List overload drops duplicates
 * by copying into a HashSet, and reset stores an empty set immediately.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultipleChoiceFilter extends Filter {
    private Set<String> values;

    public MultipleChoiceFilter(String identifier, String filterName) {
        super(identifier, filterName);

        this.values = AppConfig.getInstance().getUserSet(getId());
    }

    public void setValues(Set<String> values) {
        // Collections.emptySet() is immutable, so after a null or a reset, callers must pass a new
        // set here rather than add to getValues().
        this.values = (values == null) ? Collections.emptySet() : values;
    }

    public void setValues(List<String> values) {
        setValues(new HashSet<>(values));
    }

    public Set<String> getValues() {
        return values;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserSet(getId(), values);
    }

    @Override
    public void reset() {
        setValues(Collections.emptySet());
        save();
    }
}
