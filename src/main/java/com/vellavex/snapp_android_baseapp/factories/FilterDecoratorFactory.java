/*
 * Builds the search-filter decorators, pairing each filter model with the key it queries on and
 * the key it is saved under. Every getter creates a new filter and a new decorator, so callers
 * never share filter state between calls. The two array builders fix the order of the filters; the
 * second is the first without text search.
 */
package com.vellavex.snapp_android_baseapp.factories;

import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.GreaterThanFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.MultipleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.PriceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.SingleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.TextSearchFilterDecorator;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

public class FilterDecoratorFactory {
  public static TextSearchFilterDecorator getDecoratedTextSearchFilter() {
    SingleChoiceFilter textSearchFilter = FilterFactory.getTextSearchFilter();
    TextSearchFilterDecorator decoratedTextSearch = new TextSearchFilterDecorator(textSearchFilter, "textSearch");

    return decoratedTextSearch;
  }

  public static SingleChoiceFilterDecorator getDecoratedStatusFilter() {
    SingleChoiceFilter statusFilter = FilterFactory.getStatusFilter();
    SingleChoiceFilterDecorator decoratedStatusFilter = new SingleChoiceFilterDecorator(statusFilter, "status", "status");

    return decoratedStatusFilter;
  }

  public static MultipleChoiceFilterDecorator getDecoratedPropertyTypeFilter() {
    // There is a single query key, so each selected type yields one term per mapped value. The
    // saved-search key "propertyType" differs from the query key.
    String[] propertyTypeQueryKeys = {"simple_property_type"};
    // Creates its MultipleChoiceFilter directly, with the same id and name that
    // FilterFactory.getPropertyTypeFilter uses.
    MultipleChoiceFilterDecorator decoratedPropertyTypeFilter =  new MultipleChoiceFilterDecorator(new MultipleChoiceFilter("propertyType", "Property Type"), propertyTypeQueryKeys, "propertyType");

    return decoratedPropertyTypeFilter;
  }

  public static GreaterThanFilterDecorator getDecoratedBedsFilter() {
    // Queries as a minimum: a beds value of "3" becomes bedrooms>=3, saved under "minBeds".
    GreaterThanFilterDecorator decoratedBedsFilter =  new GreaterThanFilterDecorator(FilterFactory.getBedsFilter(), "bedrooms", "minBeds");
    return decoratedBedsFilter;
  }

  public static GreaterThanFilterDecorator getDecoratedBathsFilter() {
    // Same threshold form on "full_baths", saved under "minBaths".
    GreaterThanFilterDecorator decoratedBathsFilter = new GreaterThanFilterDecorator(FilterFactory.getBathsFilter(), "full_baths", "minBaths");
    return decoratedBathsFilter;
  }


  public static PriceFilterDecorator getDecoratedPriceFilter() {
    PriceFilterDecorator decoratedPriceFilter =  new PriceFilterDecorator(FilterFactory.getPriceFilter(), "price", "price");
    return decoratedPriceFilter;
  }



  /**
   * Returns all six decorators in this fixed order, text search first.
   */
  public static FilterDecorator[] getDecoratedFilters() {
    FilterDecorator[] decoratedFilters = {
        getDecoratedTextSearchFilter(),
        getDecoratedStatusFilter(),
        getDecoratedPropertyTypeFilter(),
        getDecoratedBedsFilter(),
        getDecoratedBathsFilter(),
        getDecoratedPriceFilter()

    };
    return decoratedFilters;
  }

  public static FilterDecorator[] getDecoratedFiltersExceptText() {
    FilterDecorator[] decoratedFilters = new FilterDecorator[] {
            getDecoratedStatusFilter(),
            getDecoratedPropertyTypeFilter(),
            getDecoratedBedsFilter(),
            getDecoratedBathsFilter(),
            getDecoratedPriceFilter()
    };
    return decoratedFilters;
  }
}
