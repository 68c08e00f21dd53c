// Stand-in for Google sign-in's options: the client id to request an ID token for, and whether to ask for the email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String clientId;
    final boolean requestEmail;

    private GoogleSignInOptions(String clientId, boolean requestEmail) {
        this.clientId = clientId;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private String clientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            clientId = options.clientId;
            requestEmail = options.requestEmail;
        }

        public Builder requestIdToken(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(clientId, requestEmail);
        }
    }
}
