// Stand-in for the Facebook SDK's default audience of posts made through the app.
package com.facebook.login;

public enum DefaultAudience {
    ONLY_ME, FRIENDS, EVERYONE
}
