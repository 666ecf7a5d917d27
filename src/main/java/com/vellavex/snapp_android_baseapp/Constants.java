/*
 * Holds the portal service's base HTTPS address as a shared constant.
 */
package com.vellavex.snapp_android_baseapp;

public class Constants {
    public static final String BASE_URL = "https://portal.homeservice.example";
}
