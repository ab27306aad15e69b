/*
 * Posts a picture or a video to Facebook through the Facebook app: extra "foto" names the
 * picture's file, extra "video" a video's file (empty when there is none, and then the picture is
 * sent). When the app is not installed its store page opens instead. The screen closes at once.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

public class MyFacebook extends Activity {
	public static final String PACKAGE = "com.facebook.katana";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String foto = getIntent().getStringExtra(GeneralConst.EXT_FOTO);
		String video = getIntent().getStringExtra(GeneralConst.EXT_VIDEO);
		try {
			if (getPackageManager().getLaunchIntentForPackage(PACKAGE) != null) {
				boolean isVideo = (video != null) && (video.length() > 0);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType(isVideo ? "video/*" : "image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(isVideo ? video : foto)));
				share.setPackage(PACKAGE);
				startActivity(share);
			} else {
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				market.setData(Uri.parse("market://details?id=" + PACKAGE));
				startActivity(market);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Unable to share: " + e, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
