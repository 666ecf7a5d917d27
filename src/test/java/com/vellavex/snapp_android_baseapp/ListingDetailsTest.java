/*
 * Opens the listing detail and contact-agent screens with listings fetched from the backend, and
 * checks what they show and what their actions start or send. The listing helper looks a listing
 * up by id in one large search page. The open helper passes it to an activity as the "listing"
 * parcelable extra. Favorite, info-request and contact-data calls complete asynchronously, so the
 * tests wait for the backend or the views with await.
 */
package com.vellavex.snapp_android_baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class ListingDetailsTest extends AppTest {

    /** The listing with this id, as the backend sends it. */
    static Listing listing(int id) {
        // Setting 100 per page lets a single search page contain the ids the tests use. If the id
        // is not in the results, the test fails with an AssertionError instead of a null.
        ListingSearchService.getInstance().setPerPage(100);
        for (Listing listing : SearchQueryTest.search(false)) {
            if (listing.getId() == id) {
                return listing;
            }
        }
        throw new AssertionError("no listing " + id);
    }

    private static <T extends Activity> T open(Class<T> type, Listing listing) {
        // The intent names the activity class inside the app package and carries the listing as a
        // parcelable.
        Intent intent = new Intent().setClassName("com.vellavex.snapp_android_baseapp", type.getName()).putExtra("listing", listing);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheListingAndFavoriteShareMapAndContact() {
        // Listing 6: Austin, images, food with no menu, a sponsor, one full bath and no partial one.
        Listing listing = listing(6);
        ListingDetailsActivity activity = open(ListingDetailsActivity.class, listing);

        // The slider starts on the first image, and the city line joins the city, the state and
        // the zipcode.
        assertEquals(listing.getImages()[0], ((SliderLayout) activity.findViewById(R.id.slider)).getCurrentSlider().getUrl());
        assertEquals("$850,000", text(activity, R.id.price));
        assertEquals(listing.getAddress(), text(activity, R.id.address));
        assertEquals("Austin, TX " + listing.getZipcode(), text(activity, R.id.city));
        assertEquals("2", text(activity, R.id.beds));
        assertEquals("1", text(activity, R.id.baths));
        // Listing 6 offers food but has no menu and has a sponsor, so the food and sponsor rows
        // are visible and the menu row is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foodOffered).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sponsoredByWrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuWrapper).getVisibility());
        assertEquals("MLS01006", text(activity, R.id.mlsNumber));
        assertEquals("Brokers Open courtesy of Ann Lee, Congress Realty", text(activity, R.id.courtesyOf));
        assertEquals(View.GONE, activity.findViewById(R.id.updatesWrapper).getVisibility());
        assertTrue(text(activity, R.id.openText).startsWith("Dec "));

        // Signed out: sign in first, then the favorite reaches the backend.
        activity.findViewById(R.id.favoriteWrapper).performClick();
        // A signed-out favorite first starts UserAuthActivity for a result. After RESULT_OK the
        // favorite is sent, and the view switches to the unfavorite control, which removes it
        // again.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserAuthActivity.class.getName(), signIn.getComponent().getClassName());
        String email = UserAuthTest.newEmail();
        UserAuthTest.signUp(email);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        await(() -> backend.favoriteIds(email).contains(6));
        await(() -> activity.findViewById(R.id.unfavoriteWrapper).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.unfavoriteWrapper).performClick();
        await(() -> backend.favoriteIds(email).isEmpty());

        // The share text holds the address and the city line on separate lines. The map query
        // instead joins them with commas, "address, Austin, TX, zip", URI-encoded after "geo:?q=".
        activity.share(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(listing.getAddress() + "\nAustin, TX " + listing.getZipcode()));

        activity.mapIt(null);
        assertEquals("geo:?q=" + android.net.Uri.encode(listing.getAddress() + ", Austin, TX, " + listing.getZipcode()),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // contact forwards the same listing to ContactAgentActivity, checked here by its id.
        activity.contact(activity.findViewById(R.id.price));
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactAgentActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(6, ((Listing) contact.getParcelableExtra("listing")).getId());
    }

    @Test
    public void expiredListingSaysExpiredAndListingWithoutImagesShowsThePlaceholder() {
        // Listing 4: expired, no images.
        ListingDetailsActivity activity = open(ListingDetailsActivity.class, listing(4));
        // With no images, the slider's current slide has a null URL. Favoriting an expired listing
        // shows an "Expired" dialog and starts no activity.
        assertNull(((SliderLayout) activity.findViewById(R.id.slider)).getCurrentSlider().getUrl());
        activity.findViewById(R.id.favoriteWrapper).performClick();
        assertEquals("Expired", shadowOf(SearchListTest.resultDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listingWithoutAStatusIsNotExpired() throws Exception {
        Listing listing = listing(6);
        // The private status field is cleared by reflection. Favoriting then goes on to sign-in,
        // so a listing with a null status is not treated as expired.
        Field status = Listing.class.getDeclaredField("status");
        status.setAccessible(true);
        status.set(listing, null);
        ListingDetailsActivity activity = open(ListingDetailsActivity.class, listing);
        activity.findViewById(R.id.favoriteWrapper).performClick();
        assertEquals(UserAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void contactShowsTheAgentAndSendsAValidRequestOnly() {
        // Listing 2's agent has no brokerage and no phone.
        ContactAgentActivity activity = open(ContactAgentActivity.class, listing(2));
        // The agent details load asynchronously. A missing brokerage shows "Not Listed", and a
        // missing phone hides the phone row.
        await(() -> text(activity, R.id.agentName).equals("Bob Jones"));
        assertEquals("Not Listed", text(activity, R.id.agentBrokerage));
        assertEquals(View.GONE, activity.findViewById(R.id.agentPhoneWrapper).getVisibility());
        // The count of requests already on the backend is taken here, so that later the test can
        // check that invalid submissions sent nothing.
        int sent = backend.infoRequests().size();

        // Submitting with an empty name marks the name "Required". With a name but the email
        // "ann@", only the email is marked "Invalid email", the name's error is cleared, and
        // nothing reaches the backend.
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        assertEquals("Required", ((EditText) activity.findViewById(R.id.userName)).getError().toString());
        ((EditText) activity.findViewById(R.id.userName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.userEmail)).setText("ann@");
        ((EditText) activity.findViewById(R.id.userPhone)).setText("555-0199");
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        assertEquals("Invalid email", ((EditText) activity.findViewById(R.id.userEmail)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.userName)).getError());
        assertEquals(sent, backend.infoRequests().size());

        ((EditText) activity.findViewById(R.id.userEmail)).setText("ann@mail.example");
        ((EditText) activity.findViewById(R.id.additionalQuestions)).setText("Parking?");
        // A valid submit finishes the screen and shows "Sent!". The newest backend request carries
        // listing 2's id, the email and the question.
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        await(activity::isFinishing);
        assertEquals("Sent!", ShadowToast.getTextOfLatestToast());
        List<JsonObject> requests = backend.infoRequests();
        JsonObject request = requests.get(requests.size() - 1);
        assertEquals(2, request.get("real_estate_listing_id").getAsInt());
        assertEquals("ann@mail.example", request.get("user_email").getAsString());
        assertEquals("Parking?", request.get("user_question").getAsString());
    }
}
