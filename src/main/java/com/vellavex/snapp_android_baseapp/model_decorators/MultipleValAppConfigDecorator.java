/*
 * Turns an app-configuration filter's list of values into an OR of exact-match terms on one query
 * key, with optional one-to-one renaming through queryMap. It has no display text and takes no
 * part in saved searches.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.models.MultipleValAppConfigFilter;

import java.util.HashMap;

public class MultipleValAppConfigDecorator implements FilterDecorator {
  private String queryKey;
  /**
   * Holds one mapped string per value, unlike the array map in MultipleChoiceFilterDecorator. It
   * is empty by default, so values pass through unchanged.
   */
  private HashMap<String, String> queryMap = new HashMap<String, String>();
  MultipleValAppConfigFilter multipleValFilter;


  public MultipleValAppConfigDecorator(MultipleValAppConfigFilter multipleValFilter) {
    this.multipleValFilter = multipleValFilter;
    // Defaults the query key to the filter id, e.g. "searchableMlses" for
    // FilterFactory.getMlsFilter.
    this.queryKey = multipleValFilter.getId();
  }

  public MultipleValAppConfigDecorator(MultipleValAppConfigFilter multipleValFilter, String queryKey) {
    this.multipleValFilter = multipleValFilter;
    this.queryKey = queryKey;
  }

  public void setQueryMap(HashMap<String, String> queryMap) {
    this.queryMap = queryMap;
  }

  @Override
  public String getDisplayText() {
    return null;
  }

  @Override
  public String getDisplayValue() {
    String displayValue;
    if (multipleValFilter.getValues().isEmpty()) {
      displayValue = "Any";
    } else {
      displayValue = TextUtils.join(", ", multipleValFilter.getValues());
    }
    return displayValue;
  }

  @Override
  public String getName() {
    return multipleValFilter.getName();
  }

  @Override
  public MultipleValAppConfigFilter getFilter() {
    return multipleValFilter;
  }

  @Override
  public String getQuery(){
    String query;
    if (multipleValFilter.getValues().isEmpty()) {
      query = "";
    } else {
      String[] output = new String[multipleValFilter.getValues().size()];
      int index = 0;
      for(String value : multipleValFilter.getValues()) {
        String mappedValue = queryMap.get(value);

        if (mappedValue != null) {
          value = mappedValue;
        }

        // Values are quoted as given, without lower-casing; values "A" and "B" on key
        // "searchableMlses" give searchableMlses="A"||searchableMlses="B".
        output[index] = queryKey + "=\"" + value + "\"";
        index++;
      }

      query = TextUtils.join("||", output);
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
