package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo into the album folder of extra foto with the device's camera app, and returns
 * RESULT_OK with file = the new file's bare name (RESULT_CANCELED when nothing was captured).
 */
public class CameraActivity extends Activity {
    private String folder;
    private String name;

    protected String captureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    protected String fileName(String stamp) {
        return "IMG_" + stamp + ".jpg";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folder = getIntent().getExtras().getString("foto");
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            return;
        }
        name = fileName(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
        Intent intent = new Intent(captureAction());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder + name)));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("name", name);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && new File(folder + name).exists()) {
            setResult(RESULT_OK, new Intent().putExtra("file", name));
        } else {
            // Android 11+ makes the output file before the camera app starts; drop it when unused
            new File(folder + name).delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
