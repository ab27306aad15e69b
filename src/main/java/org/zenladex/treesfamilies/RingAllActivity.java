/*
 * Shows an HTML family-tree report, built by a background TaskRingAll, in a WebView, and lets the
 * user save, print, email or share it as HTML or as a JPEG snapshot. onStart starts the task
 * through AsyncTaskRingAllManager when GeneralValues.runTask is set. onTaskComplete then reads
 * GeneralValues.fileTemp into the static summary string and renders it. Every later action works
 * from summary: it is kept across recreation in the instance-state bundle, written to files,
 * stripped for printing, rewritten for email and drawn into a bitmap. The GeneralValues flags
 * runTask and runDone make a finished report load once and not run again.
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

public class RingAllActivity extends Activity implements  OnTaskRingAllCompleteListener {
	/**
	 * Held per instance, while the static fields below outlive a single instance; onCreate assigns
	 * webView each time, so later calls draw the current layout's view.
	 */
	private WebView webView;
	private static SharedPreferences mSettings;
	/**
	 * Accumulated report HTML, where empty means nothing is loaded. onTaskComplete appends to it,
	 * so onCreate must clear it before a new run.
	 */
	private static String summary = "";	// Temp data
	private static String fotoPath;	
	/**
	 * Working strings and indexes shared by the email and print rewrites in onOptionsItemSelected;
	 * each case resets them before use.
	 */
	private static String html;
	private static String remainder;
	private static int tagPosition;
	private static int separatorIndex;
    public static File f;
	public static FileWriter writer;
	private static String iconfile;
	private static String buf = "";
	/**
	 * Holds the running task; onRetainNonConfigurationInstance hands it over so a recreated
	 * activity reattaches to the same task.
	 */
	private AsyncTaskRingAllManager mAsyncTaskRingAllManager;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_ring));
        // One fixed JPEG path reused by the Twitter and Instagram shares; each share overwrites
        // it.
        fotoPath=GeneralValues.mainPath+"tree.jpg"; 
        // Cleared so the next completed task loads its output; onRestoreInstanceState sets it
        // again when a saved report exists.
        GeneralValues.runDone = false;
        summary = "";
		mSettings = getPreferences(Context.MODE_PRIVATE);
		webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

	    mAsyncTaskRingAllManager = new AsyncTaskRingAllManager(this, this);
	    // Reattaches a task retained across a configuration change; on a fresh start
	    // getLastNonConfigurationInstance returns null.
	    mAsyncTaskRingAllManager.handleRetainedTask(getLastNonConfigurationInstance());
    	MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
		ll.addView(adView);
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
	  // Stores the whole HTML so a recreated activity can show it without running the task again.
	  outState.putString("HTML", summary);
  }
	
  @Override
  protected void onRestoreInstanceState(Bundle save) {
	  super.onRestoreInstanceState(save);
	  summary = save.getString("HTML");
	  // A non-empty restored report marks the run as done, which makes onTaskComplete skip the
	  // temp file rather than append a second copy to summary.
	  if (summary.trim().length()>0) {
		  GeneralValues.runDone = true;
	  }
	  webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
  }
  
  @Override
  public void onStart() {
      super.onStart();
      
      // Runs only when a run is requested and none is in progress, so returning from another
      // screen does not start a duplicate.
      if (GeneralValues.runTask) {
	      if (!mAsyncTaskRingAllManager.isWorking()) { 
	    	  mAsyncTaskRingAllManager.setupTask(new TaskRingAll(getResources(), getBaseContext(), mSettings));
	      }
      }
  }
  
  @Override 
  public Object onRetainNonConfigurationInstance() {
    return mAsyncTaskRingAllManager.retainTask();
  }  

  @Override
  public void onTaskComplete(TaskRingAll task) {
      
      if (task.isCancelled()) {
    	  Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
	        		// task.get() rethrows any failure of the task, which is only printed here;
	        		// whether the report loads depends on runDone and on the temp file existing,
	        		// not on result.
	        		Boolean result = false;
	        		try {
	        			result = task.get();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}

	        		if (!GeneralValues.runDone) {
        		    	try {
        		    		File source = new File(GeneralValues.fileTemp);
        		    		if (source.exists()) {
        		    		    FileInputStream fIn = new FileInputStream(source);
        		    		    try {
        		    		    InputStreamReader isr = new InputStreamReader(fIn);
        		    		    BufferedReader buffreader = new BufferedReader(isr);
        		    		    // Lines are joined with no separator, so the line breaks of the
        		    		    // file are dropped from summary.
        		    		    while ((buf=buffreader.readLine()) != null) {
        		    		    	summary = summary + buf;
        		    		    }
        		    		    } finally {
        		    		    	fIn.close();
        		    		    }
        		    		    webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
        		    		    // These measured sizes later set the canvas size in createJPEG;
        		    		    // the width is doubled, so the snapshot is twice as wide as the
        		    		    // view.
        		    		    GeneralValues.maxX = 2 * webView.getMeasuredWidth(); 
        		    		    GeneralValues.maxY = webView.getMeasuredHeight();
        		    		    // Clearing runTask keeps onStart from launching another run after
        		    		    // the report is shown.
        		    		    GeneralValues.runTask = false;
        		    		}
        		    	} catch (FileNotFoundException e) {
        		    		toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
        		    	} catch (IOException e) {
        		    		toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
        		    	}
	        	}	    
        }
  }

