/*
 * Treats a single-choice filter's value as a minimum: it displays as "N+" and queries as key>=N,
 * and an empty value means no limit. Saved searches store the raw value string under
 * savedSearchKey.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import java.util.HashMap;

public class GreaterThanFilterDecorator implements FilterDecorator {
  SingleChoiceFilter singleChoiceFilter;
  private String queryKey, savedSearchKey;

  /**
   * The query key defaults to the filter id; savedSearchKey stays null.
   */
  public GreaterThanFilterDecorator(SingleChoiceFilter singleChoiceFilter) {
    this.singleChoiceFilter = singleChoiceFilter;
    this.queryKey = singleChoiceFilter.getId();
  }

  public GreaterThanFilterDecorator(SingleChoiceFilter singleChoiceFilter, String queryKey, String savedSearchKey) {
    this.singleChoiceFilter = singleChoiceFilter;
    this.queryKey = queryKey;
    this.savedSearchKey = savedSearchKey;
  }

  @Override
  public String getDisplayText() {
    String displayText;
    if (!this.singleChoiceFilter.getValue().isEmpty()) {
      // E.g. value "2" and name "Baths" give "2+ Baths"; an empty value gives "" rather than
      // "Any".
      displayText = getDisplayValue() + " " + this.singleChoiceFilter.getName();
    } else {
      displayText = "";
    }
    return displayText;
  }

  @Override
  public String getDisplayValue() {
    String displayValue  = singleChoiceFilter.getValue();
    return displayValue.isEmpty() ? "Any" : displayValue + "+";
  }


  @Override
  public String getName() {
    return singleChoiceFilter.getName();
  }

  @Override
  public SingleChoiceFilter getFilter() {
    return singleChoiceFilter;
  }

  @Override
  public String getQuery() {
    String query;
    // A value of "0" adds no term, the same as an empty value, so zero means no minimum; "3" on
    // key "bedrooms" gives bedrooms>=3.
    if (!singleChoiceFilter.getValue().equals("0") && !singleChoiceFilter.getValue().isEmpty()) {
      query = queryKey + ">=" + singleChoiceFilter.getValue();
    } else {
      query = "";
    }
    return query;
  }

  @Override
  public String getSavedSearchKey() {
    return savedSearchKey;
  }

  @Override
  public void setFromSavedSearch(HashMap<String, Object> settings) {
    // A missing key yields null, which is passed straight to setValue.
    singleChoiceFilter.setValue((String) settings.get(savedSearchKey));
  }

  @Override
  public HashMap<String, Object> getSavedSearchSettings() {
   HashMap<String, Object> settings = new HashMap<String, Object>();
    // Empty values are left out, so restoring such settings hands setValue null.
    if (!singleChoiceFilter.getValue().isEmpty()) {
      settings.put(savedSearchKey, singleChoiceFilter.getValue());
    }
    return settings;
  }
}
