// Stand-in for the Facebook SDK's entry class: keeps the application id it is given.
package com.facebook;

public class FacebookSdk {

    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }
}