@Override
public boolean onCreateOptionsMenu(Menu menu){
	MenuItem  item;
    // These item IDs are matched in onOptionsItemSelected; 104 and 118 also serve as the request
    // codes checked in onActivityResult.
    item = menu.add(Menu.NONE, 104, Menu.NONE, getResources().getString(R.string.menu_save));
    item.setIcon(R.drawable.ic_menu_save);  
    item = menu.add(Menu.NONE, 119, Menu.NONE, getResources().getString(R.string.menu_inst));
    item.setIcon(R.drawable.ic_menu_instagram);
    item = menu.add(Menu.NONE, 112, Menu.NONE, getResources().getString(R.string.menu_twit));
    item.setIcon(R.drawable.ic_menu_twitter);
    item = menu.add(Menu.NONE, 118, Menu.NONE, getResources().getString(R.string.menu_jpeg));
    item.setIcon(R.drawable.ic_menu_gallery);
    item = menu.add(Menu.NONE, 114, Menu.NONE, getResources().getString(R.string.menu_send));
    item.setIcon(R.drawable.ic_menu_send);  
    item = menu.add(Menu.NONE, 113, Menu.NONE, getResources().getString(R.string.menu_prin));
    item.setIcon(R.drawable.ic_menu_print);   
    return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(MenuItem item){	    	
	switch (item.getItemId()) {
	    case 104:
	    	ItemDialog();
	        break;
	    case 118:
	    	JpegDialog();
	        break;        
	    case 114: // Send email
			toast(getResources().getString(R.string.task_runing));
			// Each src='...' value becomes an attachment URI and is replaced in the body by its
			// bare file name, so the mail's HTML refers to attachments by name. For example, "<img
			// src='/sd/a.png'>" becomes "<img src='a.png'>", and /sd/a.png is added to uris.
			html = "";
			remainder = summary;
			ArrayList<Uri> uris = new ArrayList<Uri>();	
			tagPosition = remainder.indexOf("src='");
			// The loop ends when indexOf returns -1; a match at index 0 also ends it.
			while(tagPosition>0){
				html = html + remainder.substring(0,tagPosition+5);
				remainder = remainder.substring(tagPosition+5,remainder.length());
				// remainder now starts at the path, so the next quote closes it; without a closing
				// quote the path stays in remainder and is copied unchanged at the end.
				tagPosition = remainder.indexOf("'");
				if (tagPosition>0) {
					iconfile = remainder.substring(0,tagPosition);
					uris.add(Uri.parse(iconfile)); 
					// The closing quote stays in remainder so it reaches html on the next pass or
					// at the end.
					remainder = remainder.substring(tagPosition,remainder.length());
					separatorIndex = iconfile.lastIndexOf(java.io.File.separator);
					if(separatorIndex>0){
						html = html + iconfile.substring(separatorIndex+1,iconfile.length());
					} else {
						html = html + iconfile;
					}
				}
				tagPosition = remainder.indexOf("src='");
			}
			html = html + remainder;		
			try {
				f = new File(GeneralValues.filePost);	
			    	if (f.exists()) f.delete();
			    	writer = new FileWriter(new File(GeneralValues.filePost));
			    	try {
			    		writer.append(html);
			    		writer.flush();
			    	} finally {
			    		writer.close();
			    	}
			    	// The rewritten HTML file is attached too, but only when the write above
			    	// succeeded.
			    	uris.add(Uri.parse("file://"+GeneralValues.filePost));
			}		    
		    catch (IOException e) {
		    	toast(getResources().getString(R.string.msg_unable_save_file));
	        }
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");	
      	  // With any attachment the intent switches to SEND_MULTIPLE, which takes the URI list in
      	  // EXTRA_STREAM; plain ACTION_SEND remains only when there are no images and the file
      	  // write failed.
      	  if(uris.size()>0){
      	  emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
      	  emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
      	  }    	  
      	  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
      	  startActivity(Intent.createChooser(emailIntent, "Email:"));	        
	        break;           
	    case 113: // Print HTML
			toast(getResources().getString(R.string.task_runing));
			// Removes each <img ...> tag so only text and markup reach the print page: html takes
			// text up to the tag, and remainder resumes after the tag's closing
			// '>'.
			html = ""; // clear HTML
			remainder = summary;
			tagPosition = remainder.indexOf("<img");
			while(tagPosition>=0){
				html = html + remainder.substring(0,tagPosition);
				remainder = remainder.substring(tagPosition+1,remainder.length());
				tagPosition = remainder.indexOf(">");
				if (tagPosition>0) {
					remainder = remainder.substring(tagPosition+1,remainder.length());	
				}
				tagPosition = remainder.indexOf("<img");
			}
			html = html + remainder;
			try {
				f = new File(GeneralValues.filePost);	
			    	if (f.exists()) f.delete();
			    	writer = new FileWriter(new File(GeneralValues.filePost));
			    	try {
			    		writer.append(html);
			    		writer.flush();
			    	} finally {
			    		writer.close();
			    	}
		    }		    
		    catch (IOException e) {
		    	toast(getResources().getString(R.string.msg_unable_save_file));
	        }
			Uri fileuri = Uri.parse("file://"+GeneralValues.filePost);
	        // PrintDialogActivity receives the stripped file by URI, with its MIME type and a
	        // title in the "print" extra.
	        Intent printintent = new Intent(this, PrintDialogActivity.class);
	        printintent.setDataAndType(fileuri, "text/html");
	        printintent.putExtra("print", "FamilyTree");
	    	startActivity(printintent);
	       break;	    	    
	    case 112: // Share to Twitter
			toast(getResources().getString(R.string.task_runing));
			// The snapshot must exist at fotoPath before the share intent points at it;
			// the share runs only when createJPEG reports the picture was written.
			if (!createJPEG(fotoPath)) {
				share("com.twitter.android", fotoPath);
			}
			break;		
	    case 119: // Share to Instagram
			if (!createJPEG(fotoPath)) {
				createInstagramIntent(fotoPath);	
			}
			break;	    		        
	    default:
	        return super.onOptionsItemSelected(item);
	}
	return true;
}

/**
 * Opens FileBrowser with htm/html masks; the chosen path comes back in onActivityResult under
 * request code 104.
 */
public void ItemDialog(){
	String[] str = {"htm","html"};
	Intent i = new Intent();
	i.putExtra("type", FileBrowser.TypeSave);
	i.putExtra("mask", str);
	i.putExtra("path", GeneralValues.dlgPath);
	i.putExtra("temp", "ringall.html");
	i.setClass(this, FileBrowser.class);
     startActivityForResult(i,104);
}

/**
 * Same browser for a jpg target; the result arrives under request code 118 and goes to createJPEG.
 */
public void JpegDialog(){
	String[] str = {"jpg"};
	Intent i = new Intent();
	i.putExtra("type", FileBrowser.TypeSave);
	i.putExtra("mask", str);
	i.putExtra("path", GeneralValues.dlgPath);
	i.putExtra("temp", "ringall.jpg");
	i.setClass(this, FileBrowser.class);
     startActivityForResult(i,118);
}   

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data){
    if (resultCode == RESULT_OK) {
    	      // FileBrowser returns the chosen path in the "file" extra; a cancelled dialog fails
    	      // the RESULT_OK check and does nothing.
    	      String fileName = data.getExtras().getString("file");
    	      switch (requestCode) {
    	      case 118:
    	    	  createJPEG(fileName);
    	      break;
    	      case 104:
        	        toast(fileName);
        	        // Save summary to file
        	        File logFile = new File(fileName);
        	        try {
        	        	// The old file is deleted first so the target holds only the new report.
        	        	if (logFile.exists()) logFile.delete();
        	        	FileWriter writer = new FileWriter(logFile);
        	        	try {
        	        		writer.append(summary);
        	        		writer.flush();
        	        	} finally {
        	        		writer.close();
        	        	}
        	        } catch (Exception e) {
        	        	toast(getResources().getString(R.string.msg_unable_save_file)+fileName);
        	        }
        	        break;
    	      }
    }
}

