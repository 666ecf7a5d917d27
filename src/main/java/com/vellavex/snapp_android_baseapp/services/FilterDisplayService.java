/*
 * Builds a readable summary of the active filters: it keeps each decorated filter whose query is
 * non-empty and joins their display texts with ", ". The two shortcut methods take the filters
 * from FilterDecoratorFactory, one list including the text filter and one without it.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;

import java.util.ArrayList;

public class FilterDisplayService {

    public static String getDisplayValue(FilterDecorator[] decoratedFilters) {
        ArrayList<String> filters = new ArrayList<>();
        for(FilterDecorator decoratedFilter : decoratedFilters) {
            if(!decoratedFilter.getQuery().isEmpty())
                filters.add(decoratedFilter.getDisplayText());
        }
        return TextUtils.join(", ", filters);
    }

    public static String getDisplayValueFromCurrentFilters() {
        return getDisplayValue(FilterDecoratorFactory.getDecoratedFilters());
    }

    public static String getDisplayValueFromCurrentFiltersExceptText() {
        return getDisplayValue(FilterDecoratorFactory.getDecoratedFiltersExceptText());
    }
}
