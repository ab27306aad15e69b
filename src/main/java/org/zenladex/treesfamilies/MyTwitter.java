package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Twitter button of the main, family, persons and person screens: hands the app's name and store
 * link to the Twitter app to post, or opens the Twitter app's store page when it is not
 * installed, and closes.
 */
public class MyTwitter extends Activity {
    static final String TWITTER = "com.twitter.android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getPackageManager().getLaunchIntentForPackage(TWITTER) != null) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(TWITTER);
            intent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.app_market));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TWITTER));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
