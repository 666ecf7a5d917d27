/*
 * Holds the C2D_MESSAGE permission name string as a compile-time constant.
 */
package com.vellavex.snapp_android_baseapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vellavex.snapp_android_baseapp.permission.C2D_MESSAGE";
    }
}
