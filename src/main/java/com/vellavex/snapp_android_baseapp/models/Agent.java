/*
 * Holds an agent's name, company, avatar and phone number, which Gson fills from the JSON keys in
 * the SerializedName annotations. There are no setters, so the values come only from
 * deserialisation.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A listing's agent as the server sends it.
 */
public class Agent {

    @SerializedName("name")
    private String name;

    @SerializedName("company")
    private String company;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("phone_number")
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
