/*
 * Stand-in for Google Play services' token service (not served here; a sign-in service is not
 * rebuilt). GoogleAccountCredential asks it for an OAuth2 token before each Drive request: the
 * request is refused plainly, so the client reports a GoogleAuthIOException and sends nothing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No Google Play services token service for " + accountName + " (" + scope + ")");
    }

    /** No token is ever handed out, so there is none to clear. */
    public static void clearToken(Context context, String token) {
    }
}
