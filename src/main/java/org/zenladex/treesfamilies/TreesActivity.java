/*
 * Shows a generated family-tree HTML page in a WebView, with a banner ad, and offers ways to save
 * or share it. A background TaskTrees run, kept across configuration changes by
 * AsyncTaskTreesManager, is started from onStart while GeneralValues.runTask is set. When it
 * completes, the temp file it leaves is read into summary and loaded into the view. summary is
 * held in static fields and in the saved instance state, and every later action works from it:
 * saving as HTML, rendering the view to a JPEG, emailing with the linked images attached, printing
 * without images, or sending the picture to another app. The save dialogs go through FileBrowser
 * and return in onActivityResult.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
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

public class TreesActivity extends Activity implements OnTaskTreesCompleteListener{
	private static SharedPreferences mSettings;
	private AsyncTaskTreesManager mAsyncTaskTreesManager;

	/**
	 * Reused by the email and print actions to delete and rewrite GeneralValues.filePost.
	 */
	public static java.io.File f;
	public static java.io.FileWriter writer;

	private WebView webView;

	/**
	 * Whole HTML of the tree. It is reset in onCreate, filled from the task's temp file or the
	 * saved state, and read by every save, share and print action.
	 */
	private static String summary = "";
	private static String line = "";

	private static String fotoPath;
	private static String iconfile;
	/**
	 * Scratch values used only while rewriting summary in the email and print actions; they carry
	 * nothing between calls.
	 */
	private static String html;
	private static String remainingHtml;

	private static int tagIndex;
	private static int lastSeparatorIndex;

	private AdView adView;

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		Log.v("===", "=== TreesActivity =");
		setTitle(this.getResources().getString(R.string.title_tree));

		// The menu shares render to this fixed image path before sending. runDone is cleared so
		// that a finished task loads the temp file, unless a restored state has already supplied
		// the HTML.
		fotoPath = GeneralValues.mainPath + "trees.jpg";
		GeneralValues.runDone = false;

		summary = "";
		
		mSettings = this.getPreferences(MODE_PRIVATE);
		webView = (WebView) this.findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mAsyncTaskTreesManager = new AsyncTaskTreesManager(this, this);
		// Reattaches a task kept through a configuration change (the object returned by
		// onRetainNonConfigurationInstance), so a rotation does not start a second run.
		mAsyncTaskTreesManager.handleRetainedTask(getLastNonConfigurationInstance());

		// The banner is created in code and appended to the layout; onPause, onResume and
		// onDestroy forward their lifecycle calls to it.
		MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}
	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/** Called when leaving the activity */
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the HTML is saved; onRestoreInstanceState refills the WebView from it.
		outState.putString("HTML", summary);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		summary = savedInstanceState.getString("HTML");
		// A non-empty restored page marks the run as done, so onTaskComplete will not append the
		// temp file to it a second time.
		if (summary.trim().length() > 0) {
			GeneralValues.runDone = true;
		}
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}
	@Override
	public void onStart(){
		super.onStart();
		// runTask is cleared once the result has been loaded, so returning to the activity does
		// not rerun the task. isWorking prevents a duplicate start while a run is in progress.
		if (GeneralValues.runTask && !mAsyncTaskTreesManager.isWorking()) {
			mAsyncTaskTreesManager.setupTask(new TaskTrees(this.getResources(), this.getBaseContext(), mSettings));
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskTreesManager.retainTask();
	}
	@Override
	public void onTaskComplete(TaskTrees task) {
		if (task.isCancelled()) {
			Toast.makeText(TreesActivity.this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
		} else {
			try {
				Boolean result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Lines are joined onto summary without separators and the page is then shown. runTask
			// is cleared only when the temp file exists.
			if (!GeneralValues.runDone) {
				try {
					File tempFile = new File(GeneralValues.fileTemp);
					if (tempFile.exists()) {
						FileInputStream fis = new FileInputStream(tempFile);
						InputStreamReader isr = new InputStreamReader(fis);
						//Load to BufferedReader
						BufferedReader br = new BufferedReader(isr);
						try {
							while ((line = br.readLine()) != null) {
								summary += line;
							}
						} finally {
							br.close();
						}
						webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
						GeneralValues.runTask = false;
					}
				} catch (FileNotFoundException e) {
					toast(this.getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				} catch (IOException e) {
					toast(this.getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
				}
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are matched in onOptionsItemSelected; 104 and 118 also serve as request
		// codes for the FileBrowser dialogs.
		menu.add(0, 104, 0, this.getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(0, 119, 0, this.getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(0, 112, 0, this.getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
		menu.add(0, 118, 0, this.getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(0, 114, 0, this.getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(0, 113, 0, this.getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 112:
			toast(this.getResources().getString(R.string.task_runing));
			// The image must be written to fotoPath first, because share attaches that file.
			if (!createJPEG(fotoPath)) {
				share("com.twitter.android",fotoPath);
			}
			break;
		case 118:
			JpegDialog();
			break;
		case 119:
			// The image is rendered first because createInstagramIntent inserts the file at
			// fotoPath into the media store.
			if (!createJPEG(fotoPath)) {
				createInstagramIntent(fotoPath);
			}
			break;
		case 104:
			ItemDialog();
			break;
		case 114:
			toast(this.getResources().getString(R.string.task_runing));

			// Builds an email copy of the page. Each src='...' path is cut out, added as an
			// attachment URI and replaced by its last path segment, so the HTML refers to the
			// attachments by file name. For example, <img src='/sd/t/a.png'> becomes <img
			// src='a.png'>, and /sd/t/a.png is added to uris. A path with no separator after its
			// first character is kept whole.
			html = ""; remainingHtml = summary; tagIndex = 0;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			tagIndex = remainingHtml.indexOf("src='");
			while(tagIndex > 0) {
				html = html + remainingHtml.substring(0,tagIndex + 5); remainingHtml = remainingHtml.substring(tagIndex + 5, remainingHtml.length());
				tagIndex = remainingHtml.indexOf("'");
				if (tagIndex > 0) {
					iconfile = remainingHtml.substring(0,tagIndex); uris.add(Uri.parse(iconfile)); remainingHtml = remainingHtml.substring(tagIndex, remainingHtml.length());
					lastSeparatorIndex = iconfile.lastIndexOf(java.io.File.separator);
					if (lastSeparatorIndex > 0) {
						// found
						html = html + iconfile.substring(lastSeparatorIndex + 1, iconfile.length());
					} else {
						// not found
						html = html + iconfile;
					}
				}
				tagIndex = remainingHtml.indexOf("src='");
			}
			html = html + remainingHtml;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new java.io.FileWriter(new File(GeneralValues.filePost));
				try {
					writer.append(html);
					writer.flush();
				} finally {
					writer.close();
				}
				// The rewritten HTML itself is added as the last attachment, but only if the write
				// succeeded.
				uris.add(Uri.parse("file://" + GeneralValues.filePost));
			} catch (IOException e) {
				toast(this.getResources().getString(R.string.msg_unable_save_file));
			}

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/html");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
			// With any attachment present the action becomes ACTION_SEND_MULTIPLE; the body also
			// carries the HTML converted to styled text.
			if (uris.size() > 0) {
				shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, android.text.Html.fromHtml(html));
			this.startActivity(Intent.createChooser(shareIntent, "Email:"));
			break;
		case 113:
			toast(this.getResources().getString(R.string.task_runing));

			// Builds a printable copy with the images removed. Text is copied up to each "<img",
			// and copying resumes after that tag's closing ">". The result is
			// written to filePost and handed to PrintDialogActivity as a file URI.
			html = ""; remainingHtml = summary; tagIndex = 0;
			tagIndex = remainingHtml.indexOf("<img");
			while(tagIndex >= 0) {
				html = html + remainingHtml.substring(0,tagIndex); remainingHtml = remainingHtml.substring(tagIndex + 1, remainingHtml.length());
				tagIndex = remainingHtml.indexOf(">");
				if (tagIndex > 0) {
					remainingHtml = remainingHtml.substring(tagIndex + 1, remainingHtml.length());
				}
				tagIndex = remainingHtml.indexOf("<img");
			}
			html = html + remainingHtml;
			try {
				f = new File(GeneralValues.filePost);
				if (f.exists()) {
					f.delete();
				}
				writer = new java.io.FileWriter(new File(GeneralValues.filePost));
				try {
					writer.append(html);
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				toast(this.getResources().getString(R.string.msg_unable_save_file));
			}
			Uri uri = Uri.parse("file://" + GeneralValues.filePost);
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(uri, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			this.startActivity(printIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	//------------------------------------------------------------------------------------------
	// Save html dialog
	//------------------------------------------------------------------------------------------
	public void ItemDialog() {
		// type, mask, path and temp are the extras FileBrowser reads. The chosen file comes back
		// under "file" in onActivityResult with request code 104.
		String[] filter = new String[] { "htm", "html" };
		Intent intent = new Intent();
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", filter);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall.html");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 104);
	}
	//------------------------------------------------------------------------------------------
	// Save jpeg dialog
	//------------------------------------------------------------------------------------------
	public void JpegDialog() {
		// Same dialog with a jpg filter. The result arrives with request code 118 and is rendered
		// by createJPEG.
		String[] filter = new String[] { "jpg" };
		Intent intent = new Intent();
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", filter);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 118);
	}
	//------------------------------------------------------------------------------------------
	// Save dialog
	//------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled dialogs are ignored. Code 104 writes summary unchanged to the chosen path,
		// replacing any existing file, and 118 renders the WebView to that path.
		if (resultCode == Activity.RESULT_OK) {
			String filename = data.getExtras().getString("file");
			switch (requestCode) {
			case 104:
				toast(filename);
				File outFile = new File(filename);
				try {
					if (outFile.exists()) {
						outFile.delete();
					}
					FileWriter writer = new FileWriter(outFile);
					try {
						writer.append(summary);
						writer.flush();
					} finally {
						writer.close();
					}
				} catch (Exception e) {
					toast(this.getResources().getString(R.string.msg_unable_save_file) + filename);
				}
				break;
			case 118:
				createJPEG(filename);
				break;
			}
		}
	}
	//------------------------------------------------------------------------------------------
	// Make jpeg from webView
	//------------------------------------------------------------------------------------------
	public boolean createJPEG(String fileName) {
		boolean error = true;
		toast(fileName);

		// The size comes from GeneralValues.maxX and maxY. It falls back to the view's size when
		// these are unset and is never smaller than the screen; the values are stored back into
		// GeneralValues.
		if (GeneralValues.maxX < 1) {
			GeneralValues.maxX = webView.getWidth();
		}
		if (GeneralValues.maxY < 1) {
			GeneralValues.maxY = webView.getHeight();
		}
		if (GeneralValues.maxX < GeneralValues.screenWidth) {
			GeneralValues.maxX = GeneralValues.screenWidth;
		}
		if (GeneralValues.maxY < GeneralValues.screenHeight) {
			GeneralValues.maxY = GeneralValues.screenHeight;
		}
		int imageWidth = GeneralValues.maxX;
		int imageHeight = GeneralValues.maxY;
		Bitmap bitmap = null;
		boolean tryAgain = true;
		// On OutOfMemoryError both sides shrink by 100 pixels and the allocation is retried, so
		// 1080x4000 becomes 980x3900. Once either side drops below 1 the loop stops with bitmap
		// still null, and the method reports failure.
		while (tryAgain == true) {
			try {
				tryAgain = false;
				bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			} catch (java.lang.OutOfMemoryError e) {
				tryAgain = true;
				imageWidth -= 100;
				imageHeight -= 100;
				if ((imageWidth < 1) || (imageHeight < 1)) {
					tryAgain = false;
				}
			}
		}
		if (bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			// Draws the WebView onto the bitmap and saves it at JPEG quality 90; any write error
			// leaves error set to true. The bitmap is recycled either way to free its memory.
			webView.draw(canvas);
			try {
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
				OutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				error = false;
			} catch (Exception e) {
				toast(this.getResources().getString(R.string.msg_unable_save_file) + fileName);
			}
			bitmap.recycle();
		}
		return error;
	}
	//------------------------------------------------------------------------------------------
	// Instagram dispatch
	//------------------------------------------------------------------------------------------
	public void createInstagramIntent(String fotoPath)
	{
		toast(this.getResources().getString(R.string.task_runing));

		// The launch intent serves only to check that the package is installed. If it is, the file
		// is inserted into the media store and the returned content URI is sent to that package
		// alone; otherwise the store page for the package opens.
		PackageManager pm = this.getPackageManager();
		Intent app = pm.getLaunchIntentForPackage("com.instagram.android");
		if (app != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				String path2 = MediaStore.Images.Media.insertImage(TreesActivity.this.getContentResolver(),
								fotoPath,	this.getResources().getString(R.string.app_name),
								this.getResources().getString(R.string.app_market));
				if (path2 != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast(this.getResources().getString(R.string.msg_file_not_found) + e.getMessage());
				return;
			}
			shareIntent.setType("image/*");
			startActivity(shareIntent);
		} else {
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(goMarket);
		}
	}  
	//------------------------------------------------------------------------------------------
	// Share image to the given app
	//------------------------------------------------------------------------------------------
	public void share(String packageName, String fotoPath )  {  

		toast(this.getResources().getString(R.string.task_runing));
		try {
			// Sends fotoPath as a file URI, with the app name and store text, to every
			// image-sharing activity whose lowercased package or class name contains packageName.
			// The first match becomes the chooser's main target and the rest are added as
			// EXTRA_INITIAL_INTENTS. Any exception is shown in a toast. If the package has no launch
			// intent, its store page opens instead.
			PackageManager pm = this.getPackageManager();
			Intent app = pm.getLaunchIntentForPackage(packageName);
			if (app != null) {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*"); 
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
				if (!resInfo.isEmpty()){
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*");
						if (info.activityInfo.packageName.toLowerCase().contains(packageName) || 
								info.activityInfo.name.toLowerCase().contains(packageName)) {
							targetedShare.putExtra(Intent.EXTRA_SUBJECT,
									this.getResources().getString(R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.app_market));
							targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fotoPath)));
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), 
							this.getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					this.startActivity(chooserIntent);
				}
			} else {
				Intent goMarket = new Intent(Intent.ACTION_VIEW);
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				goMarket.setData(Uri.parse("market://details?id="+packageName));
				startActivity(goMarket);
			}
		} catch(Exception e) {
			toast(e.toString());
		}	
	}
	//------------------------------------------------------------------------------------------
	// System message
	//------------------------------------------------------------------------------------------
	public void toast(String message) {
		// Short toast shared by all progress and error messages in this activity.
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}
}
