/*
 * Stand-in for Google Play services auth (not served here): the failure of a token request that
 * GoogleAccountCredential (google-api-client-android) catches and wraps in GoogleAuthIOException.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
