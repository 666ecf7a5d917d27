package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-up user as the server sends it, with the token that signs later requests.
 */
public class User {

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("authentication_token")
    private String authenticationToken;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
