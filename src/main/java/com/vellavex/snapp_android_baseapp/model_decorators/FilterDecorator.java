/*
 * Common contract through which each filter wrapper supplies display strings, a query fragment and
 * saved-search settings for the Filter it wraps.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.Filter;

import java.util.HashMap;

public interface FilterDecorator {

  String getDisplayText();

  String getDisplayValue();

  String getName();

  Filter getFilter();

  String getQuery();

  String getSavedSearchKey();

  void setFromSavedSearch(HashMap<String, Object> savedSearchValue);

  HashMap<String, Object> getSavedSearchSettings();
}
