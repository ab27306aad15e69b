/*
 * Holds one process-wide Dropbox API client, built from an access token and the device locale;
 * callers must run init before getClient.
 */
package org.zenladex.treesfamilies;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.Locale;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // Only the first call builds the client; later calls, even with a different token, leave
        // it unchanged.
        if (sDbxClient == null) {
            String userLocale = Locale.getDefault().toString();
            DbxRequestConfig requestConfig = new DbxRequestConfig("examples-v2-demo",
                    userLocale, OkHttpRequestor.INSTANCE);
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
