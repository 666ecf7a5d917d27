/*
 * Wraps an app-configuration filter so that it yields an exact-match query term and a display
 * value ("Any" when empty). It takes no part in saved searches: its key and settings are null and
 * restoring does nothing.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.AppConfigFilter;

import java.util.HashMap;

public class AppConfigFilterDecorator implements FilterDecorator {
  AppConfigFilter appConfigFilter;
  String queryKey;

  /**
   * Without an explicit key, the filter id is the query key.
   */
  public AppConfigFilterDecorator(AppConfigFilter appConfigFilter) {
    this.appConfigFilter = appConfigFilter;
    this.queryKey = appConfigFilter.getId();
  }

  public AppConfigFilterDecorator(AppConfigFilter appConfigFilter, String queryKey) {
    this.appConfigFilter = appConfigFilter;
    this.queryKey = queryKey;
  }

  @Override
  public String getDisplayText() {
    return null;
  }

  @Override
  public String getDisplayValue() {
    String displayValue = this.appConfigFilter.getValue();
    if ("".equals(displayValue)) {
      displayValue = "Any";
    }
    return displayValue;
  }

  @Override
  public String getName() {
    return this.appConfigFilter.getName();
  }

  @Override
  public AppConfigFilter getFilter() {
    return this.appConfigFilter;
  }

  @Override
  public String getQuery() {
    String query;
    // An empty value adds no term; otherwise the value is quoted, e.g. key "appId" and value
    // "demo" give appId="demo".
    if (!this.appConfigFilter.getValue().isEmpty()) {
      query = queryKey + "=\"" + this.appConfigFilter.getValue() + "\"";
    } else {
      query = "";
    }

    return query;
  }

  @Override
  public String getSavedSearchKey() {
    return null;
  }

  @Override
  public void setFromSavedSearch(HashMap<String, Object> value) {

  }

  @Override
  public HashMap<String, Object> getSavedSearchSettings() {
    return null;
  }
}
