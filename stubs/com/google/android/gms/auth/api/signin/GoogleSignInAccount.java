// Stand-in for Google sign-in's account: the fields carried as extras by the sign-in result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {

    private final Intent data;

    /**
     * Each getter reads the Intent's extras at call time, unlike Google's class, which holds its
     * own fields.
     */
    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getDisplayName() {
        return data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
    }

    public String getEmail() {
        return data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
    }

    public String getFamilyName() {
        return data.getStringExtra(GoogleSignIn.EXTRA_FAMILY_NAME);
    }

    public String getGivenName() {
        return data.getStringExtra(GoogleSignIn.EXTRA_GIVEN_NAME);
    }

    public String getId() {
        return data.getStringExtra(GoogleSignIn.EXTRA_ID);
    }

    public String getIdToken() {
        return data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
    }

    public String getServerAuthCode() {
        return data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE);
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }
}
