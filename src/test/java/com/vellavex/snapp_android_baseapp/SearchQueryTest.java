/*
 * Checks the query each search filter produces against the test backend, comparing the ids the
 * app's search returns with ids computed straight from the stub data file. expected applies a
 * predicate to every listing in stubs/backend/data.json, and ids runs a first-page search at 100
 * per page. search turns the asynchronous Retrofit callback into a list by waiting on a done flag,
 * and is package-visible.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellavex.snapp_android_baseapp.factories.FilterFactory;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService.LocationSetting;

import org.junit.Test;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The query each decorator writes selects, on the backend, the listings it means. */
public class SearchQueryTest extends AppTest {

    /**
     * Reads and parses the file on every call, with a path relative to the working directory.
     */
    private static List<JsonObject> data() throws Exception {
        List<JsonObject> listings = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(new FileReader("stubs/backend/data.json")).getAsJsonObject().getAsJsonArray("listings")) {
            listings.add(e.getAsJsonObject());
        }
        return listings;
    }

    /**
     * Fails when no listing matches, so a filter that returns nothing cannot pass by matching an
     * empty expected set.
     */
    private static Set<Integer> expected(Predicate<JsonObject> rule) throws Exception {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject listing : data()) {
            if (rule.test(listing)) {
                ids.add(listing.get("id").getAsInt());
            }
        }
        assertTrue("the data holds no such listing", !ids.isEmpty());
        return ids;
    }

    /**
     * Pass true to fetch the next page through pageSearch, false to start a new search; a failure
     * callback fails the test by throwing AssertionError.
     */
    static List<Listing> search(boolean nextPage) {
        final List<Listing> found = new ArrayList<>();
        final boolean[] done = {false};
        Callback<ArrayList<Listing>> cb = new Callback<ArrayList<Listing>>() {
            @Override
            public void success(ArrayList<Listing> listings, Response response) {
                found.addAll(listings);
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        };
        if (nextPage) {
            ListingSearchService.getInstance().pageSearch(cb);
        } else {
            ListingSearchService.getInstance().getNewListings(cb);
        }
        await(() -> done[0]);
        return found;
    }

    private static Set<Integer> ids() {
        // 100 per page so the first page alone is compared with every match in the data.
        ListingSearchService.getInstance().setPerPage(100);
        Set<Integer> ids = new HashSet<>();
        for (Listing listing : search(false)) {
            ids.add(listing.getId());
        }
        return ids;
    }

    private static void text(String value) {
        SingleChoiceFilter filter = FilterFactory.getTextSearchFilter();
        filter.setValue(value);
        filter.save();
    }

    @Test
    public void eachFilterSelectsTheListingsItMeans() throws Exception {
        // A text search matches a city ("Austin, TX" against city "Austin") or a zip code.
        text("Austin, TX");
        assertEquals(expected(l -> l.get("city").getAsString().equals("Austin")), ids());
        text("80205");
        assertEquals(expected(l -> l.get("zipcode").getAsString().equals("80205")), ids());
        text("");

        MultipleChoiceFilter types = FilterFactory.getPropertyTypeFilter();
        // Several property types combine as any of them, matched against simple_property_type.
        types.setValues(Arrays.asList("Condominium", "Townhouse"));
        types.save();
        Set<String> wanted = new HashSet<>(Arrays.asList("Condominium", "Townhouse"));
        assertEquals(expected(l -> wanted.contains(l.get("simple_property_type").getAsString())), ids());
        types.reset();

        SingleChoiceFilter beds = FilterFactory.getBedsFilter();
        // Beds and baths combine as both: at least 3 bedrooms and at least 2 full baths.
        beds.setValue("3");
        beds.save();
        SingleChoiceFilter baths = FilterFactory.getBathsFilter();
        baths.setValue("2");
        baths.save();
        assertEquals(expected(l -> l.get("bedrooms").getAsInt() >= 3 && l.get("full_baths").getAsInt() >= 2), ids());
        beds.reset();
        baths.reset();

        MinMaxFilter price = FilterFactory.getPriceFilter();
        // The price range includes both ends, 300000 and 700000.
        price.setMin(300000);
        price.setMax(700000);
        price.save();
        assertEquals(expected(l -> l.get("price").getAsDouble() >= 300000 && l.get("price").getAsDouble() <= 700000), ids());
        price.reset();

        SingleChoiceFilter status = FilterFactory.getStatusFilter();
        // The filter value "Coming Soon" selects listings whose status is "coming soon".
        status.setValue("Coming Soon");
        status.save();
        assertEquals(expected(l -> l.get("status").getAsString().equals("coming soon")), ids());
    }

    @Test
    public void radiusKeepsListingsNearTheLocation() throws Exception {
        ListingSearchService service = ListingSearchService.getInstance();
        // The 5.0 radius around Denver, used as the query location, keeps exactly the Denver
        // listings.
        service.setMapLocation(new LocationSetting(39.7392, -104.9903, 5.0));
        service.setQueryLocation(ListingSearchService.MAP_LOCATION);
        assertEquals(expected(l -> l.get("city").getAsString().equals("Denver")), ids());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        ListingSearchService service = ListingSearchService.getInstance();
        // At 10 per page the first search leaves 2 pages, three in all; the loop fetches until
        // none remain, and every listing in the data is seen once and counted in getTotalResults.
        service.setPerPage(10);
        Set<Integer> seen = new HashSet<>();
        for (Listing listing : search(false)) {
            seen.add(listing.getId());
        }
        assertEquals(2, service.pagesLeft());
        while (service.pagesLeft() > 0) {
            for (Listing listing : search(true)) {
                seen.add(listing.getId());
            }
        }
        assertEquals(data().size(), seen.size());
        assertEquals(data().size(), service.getTotalResults());
    }
}
