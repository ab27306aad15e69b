/*
 * Shows a generation report as HTML in a WebView and lets the user save, print, email or share it.
 * A background TaskGenrAll, run through AsyncTaskGenrAllManager, produces the page. onTaskComplete
 * reads it from the "HTML" preference into the static summary, which every menu action then works
 * from. The task survives rotation through onRetainNonConfigurationInstance and
 * handleRetainedTask, summary survives through the saved instance state, and GeneralValues.runTask
 * and runDone decide whether a task starts and whether its result is loaded. Image export renders
 * the WebView into a bitmap sized from GeneralValues.maxX and maxY, and a banner ad follows the
 * activity lifecycle.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class GenrAllActivity extends Activity implements OnTaskGenrAllCompleteListener {

private WebView webView;
/**
 * The generated HTML page. It is static, so it is shared by every instance and is the single
 * source for saving, printing, sending and imaging.
 */
public static String summary = "";

private static String fotoPath;

private AdView adView;
/**
 * Activity-private preferences. The same object is handed to TaskGenrAll, and the page is read
 * back from its "HTML" key when the task completes.
 */
private static SharedPreferences mSettings;

private AsyncTaskGenrAllManager mAsyncTaskGenrAllManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("FAMILYTREE", "== BUTTON_GENR_2");
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_generation));
		// Fixed image path reused by the Instagram and Twitter actions and overwritten on every
		// share.
		fotoPath = GeneralValues.mainPath + "genr.jpg";

	    // Cleared so a fresh task result gets loaded. onRestoreInstanceState sets it again if a
	    // page was already shown.
	    GeneralValues.runDone = false;
	    summary = "";
		mSettings = getPreferences(Activity.MODE_PRIVATE);
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);        
		mAsyncTaskGenrAllManager = new AsyncTaskGenrAllManager(this,this);
		// Reattaches a task retained across a configuration change, so a running generation is
		// picked up rather than lost.
		mAsyncTaskGenrAllManager.handleRetainedTask(getLastNonConfigurationInstance());

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        linearLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	
	@Override
	protected void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	}	

	@Override
	protected void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	}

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
   outState.putString("HTML", summary);
}
		
//on rotate
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
   super.onRestoreInstanceState(savedInstanceState);
   summary = savedInstanceState.getString("HTML");
   // A non-blank restored page marks the work as done, so a later onTaskComplete leaves the shown
   // page in place instead of reloading it from preferences.
   if (summary.trim().length() > 0) GeneralValues.runDone = true;
   webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
}

@Override
public void onStart() {
	super.onStart();
	// Starts a new task only when a run is requested and no retained task is still working.
	// onTaskComplete clears runTask, so returning to this screen later does not regenerate the
	// page.
	if (GeneralValues.runTask) if (!mAsyncTaskGenrAllManager.isWorking()){
		mAsyncTaskGenrAllManager.setupTask(new TaskGenrAll(getResources(), getBaseContext(), mSettings) );
	}
}
	
//on rotate	
@Override
public Object onRetainNonConfigurationInstance () {
	// Hands the task to the framework across rotation; onCreate gets it back through
	// getLastNonConfigurationInstance.
	return mAsyncTaskGenrAllManager.retainTask();
}

