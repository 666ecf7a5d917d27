/*
 * Builds the search query string by joining the non-empty query of each decorated filter with bare
 * commas; getQueryFromCurrentFilters applies this to every filter from FilterDecoratorFactory.
 * When no filter is active the result is "", which ListingSearchService then leaves out of its
 * request.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.factories.FilterDecoratorFactory;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;

import java.util.ArrayList;

public class QueryService {

    public static String getQuery(FilterDecorator[] decoratedFilters) {
        ArrayList<String> query = new ArrayList<>();
        for(FilterDecorator decoratedFilter : decoratedFilters) {
            if(!decoratedFilter.getQuery().isEmpty())
                query.add(decoratedFilter.getQuery());
        }
        return TextUtils.join(",", query);
    }

    public static String getQueryFromCurrentFilters() {
        return getQuery(FilterDecoratorFactory.getDecoratedFilters());
    }
}
