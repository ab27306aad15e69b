/*
 * Stand-in for Google Play services auth (not served here): a token failure the user can resolve
 * through an Intent. GoogleAccountCredential catches it and hands getIntent() on; the token
 * stand-in (GoogleAuthUtil) never raises it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
