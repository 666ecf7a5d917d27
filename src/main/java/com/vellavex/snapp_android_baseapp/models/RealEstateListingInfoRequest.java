/*
 * Request body that Gson serialises under the snake_case keys in the annotations. It has only
 * setters, so the caller fills it field by field before sending it.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A request for more information about a listing, sent to the listing's agent.
 */
public class RealEstateListingInfoRequest {

    /**
     * A primitive int, so an id that was never set is sent as 0; a string that was never set stays
     * null.
     */
    @SerializedName("real_estate_listing_id")
    private int realEstateListingId;

    @SerializedName("user_email")
    private String userEmail;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_phone")
    private String userPhone;

    @SerializedName("user_question")
    private String userQuestion;

    public void setRealEstateListingId(int realEstateListingId) {
        this.realEstateListingId = realEstateListingId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserQuestion(String userQuestion) {
        this.userQuestion = userQuestion;
    }
}
