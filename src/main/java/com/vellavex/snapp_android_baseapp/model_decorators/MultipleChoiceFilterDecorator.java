/*
 * Turns a multiple-choice filter's selected values into an OR query, a comma-joined display and a
 * comma-joined saved-search string. getQuery maps each value through queryMap, which can expand
 * one choice into several raw values. getQueryForValues then pairs each raw value with each query
 * key. Call setQueryMap before getQuery for mappings to apply.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MultipleChoiceFilterDecorator implements FilterDecorator {
  MultipleChoiceFilter multipleChoiceFilter;
  private String[] queryKeys;
  private String savedSearchKey;
  /**
   * Starts empty, so until setQueryMap is called every value passes through unchanged.
   */
  private HashMap<String, String[]> queryMap = new HashMap<String, String[]>();

  public MultipleChoiceFilterDecorator(MultipleChoiceFilter multipleChoiceFilter) {
    this.multipleChoiceFilter = multipleChoiceFilter;
    // Without explicit keys, the filter id is the only query key; savedSearchKey stays null.
    this.queryKeys = new String[] {multipleChoiceFilter.getId()};
  }

  public MultipleChoiceFilterDecorator(MultipleChoiceFilter multipleChoiceFilter, String[] queryKeys, String savedSearchKey) {
    this.multipleChoiceFilter = multipleChoiceFilter;
    this.queryKeys = queryKeys;
    this.savedSearchKey = savedSearchKey;
  }

  public void setQueryMap(HashMap<String, String[]> queryMap) {
    this.queryMap = queryMap;
  }

  @Override
  public String getDisplayText() {
    String displayText;
    if (!multipleChoiceFilter.getValues().isEmpty()) {
      displayText = getDisplayValue();
    } else {
      displayText = "";
    }
    return displayText;
  }

  @Override
  public String getDisplayValue() {
    String displayValue;
    if (multipleChoiceFilter.getValues().isEmpty()) {
      displayValue = "Any";
    } else {
      displayValue = TextUtils.join(", ", multipleChoiceFilter.getValues());
    }

    return displayValue;
  }

  @Override
  public String getName() {
    return multipleChoiceFilter.getName();
  }

  @Override
  public MultipleChoiceFilter getFilter() {
    return multipleChoiceFilter;
  }

  @Override
  public String getQuery() {
    String query;
    if (multipleChoiceFilter.getValues().isEmpty()) {
      query = "";
    } else {
      String[] output = new String[multipleChoiceFilter.getValues().size()];
      int index = 0;
      // Each selected value gives one group of terms, and groups are joined with "||" just like
      // the terms inside a group, so the whole query is one flat OR.
      for(String value : multipleChoiceFilter.getValues()) {
        String[] values = {value};
        String[] mappedValues = queryMap.get(value);
        if (mappedValues != null) {
          values = mappedValues;
        }

        output[index] = getQueryForValues(values);
        index++;
      }

      query = TextUtils.join("||", output);

    }

    return query;
  }

  @Override
  public String getSavedSearchKey() {
    return savedSearchKey;
  }

  @Override
  public void setFromSavedSearch(HashMap<String, Object> settings) {
    String value = (String) settings.get(savedSearchKey);
    String[] values = new String[0];
    if (value != null) {
      // A missing entry restores an empty selection; Arrays.asList gives a fixed-size list backed
      // by the split array.
      values = value.split(",");
    }
    List<String> valueList = Arrays.asList(values);
    multipleChoiceFilter.setValues(valueList);
  }

  @Override
  public HashMap<String, Object> getSavedSearchSettings() {
    HashMap<String, Object> settings = new HashMap<String, Object>();
    if (!multipleChoiceFilter.getValues().isEmpty()) {
      String stringValue = TextUtils.join(",", multipleChoiceFilter.getValues());
      settings.put(savedSearchKey, stringValue);
    }
    return settings;
  }

  private String getQueryForValues(String[] values) {
    ArrayList<String> query = new ArrayList<String>();


    for (String queryKey : this.queryKeys) {
      for (String value : values) {
        // Values are lower-cased but keys are not. With keys {"simple_property_type"} and a map
        // from "Land" to {"Lot", "Farm"}, the choice "Land" yields
        // simple_property_type~"lot"||simple_property_type~"farm".
        query.add(queryKey + "~\"" + value.toLowerCase() + "\"");
      }
    }

    return TextUtils.join("||", query);
  }
}
