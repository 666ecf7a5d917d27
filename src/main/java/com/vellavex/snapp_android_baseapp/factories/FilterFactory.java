/*
 * Creates the filter models, each a new instance with an id and a display name. The decorators
 * shown here use that id as their query key when given no other. Beds and baths are single-choice
 * filters that GreaterThanFilterDecorator reads as minimums, and price is the MinMaxFilter type
 * that PriceDialog edits.
 */
package com.vellavex.snapp_android_baseapp.factories;

import com.vellavex.snapp_android_baseapp.models.AppConfigFilter;
import com.vellavex.snapp_android_baseapp.models.BooleanFilter;
import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleValAppConfigFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

public class FilterFactory {
  /**
   * Returns a new zero-length array.
   */
  public static Filter[] defaultFilters() {

    Filter[] filters = new Filter[]{};
    return filters;
  }

  public static BooleanFilter getOpenHouseFilter() {
    BooleanFilter filter = new BooleanFilter("openHouse", "Open House");
    return filter;
  }

  public static MinMaxFilter getLotSizeFilter(){
    MinMaxFilter filter = new MinMaxFilter("lotSize", "Lot Size");
    return filter;
  }

  public static MinMaxFilter getYearBuiltFilter(){
    MinMaxFilter filter = new MinMaxFilter("yearBuilt", "Year Built");
    return filter;
  }

  public static MinMaxFilter getSqFtFilter() {
    MinMaxFilter filter = new MinMaxFilter("sqFt", "Square Footage");
    return filter;
  }

  public static SingleChoiceFilter getStatusFilter() {
    SingleChoiceFilter filter = new SingleChoiceFilter("status", "Status");
    return filter;
  }

  public static SingleChoiceFilter getBathsFilter() {
    SingleChoiceFilter filter = new SingleChoiceFilter("baths", "Baths");
    return filter;
  }

  public static SingleChoiceFilter getBedsFilter() {
    SingleChoiceFilter filter = new SingleChoiceFilter("beds", "Beds");
    return filter;
  }

  public static MinMaxFilter getPriceFilter() {
    MinMaxFilter filter = new MinMaxFilter("price", "Price");
    return filter;
  }

  public static MultipleChoiceFilter getPropertyTypeFilter() {
    MultipleChoiceFilter filter = new MultipleChoiceFilter("propertyType", "Property Type");
    return filter;
  }

  public static SingleChoiceFilter getTextSearchFilter(){
    SingleChoiceFilter filter = new SingleChoiceFilter("textSearch", "Text Search");
    return filter;
  }

  /**
   * Its id "searchableMlses" becomes the query key when MultipleValAppConfigDecorator is built
   * without an explicit key.
   */
  public static MultipleValAppConfigFilter getMlsFilter() {
    MultipleValAppConfigFilter filter = new MultipleValAppConfigFilter("searchableMlses", "MLSes");
    return filter;
  }

  /**
   * Likewise, "appId" is the default query key for AppConfigFilterDecorator.
   */
  public static AppConfigFilter getAppIdFilter() {
    AppConfigFilter filter = new AppConfigFilter("appId", "App ID");
    return filter;
  }

}
