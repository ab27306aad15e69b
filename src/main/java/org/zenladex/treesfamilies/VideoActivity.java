package org.zenladex.treesfamilies;

import android.provider.MediaStore;

/**
 * Records a video into the album folder of extra foto with the device's camera app, and returns
 * RESULT_OK with file = the new file's bare name, as CameraActivity does for photos.
 */
public class VideoActivity extends CameraActivity {

    @Override
    protected String captureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected String fileName(String stamp) {
        return "VID_" + stamp + ".mp4";
    }
}
