package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a sign-in: the token's value and the user it belongs to.
 */
public class AuthToken {

    @SerializedName("value")
    private String value;

    @SerializedName("user")
    private User user;

    public String getValue() {
        return value;
    }

    public User getUser() {
        return user;
    }
}