// Returns false when the picture was written, true otherwise
public boolean  createJPEG(String pathfile){
        toast(pathfile);
        // Size fallbacks run in order: the measured size from onTaskComplete, then the view's
        // current size, then at least the screen size. For example, maxX 0, view width 720 and
        // screen width 1080 give 1080.
        if (GeneralValues.maxX < 1) GeneralValues.maxX = webView.getWidth();
        if (GeneralValues.maxY < 1) GeneralValues.maxY = webView.getHeight();
        if (GeneralValues.maxX < GeneralValues.screenWidth) GeneralValues.maxX = GeneralValues.screenWidth; 
        if (GeneralValues.maxY < GeneralValues.screenHeight) GeneralValues.maxY = GeneralValues.screenHeight;
        int maxX = GeneralValues.maxX;
        int maxY = GeneralValues.maxY;
        Boolean error = true;
        boolean result = true;
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        // On OutOfMemoryError the height shrinks by 100 until allocation succeeds or maxY drops
        // below 1. Starting from 250 it tries 150 and 50, then stops at -50 with bitmap null, so
        // true is returned; the width is never reduced.
        while (error) {
		        try {
		        	  error = false;
		              bitmap = Bitmap.createBitmap(maxX, maxY, bitmapConfig);
		        } catch (OutOfMemoryError e) { // out of memory
		        	error = false;
		        	maxY = maxY-100;
		        	if (maxX<1 || maxY<1){
		        		error = false;
		        	} else {
		        		error = true;
		        	}
		        }
        }
        if (bitmap != null) {
        		// The canvas wraps the bitmap, so the WebView draws straight into it; anything
        		// beyond the bitmap's size is clipped.
        		Canvas canvas = new Canvas(bitmap);
                // Draw Picture onto the canvas
                webView.draw(canvas);
                // Create OutputStream for writing into a file, this stream and
                // compress method do the actual writing into the file
                try {
                	File picfile = new File(pathfile);
        	        if(picfile.exists()) picfile.delete();
                	OutputStream os = new FileOutputStream(picfile);
                	// JPEG at quality 90, written through the stream opened above.
                	try {
                		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                		os.flush();
                	} finally {
                		os.close();
                	}
                	// Reached only when the stream closed without exception; any failure leaves
                	// result true and is reported in a toast.
                	result = false;
                } catch (Exception e2) {
                	toast(getResources().getString(R.string.msg_unable_save_file)+pathfile);
                }
                // Frees the pixel memory at once, whether the write succeeded or failed.
                bitmap.recycle();
        	}    
    return result;
}