@Override
public void onTaskComplete(TaskGenrAll task) {
	if (task.isCancelled()) {
		Toast.makeText(GenrAllActivity.this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
	}else{
		try {
			Boolean rslt = task.get();
		}catch (Exception e){
			e.printStackTrace();
		}
	    // Loads the result only when no page was restored. The measured width is doubled into
	    // maxX, so an exported JPEG is twice as wide as the view.
	    if (!GeneralValues.runDone){
	    	summary = mSettings.getString("HTML", " ");
		    webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		    GeneralValues.maxX = webView.getMeasuredWidth()*2;
		    GeneralValues.maxY = webView.getMeasuredHeight();
		    GeneralValues.runTask = false;
	    }
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Item ids double as request codes. 104 and 118 come back in onActivityResult to tell which
    // file dialog answered.
    final MenuItem item1 = menu.add(0, 104, 0, getResources().getString(R.string.menu_save));
    item1.setIcon(R.drawable.ic_menu_save);
    final MenuItem item6 = menu.add(0, 119, 0, getResources().getString(R.string.menu_inst));
    item6.setIcon(R.drawable.ic_menu_instagram);
    final MenuItem item7 = menu.add(0, 112, 0, getResources().getString(R.string.menu_twit));
    item7.setIcon(R.drawable.ic_menu_twitter);
    final MenuItem item2 = menu.add(0, 118, 0, getResources().getString(R.string.menu_jpeg));
    item2.setIcon(R.drawable.ic_menu_gallery);
    final MenuItem item5 = menu.add(0, 114, 0, getResources().getString(R.string.menu_send));
    item5.setIcon(R.drawable.ic_menu_send);
    final MenuItem item3 = menu.add(0, 113, 0, getResources().getString(R.string.menu_prin));
    item3.setIcon(R.drawable.ic_menu_print);
    return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean ret = false;
    final int itemId = item.getItemId();
    switch (itemId) {
    
    case 104: 
    	ItemDialog();
        ret = true;
        break;
	
    case 118: 
    	JpegDialog();
        ret = true;
        break;

    case 119: 
		// Writes the image to fotoPath first, and the share step then sends that file.
		if (!createJPEG(fotoPath)) {
			createInstagramIntent(fotoPath);
		}
        ret = true;
        break;
	
		case 112 :
			toast(getResources().getString(R.string.task_runing));
			if (!createJPEG(fotoPath)) {
				share("com.twitter.android", fotoPath);
			}
			ret = true;
			break;

    case 114 :
		toast(getResources().getString(R.string.task_runing));
		// Rewrites every src='...' value to its bare file name and collects the full paths as
		// attachment URIs. For src='/sdcard/t/a.png', html gets src='a.png' and /sdcard/t/a.png is
		// attached. Each search runs only on rest, which starts after the last handled value, so
		// each image is taken once.
		int pos = 0;
		html = "";
		rest = summary;
		ArrayList<Uri> imageUris = new ArrayList<>();
		pos = rest.indexOf("src='");
		while (pos > 0){
			html = html + rest.substring(0, pos + 5);
			rest = rest.substring(pos + 5, rest.length());
			pos = rest.indexOf("'");
			if (pos > 0){
				iconfile = rest.substring(0, pos);
				imageUris.add(Uri.parse(iconfile));
				rest = rest.substring(pos, rest.length());
				separatorIndex = iconfile.lastIndexOf(File.separator);
				if (separatorIndex > 0) html = html + iconfile.substring(separatorIndex + 1, iconfile.length());
					else  html = html + iconfile;
			}
			pos = rest.indexOf("src='");
		}
		html = html + rest;

		// The rewritten page replaces any old copy in filePost and is attached as well. A write
		// failure only shows a toast, and the intent is still sent.
		try{
			f = new File(GeneralValues.filePost);
			if (f.exists()) f.delete();
			writer = new FileWriter(new File(GeneralValues.filePost));
			try {
				writer.append(html);
				writer.flush();
			} finally {
				writer.close();
			}
			imageUris.add(Uri.parse("file://" + GeneralValues.filePost));
		}catch(IOException e){
			toast(getResources().getString(R.string.msg_unable_save_file));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
		// With any attachment the action becomes ACTION_SEND_MULTIPLE, which a list in
		// EXTRA_STREAM requires. The body also carries the page rendered by Html.fromHtml.
		if (imageUris.size() > 0) {
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);}
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		startActivity(Intent.createChooser(sendIntent, "Email:"));
        ret = true;
        break;
		
    case 113: 
		toast(getResources().getString(R.string.task_runing));
		int pos2 = 0;
		html = "";
		rest = summary;
		// Cuts each image tag out of the page before it is saved for printing. It copies the text
		// before "<img" and then skips ahead to that tag's closing '>'.
		pos2 = rest.indexOf("<img");
		while (pos2 >= 0){
			html = html + rest.substring(0, pos2);
			rest = rest.substring(pos2 + 1, rest.length());
			pos2 = rest.indexOf(">");
			if (pos2 > 0) {
				rest = rest.substring(pos2 + 1, rest.length());
			}
			pos2 = rest.indexOf("<img");
		}
		html = html + rest;

		try{
			f = new File(GeneralValues.filePost);
			if (f.exists()) f.delete();
			writer = new FileWriter(new File(GeneralValues.filePost));
			try {
				writer.append(html);
				writer.flush();
			} finally {
				writer.close();
			}
		}catch(IOException e){
			toast(getResources().getString(R.string.msg_unable_save_file));
		}
        // PrintDialogActivity receives the saved copy as a text/html file URI, with "FamilyTree"
        // in the "print" extra.
        Uri uri = Uri.parse("file://"+GeneralValues.filePost);
        Intent intent = new Intent(this, PrintDialogActivity.class);
        intent.setDataAndType(uri,"text/html");
        intent.putExtra("print", "FamilyTree");
        startActivity(intent);
        ret = true;
        break;
    }
    return ret || super.onOptionsItemSelected(item);
}

/**
 * Scratch state for the send and print parsing. It is static, so it is shared across instances and
 * overwritten on each run.
 */
public static FileWriter writer;
public static File f;
private static String html = "";
private static String rest = "";
private static String iconfile = "";
private static int separatorIndex = -1;

/**
 * Opens FileBrowser with type 2, an htm/html mask, the start folder dlgPath and a suggested name.
 * The chosen path comes back in the "file" extra under request code 104.
 */
public void ItemDialog(){
	String mask[] ={"htm" ,"html"};
	Intent intent = new Intent();
	intent.putExtra("type", FileBrowser.TypeSave);
	intent.putExtra("mask", mask);
	intent.putExtra("path", GeneralValues.dlgPath);
	intent.putExtra("temp", "genrall.html");

	intent.setClass(GenrAllActivity.this, FileBrowser.class);
	startActivityForResult(intent,104);	
}

/**
 * Same dialog for a .jpg target, answered under request code 118.
 */
public void JpegDialog(){
	String mask[] ={"jpg"};
	Intent intent = new Intent();
	intent.putExtra("type", FileBrowser.TypeSave);
	intent.putExtra("mask", mask);
	intent.putExtra("path", GeneralValues.dlgPath);
	intent.putExtra("temp", "genrall.jpg");

	intent.setClass(GenrAllActivity.this, FileBrowser.class);
	startActivityForResult(intent,118);	
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK is handled, so cancelling the browser does nothing.
	    if (resultCode == Activity.RESULT_OK) { 
		    String res = data.getExtras().getString("file");
		    File sto;
		    
		    switch (requestCode) {

		    // Saves the raw summary HTML, deleting any existing file first. A failure shows the
		    // path in a toast.
		    case 104 :	
		    	toast(res);
				sto = new File(res);
			    try{
			    	if (sto.exists()) sto.delete();
			    	FileWriter writer = new FileWriter(sto);
			    	try {
			    		writer.append(summary);
			    		writer.flush();
			    	} finally {
			    		writer.close();
			    	}
			    }catch(Exception e){
			    	toast(getResources().getString(R.string.msg_unable_save_file)+res);
			    }
		        break;

		    case 118 :	
		    	createJPEG(res);
		        break;

		    }
	    }
}

	/**
	 * Returns false once the JPEG has been written, and true if no bitmap was made or writing
	 * failed.
	 */
	public boolean createJPEG(String nameFile){
		toast(nameFile);
		boolean ret = true;
		File sto;
	    boolean run = true;

		// Example: maxX of 0 with a 720-wide view on a 1080-wide screen becomes 720, then is
		// raised to 1080. Height is handled the same way against screenHeight.
		if(GeneralValues.maxX < 1) GeneralValues.maxX = webView.getWidth();
		if(GeneralValues.maxY < 1) GeneralValues.maxY = webView.getHeight();

		if(GeneralValues.maxX < GeneralValues.screenWidth) GeneralValues.maxX = GeneralValues.screenWidth;
		if(GeneralValues.maxY < GeneralValues.screenHeight) GeneralValues.maxY = GeneralValues.screenHeight;
	    
	    int x = GeneralValues.maxX;
	    int y = GeneralValues.maxY;
	    Bitmap bitmap = null;
	 
	    // shrink the height step by step until the bitmap fits in memory
	    while (run){
	    	run = false;
		    try{
		    	bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		    }catch(java.lang.OutOfMemoryError e) {
		        // Each out-of-memory failure retries 100 pixels shorter, for example 1080x2400 and
		        // then 1080x2300. The loop ends after a success or once y falls below 1.
		        y = y - 100;
		        if(x > 0 && y > 0) run = true;
		    }
	    }

	    if(bitmap != null){
	    	Canvas canvas = new Canvas(bitmap);
	    	webView.draw(canvas);	    	

    		try{
				sto = new File(nameFile);
		    	if (sto.exists()) sto.delete();
		    	OutputStream outputStream = new FileOutputStream(sto);
	    		// The bitmap is compressed as JPEG at quality 90, and recycle below frees its
	    		// pixels whether or not writing succeeded.
	    		try {
	    			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
	    			outputStream.flush();
	    		} finally {
	    			outputStream.close();
	    		}
	    		
				ret = false;
    		}catch (Exception e){
				toast(getResources().getString(R.string.msg_unable_save_file)+nameFile);
    		}
			bitmap.recycle();
	    }
		return ret;
	}

	
    /**
     * If Instagram is installed, the image is first inserted into MediaStore, with the app name as
     * title and the app_market text as description, and the returned content URI is sent.
     * Otherwise the store page opens. If insertion throws FileNotFoundException, the intent is
     * still started without a stream.
     */
    public void createInstagramIntent(String fileimage){
		toast(getResources().getString(R.string.task_runing));
	    if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
	        Intent shareIntent = new Intent();
	        shareIntent.setAction(Intent.ACTION_SEND);
	        shareIntent.setPackage("com.instagram.android");
			try {
				String path2 = MediaStore.Images.Media.insertImage(getContentResolver(), fileimage,
			                    getResources().getString(R.string.app_name),
			                    getResources().getString(R.string.app_market));
				if (path2 != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
				}
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}shareIntent.setType("image/*");
			startActivity(shareIntent);
	    } else {
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
	    	startActivity(intent);
	    }
    }

    /**
     * Builds ACTION_SEND image intents only for activities whose lowercased package or class name
     * contains nameApp. The first becomes the chooser's main target and the rest are offered as
     * initial intents. Any exception while building or starting these intents is shown in a
     * toast.
     */
    public void share(String nameApp, String fileimage){
	toast(getResources().getString(R.string.task_runing));
	try {
		if (getPackageManager().getLaunchIntentForPackage(nameApp) != null) {
			List<Intent> targetedShareIntents = new ArrayList<>();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
			if (!resInfos.isEmpty()) {
				for (ResolveInfo resInfo : resInfos) {
					Intent targetedShare = new Intent(Intent.ACTION_SEND);
					targetedShare.setType("image/*");
					String packageName = resInfo.activityInfo.packageName;
					String className = resInfo.activityInfo.name;
					if (packageName.toLowerCase().contains(nameApp) || className.toLowerCase().contains(nameApp)) {
						targetedShare.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						targetedShare.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
						targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileimage)));
						targetedShare.setPackage(packageName);
						targetedShareIntents.add(targetedShare);
					}
				}

				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
				startActivity(chooserIntent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + nameApp));
			startActivity(intent);
		}
	}catch (Exception e){
		toast(e.toString());
	}
}


/**
 * Shows a short toast on the application context; every menu action uses it for progress and error
 * messages.
 */
public void toast(String msg){
	Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
	toast.show();
}
}
