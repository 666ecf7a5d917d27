/*
 * Shows a contact form for one listing passed in the starting intent, fills in that listing's
 * agent from a network lookup, and posts the user's details and question as an info request.
 * onCreate wires the views, attaches one focus listener that revalidates the required fields
 * whenever one of them loses focus, and then starts getAgentInfo, whose success callback fills the
 * agent section through setAgentInfo. The submit menu action runs validateForm again and sends the
 * request only when it passes. A sent request shows a toast and closes the screen, and a failed
 * one shows an error dialog.
 */
package com.vellavex.snapp_android_baseapp;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.snapp_android_baseapp.models.Agent;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.RealEstateListingInfoRequest;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactAgentActivity extends BaseFragmentActivity  {

    /**
     * Read from the intent extras in onCreate. Its address is displayed, its user id selects the
     * agent to look up, and its id goes into the info request.
     */
    private Listing listing;

    private EditText showingText;
    private EditText userName;
    private EditText userEmail;
    private EditText mobileNumber;
    private EditText userQuestions;
    private ImageView agentImage;
    private TextView agentName;
    private TextView agentBrokerage;
    private TextView agentPhone;
    private TextView listingAddress;
    private View container;

    // Wrappers
    private View agentNameWrapper;
    private View agentBrokerageWrapper;
    private View agentPhoneWrapper;

    private Time showing;
    /**
     * Set only by the getUser success callback, so it stays null while the lookup is pending or
     * after it fails.
     */
    private Agent mAgent;
    private boolean scheduleShowing = false;

    /**
     * A single client, created when the activity is constructed, serves both the agent lookup and
     * the info request.
     */
    private SnappClient apiClient = SnappAdapter.getInstance().create(SnappClient.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewed("Contact Agent");
        setContentView(R.layout.activity_contact_agent_view);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setColoredTitle("Contact Agent");
        // The starting intent must carry extras with a "listing" parcelable, because the listing
        // is dereferenced just below for its address and agent lookup.
        listing = getIntent().getExtras().getParcelable("listing");

        // Init inputs/views
        agentNameWrapper = findViewById(R.id.agentNameWrapper);
        agentName = (TextView) findViewById(R.id.agentName);

        agentBrokerageWrapper = findViewById(R.id.agentBrokerageWrapper);
        agentBrokerage = (TextView) findViewById(R.id.agentBrokerage);

        agentPhoneWrapper = findViewById(R.id.agentPhoneWrapper);
        agentPhone = (TextView) findViewById(R.id.agentPhone);

        listingAddress = (TextView) findViewById(R.id.address);
        agentImage = (ImageView) findViewById(R.id.agentImage);

        // Init inputs
        userName = (EditText) findViewById(R.id.userName);
        userEmail = (EditText) findViewById(R.id.userEmail);
        mobileNumber = (EditText) findViewById(R.id.userPhone);
        userQuestions = (EditText) findViewById(R.id.additionalQuestions);

        container = findViewById(R.id.container);
        // Touching the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so normal handling of it continues.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftInput();
                return false;
            }
        });

        // One listener is shared by name, email and mobile. Leaving any of them revalidates all
        // three, so error markers can appear on fields the user has not reached yet. The questions
        // field gets no listener and is optional.
        View.OnFocusChangeListener focusChange = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateForm();
                }
            }
        };

        userName.setOnFocusChangeListener(focusChange);
        userEmail.setOnFocusChangeListener(focusChange);
        mobileNumber.setOnFocusChangeListener(focusChange);

        listingAddress.setText(listing.getAddress());

        // Get's agent info
        getAgentInfo();
    }

    /**
     * Asynchronous: the agent arrives in the callback after onCreate has returned. On failure
     * nothing changes, and the agent views keep their content from the layout.
     */
    private void getAgentInfo() {
        apiClient.getUser(listing.getUserId(), new Callback<Agent>() {
            @Override
            public void success(Agent agent, Response response) {
                mAgent = agent;
                setAgentInfo(mAgent);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Do nothing
            }
        });
    }

    /**
     * Name and brokerage fall back to "Not Listed" when empty, while an empty phone hides the
     * whole phone row instead. Every getter here must return non-null, since isEmpty is called on
     * each result directly.
     */
    private void setAgentInfo(Agent agent) {
        String emptyText = "Not Listed";
        String name = agent.getName();
        String brokerage = agent.getCompany();
        String image = agent.getAvatar();
        String phoneNumber = agent.getPhoneNumber();

        if (name.isEmpty()) {
            agentName.setText(emptyText);
        }
        else {
            agentName.setText(name);
        }

        if (brokerage.isEmpty()) {
            agentBrokerage.setText(emptyText);
        }
        else {
            agentBrokerage.setText(brokerage);
        }

        if (phoneNumber.isEmpty()) {
            agentPhoneWrapper.setVisibility(View.GONE);
        }
        else {
            agentPhone.setText(phoneNumber);
        }

        // With an empty avatar, Picasso is skipped and the ImageView keeps its layout image.
        // Otherwise the silhouette placeholder shows while loading, and fit() scales the image to
        // the view's measured size.
        if (!image.isEmpty()) {
            Picasso.with(this)
                    .load(image)
                    .placeholder(R.drawable.profile_silhouette)
                    .fit()
                    .into(agentImage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit, menu);

        MenuItem item = menu.findItem(R.id.action_submit);
        Drawable d = item.getIcon();
        // SRC_ATOP keeps the icon's shape from its alpha but paints it in the configured text
        // color.
        d.setColorFilter(AppConfig.getInstance().getTextColor(), PorterDuff.Mode.SRC_ATOP);
        item.setIcon(d);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_submit:
                submit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field gets its own
     * marker and valid fields have old markers cleared. Example: name "Ann", email "ann@", mobile
     * empty gives "Invalid email" on the email, "Required" on the mobile, and returns false.
     */
    public boolean validateForm() {
        final String REQUIRED_MSG = "Required";
        boolean valid = true;

        if (userName.getText().toString().isEmpty()) {
            userName.setError(REQUIRED_MSG);
            valid = false;
        } else {
            userName.setError(null);
        }

        if (userEmail.getText().toString().isEmpty()) {
            userEmail.setError(REQUIRED_MSG);
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(userEmail.getText().toString()).matches()) {
            userEmail.setError("Invalid email");
            valid = false;
        }
        else {
            userEmail.setError(null);
        }

        if (mobileNumber.getText().toString().isEmpty()) {
            mobileNumber.setError(REQUIRED_MSG);
            valid = false;
        } else {
            mobileNumber.setError(null);
        }

        return valid;
    }

    public void submit() {
        if (validateForm()) {

            RealEstateListingInfoRequest realEstateListingInfoRequest = new RealEstateListingInfoRequest();
            realEstateListingInfoRequest.setRealEstateListingId(listing.getId());
            realEstateListingInfoRequest.setUserEmail(userEmail.getText().toString());
            realEstateListingInfoRequest.setUserName(userName.getText().toString());
            realEstateListingInfoRequest.setUserPhone(mobileNumber.getText().toString());
            // The question is sent as typed, including when empty, since validateForm does not
            // check it.
            realEstateListingInfoRequest.setUserQuestion(userQuestions.getText().toString());

            // On failure the activity stays open with the form filled in, so the user can submit
            // again from the menu.
            apiClient.createInfoRequest(realEstateListingInfoRequest, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Toast.makeText(ContactAgentActivity.this, "Sent!", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    showErrorDialog(null, null, null);
                }
            });
        }
    }
}