public void createInstagramIntent(String pathfile){
	toast(getResources().getString(R.string.task_runing));
	PackageManager pm = getPackageManager();
	String nameApp = "com.instagram.android";
	// getLaunchIntentForPackage returns null when the package is not installed, which leads to the
	// store page instead.
	Intent check = pm.getLaunchIntentForPackage(nameApp);
	if (check != null)
	{
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setPackage(nameApp);
		try
		{
			// insertImage copies the file into MediaStore and returns a content URI string, titled
			// with app_name and described with app_market.
			String path2 = MediaStore.Images.Media.insertImage(getContentResolver(), pathfile, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
			if (path2 != null) {
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
			}
		} catch (FileNotFoundException e)
		{
			// On FileNotFoundException the intent is still sent, only without a stream.
			e.printStackTrace();
		}
		share.setType("image/*");
		startActivity(share);
	} else
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + nameApp));
		startActivity(intent);
	}
}

public void share(String nameApp, String pathfile){
	toast(getResources().getString(R.string.task_runing));

	try
	{
		PackageManager pm = getPackageManager();
		Intent check = pm.getLaunchIntentForPackage(nameApp);
		if (check != null)
		{
			List<Intent> targetShareIntents=new ArrayList<Intent>();
		    Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
		    shareIntent.setType("image/*");
		    // Queries every image share target and keeps those whose package or activity name
		    // contains nameApp; each kept intent carries subject, text and file URI and is pinned
		    // to that package.
		    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
	        if(!resInfos.isEmpty()){
	            for(ResolveInfo resInfo : resInfos){
	                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND); 
	                targetedShareIntent.setType("image/*");
	                String packageName = resInfo.activityInfo.packageName.toLowerCase();
	                String name = resInfo.activityInfo.name.toLowerCase();
	                if (packageName.contains(nameApp)|| name.contains(nameApp)) {
	                	targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
	                	targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
	                	targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathfile)));
	                	targetedShareIntent.setPackage(resInfo.activityInfo.packageName);
	                	targetShareIntents.add(targetedShareIntent);
	                	}
	            }
	            // The first matching intent becomes the chooser's main one and the rest go in
	            // EXTRA_INITIAL_INTENTS; any exception in this method is shown in a
	            // toast.
	            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getResources().getString(R.string.app_name));
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
	            startActivity(chooserIntent);
	        } 
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + nameApp));
			startActivity(intent);
		}
	} catch (Exception e) {
		toast(e.toString());
	}
}
  
  
  /**
   * Short toast shared by every progress and error message in this activity.
   */
  public void toast(String text){
	    Toast toast = Toast.makeText(getApplicationContext(), 
	            text, Toast.LENGTH_SHORT);
	    toast.show();
  }
}
