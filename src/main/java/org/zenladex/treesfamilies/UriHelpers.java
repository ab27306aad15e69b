/*
 * Turns a picked file's URI into a local File: a file: URI directly, a content: URI through the
 * provider's file path column or, for the external-storage documents provider, its "primary:" path.
 * Returns null when the URI does not resolve to a file.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class UriHelpers {

    public static File getFileForUri(Context context, Uri uri) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            return split.length == 2 && "primary".equalsIgnoreCase(split[0])
                    ? new File(Environment.getExternalStorageDirectory(), split[1]) : null;
        }
        String path = GeneralImage.getPathFromURI(context, uri);
        return path == null ? null : new File(path);
    }
}
