/*
 * Shows a generated family-tree HTML summary in a WebView and lets the user save, print, mail or
 * share it. When GeneralValues.runTask is set, onStart hands a TaskTreeAll3D to
 * AsyncTaskTreeAll3DManager. On completion, onTaskComplete reads the HTML the task left in
 * GeneralValues.fileTemp into the static summary and loads it into the view. The summary survives
 * recreation through the instance-state bundle, with GeneralValues.runDone marking that it is
 * already loaded. Every export works on summary, or on the WebView rendering of it, so it only has
 * content after the task has finished or the state was restored.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeAll3DActivity extends Activity implements OnTaskTreeAll3DCompleteListener {
	/**
	 * Assigned in onCreate; onRestoreInstanceState and the export code use this instance's view.
	 */
	private WebView webView;
	/**
	 * buf, remainder and html are scratch strings reused by the file-reading loop and the
	 * print/e-mail rewriting loops, while summary holds the full HTML currently displayed.
	 */
	private static String buf = "";
	private static String remainder;
	private static String summary = "";
	private static String html;
	private AsyncTaskTreeAll3DManager mAsyncTaskTreeAll3DManager;
	private static SharedPreferences mSettings;

	private static String iconfile; 
	/**
	 * Scratch indices for the string-scanning loops in onOptionsItemSelected.
	 */
	private static int separatorIndex, position;
	public static   FileWriter writer;
	public static   File       f;
	private static String      fotoPath;
	private AdView             adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_tree3d));
		// Fixed JPEG path reused by the Instagram and Twitter actions, so each share overwrites
		// the previous image.
		fotoPath = GeneralValues.mainPath + "tree3d.jpg";
		// Both are reset so onTaskComplete loads the temp file into an empty summary;
		// onRestoreInstanceState sets runDone back to true if a saved summary exists.
		GeneralValues.runDone = false;
		summary = "";
		// Activity-private preferences, passed to every TaskTreeAll3D built in onStart.
		mSettings = getPreferences(MODE_PRIVATE); // value setting

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		mAsyncTaskTreeAll3DManager = new AsyncTaskTreeAll3DManager(this, this);
		// Receives whatever retainTask() returned through onRetainNonConfigurationInstance in the
		// previous instance, so a running task can continue across a configuration change.
		mAsyncTaskTreeAll3DManager.handleRetainedTask(this.getLastNonConfigurationInstance());

		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layoutView = (LinearLayout)findViewById(R.id.linearLayout);
		layoutView.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		// The banner's lifecycle follows the activity's destroy, pause and resume callbacks.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	// saves html summary
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// The summary is the only state saved; the WebView content is rebuilt from it in
		// onRestoreInstanceState.
		icicle.putString("HTML", summary);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		summary = icicle.getString("HTML");
		// A non-blank saved summary marks the run as done, so a later onTaskComplete does not
		// append the temp file to it again.
		if(summary.trim().length() > 0) {
			GeneralValues.runDone = true;
		}
		webView.loadDataWithBaseURL(null, summary.toString(), "text/html", "utf-8", null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A task starts only while the runTask flag is set and none is already running, so a
		// restart during a run does not launch a second one.
		if(GeneralValues.runTask && !mAsyncTaskTreeAll3DManager.isWorking()) {
			TaskTreeAll3D Task3D = new TaskTreeAll3D(getResources(), getBaseContext(), mSettings);
			mAsyncTaskTreeAll3DManager.setupTask(Task3D);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskTreeAll3DManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskTreeAll3D task) {
		// A cancelled task only shows a message; summary and the runTask flag are left untouched.
		if(task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			Boolean result;
			try {
				// Any exception from get() is printed and ignored, and the temp file is still read
				// below.
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Skipped when summary was already restored, which would otherwise duplicate the
			// content.
			if(!GeneralValues.runDone) {
				try {
					// load summary from temporary text file
					File file = new File(GeneralValues.fileTemp);
					if(file.exists()) {
						FileInputStream fin = new FileInputStream(file);
						InputStreamReader insreader = new InputStreamReader(fin);
						BufferedReader bufreader = new BufferedReader(insreader);
						// loading context
						try {
							while ((buf = bufreader.readLine()) != null) {
								summary += buf;
							}
						} finally {
							bufreader.close();
						}
						webView.loadDataWithBaseURL(null, summary.toString(), "text/html", "utf-8", null);
					}
					// job done
					GeneralValues.runTask = false;
				} catch (java.io.FileNotFoundException e) {
					toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (java.io.IOException e) {
					toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids are matched in onOptionsItemSelected; 104 and 118 are also reused as request
		// codes for the FileBrowser results.
		menu.add(0, 104, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, 119, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, 112, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, 118, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, 114, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, 113, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 104:
			ItemDialog(); // saving html
			break;
		case 118:
			JpegDialog(); // saving jpeg
			break;
		case 119:
			// The rendered WebView is written to fotoPath first, because both share paths send
			// that file.
			if(!createJPEG(fotoPath)) {
				createInstagramIntent(fotoPath);
			}
			break;
		case 112:
			toast(getResources().getString(R.string.task_runing));
			if(!createJPEG(fotoPath)) {
				share("com.twitter.android", fotoPath);
			}
			break;
		case 113:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			remainder = summary;
			// Copies the text before each "<img" and skips ahead to the next ">" found by indexOf,
			// repeating until no "<img" is left, so the print copy has no pictures.
			position = remainder.indexOf("<img"); // removing images
			while(position >= 0) {
				html = html + remainder.substring(0, position);
				remainder = remainder.substring(position+1, remainder.length());
				position = remainder.indexOf(">");
				if(position > 0) {
					remainder = remainder.substring(position+1, remainder.length());
				}
				position = remainder.indexOf("<img");
			}
			html = html + remainder;
			try {
				f = new File(GeneralValues.filePost);
				if(f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				try {
					writer.append(html);
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			// The print screen gets the stripped HTML as a file URI; this happens even if writing
			// the file failed.
			Uri uri = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(uri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;
		case 114:
			toast(getResources().getString(R.string.task_runing));
			html = "";
			remainder = summary;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Each src='…' path is collected as an attachment URI and replaced in the body by its
			// bare file name. For example, "<img src='/sd/a.png'>" gives index 5, copies "<img
			// src='", takes iconfile "/sd/a.png" up to the next quote, appends "a.png", and the
			// leftover "'>" yields "<img src='a.png'>".
			position = remainder.indexOf("src='"); // reverts image source
			while(position > 0) {
				html = html + remainder.substring(0, position+5);
				remainder = remainder.substring(position+5, remainder.length());
				position = remainder.indexOf("'");
				if(position > 0) {
					iconfile = remainder.substring(0, position);
					uris.add(Uri.parse(iconfile));
					remainder = remainder.substring(position, remainder.length());
					separatorIndex = iconfile.lastIndexOf(File.separator);
					if(separatorIndex > 0) {
						html = html + iconfile.substring(separatorIndex+1,iconfile.length());
					} else {
						html = html + iconfile;
					}
				}
				position = remainder.indexOf("src='");
			}
			html = html + remainder;
			String tempfile = "";
			try {
				f = new File(GeneralValues.filePost);
				if(f.exists()) {
					f.delete();
				}
				writer = new FileWriter(new File(GeneralValues.filePost));
				try {
					writer.append(html);
					writer.flush();
				} finally {
					writer.close();
				}
				// The rewritten HTML file is attached too, next to the images it now names by file
				// name only.
				tempfile = "file://" + GeneralValues.filePost;
				uris.add(Uri.parse(tempfile));
			} catch (IOException e) {
				toast(getResources().getString(R.string.msg_unable_save_file));
			}
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
			// With one or more attachments, the intent becomes ACTION_SEND_MULTIPLE, which carries
			// a list in EXTRA_STREAM.
			if(uris.size() > 0) {
				emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			// The body also carries a text rendering of the rewritten HTML for mail apps that
			// ignore attachments.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
			startActivity(Intent.createChooser(emailIntent,"Email:"));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// pop-up window for target text file selection
	public void ItemDialog() {
		String mask[];
		Intent intent = new Intent();
		mask = new String[] {"htm", "html"};
		// FileBrowser returns the chosen path in the "file" extra, which onActivityResult handles
		// under request code 104; "temp" is the suggested name.
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", mask);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall3d.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 104);
	}

	// pop-up window for target file selection
	public void JpegDialog() {
		String mask[];
		Intent intent = new Intent();
		mask = new String[] {"jpg"};
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", mask);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall3d.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 118);
	}

	// file name typing dialog results agreement
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only an accepted dialog reaches here; requestCode tells whether the chosen path is
			// for HTML (104) or a JPEG (118).
			String fileName = data.getExtras().getString("file");
			switch (requestCode) {
			case 104:
				toast(fileName);
				File file = new File(fileName);
				// write sources in the target file
				try {
					if(file.exists()) {
						file.delete();
					}
					FileWriter writer = new FileWriter(file);
					// The summary is saved unchanged, so image sources keep their full local
					// paths, unlike the e-mail copy.
					try {
						writer.append(summary);
						writer.flush();
					} finally {
						writer.close();
					}
				} catch (Exception e) {
					toast(getResources().getString(R.string.msg_unable_save_file) + fileName);
				}
				break;
			case 118:
				createJPEG(fileName);
				break;
			}
		}
	}

	// creates the image from the webView and saves as a JPEG image
	public boolean createJPEG(String fileName) {
		Bitmap bitmap = null;
		OutputStream output = null;
		boolean createError = true;
		Boolean recreateCanvas = true;
		toast(fileName);
		// Bitmap size comes from GeneralValues.maxX/maxY, falling back to the WebView size and
		// never below the screen size. For example, maxX 0, view width 720 and screenWidth 1080
		// give 1080.
		if(GeneralValues.maxX < 1) {
			GeneralValues.maxX = webView.getWidth();
		}
		if(GeneralValues.maxY < 1) {
			GeneralValues.maxY = webView.getHeight();
		}
		if(GeneralValues.maxX < GeneralValues.screenWidth) {
			GeneralValues.maxX = GeneralValues.screenWidth;
		}
		if(GeneralValues.maxY < GeneralValues.screenHeight) {
			GeneralValues.maxY = GeneralValues.screenHeight;
		}
		int mx = GeneralValues.maxX;
		int my = GeneralValues.maxY;
		// On OutOfMemoryError, both sides shrink by 100 and allocation is retried, e.g. 1080x1920
		// then 980x1820, until a side would drop below one.
		while (recreateCanvas){
			recreateCanvas = false;
			try {
				bitmap = Bitmap.createBitmap(mx, my, Bitmap.Config.ARGB_8888); 
			} catch (OutOfMemoryError e) {
				recreateCanvas = false;
				mx = mx - 100;
				my = my - 100;
				if(mx < 1 || my < 1) {
					recreateCanvas = false;
				} else {
					recreateCanvas = true;
				}
			} 
		};

		// With no bitmap, nothing is written and the method returns true; true means failure, and
		// false means the JPEG was written at quality 90.
		if(bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			webView.draw(canvas);
			try {
				File file = new File(fileName);
				// erasing file
				if(file.exists()) {
					file.delete();
				}
				output = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
				output.flush();
				output.close();
				createError = false;
			} catch (Exception e) {
				if(output != null) {
					try {
						output.close();
					} catch (IOException ignored) {}
				}
				toast(getResources().getString(R.string.msg_unable_save_file) + fileName);
			} 
			// The pixel memory is released right after compressing, whether or not the write
			// succeeded.
			bitmap.recycle();
		}
		return createError;
	}

	public void createInstagramIntent(String fileImage) {
		toast(getResources().getString(R.string.task_runing));
		PackageManager manager = getPackageManager(); 
		// The launch intent only tests whether Instagram is installed; if it is not, the store
		// page is opened instead.
		Intent sharingIntent = manager.getLaunchIntentForPackage("com.instagram.android");
		if (sharingIntent != null) {
			sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setPackage("com.instagram.android");
			try {
				// The JPEG is first inserted into MediaStore, and the content URI string it
				// returns is what gets shared.
				String path2 = MediaStore.Images.Media.insertImage(this.getContentResolver(), fileImage, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
				if(path2 != null) {
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast(getResources().getString(R.string.msg_file_not_found) + fileImage);
				return;
			}
			sharingIntent.setType("image/*");
			startActivity(sharingIntent);            
		} else {
			sharingIntent = new Intent(Intent.ACTION_VIEW);
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
			this.startActivity(sharingIntent);   
		}
	}

	public void share(final String nameApp, String fileImage) {
		toast(getResources().getString(R.string.task_runing));
		try {
			PackageManager manager = getPackageManager(); 
			// Same install test as for Instagram, using the package name given by the caller.
			Intent sharingIntent = manager.getLaunchIntentForPackage(nameApp);
			if(sharingIntent != null) {
				final List<Intent> targetSharingIntents = new ArrayList<Intent>();
				sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				List<ResolveInfo> resInfo = manager.queryIntentActivities(sharingIntent, 0);
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("image/*");
						// Keeps only ACTION_SEND image handlers whose lower-cased package or
						// activity name contains nameApp; the first becomes the chooser target and
						// the rest are initial intents.
						if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
							sharingIntent.putExtra(Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
							sharingIntent.putExtra(Intent.EXTRA_TEXT,     getResources().getString(R.string.app_market));
							sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileImage)));
							sharingIntent.setPackage(info.activityInfo.packageName);
							targetSharingIntents.add(sharingIntent);
						}
					}
					sharingIntent = Intent.createChooser(targetSharingIntents.remove(0), getResources().getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetSharingIntents.toArray(new Parcelable[] {}));
					startActivity(sharingIntent);
				}
			} else {
				sharingIntent = new Intent(Intent.ACTION_VIEW);
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sharingIntent.setData(Uri.parse("market://details?id=" + nameApp));
				startActivity(sharingIntent);
			}
		} catch(Exception e) {
			toast(e.toString());
		}
	}

	/**
	 * The application context lets the toast outlive this activity, e.g. when it finishes right
	 * after showing a message.
	 */
	public void toast(String text){
		Toast.makeText(this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
