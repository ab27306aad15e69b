/*
 * Shows a generated HTML report in a WebView and lets the user save, print, email or share it as
 * an image. onStart hands a TaskTreeDown to AsyncTaskTreeDownManager when GeneralValues.runTask is
 * set. onTaskComplete then reads GeneralValues.fileTemp into the static summary and displays it.
 * summary is kept across recreation through the instance-state bundle, and every menu action works
 * from it: written to a chosen file, stripped of images for printing, rewritten with attachments
 * for email, or drawn from the WebView into a JPEG. Most fields are static, so their values
 * outlive any single activity instance.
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

public class TreeDownActivity extends Activity implements OnTaskTreeDownCompleteListener {
	/**
	 * Held per instance; onCreate assigns it the current layout's view.
	 */
	private WebView webView;
	/**
	 * Holds the line just read while onTaskComplete copies the temp file into summary.
	 */
	private static String buf = "";
	private static SharedPreferences mSettings;
	private AsyncTaskTreeDownManager mAsyncTaskTreeDownManager;
	private static String fotoPath;
	/**
	 * The HTML currently displayed; every save, print, email and image action starts from this
	 * text.
	 */
	private static String summary = "";
	/**
	 * Scratch state for the tag-scanning loops in onOptionsItemSelected; it is reset before each
	 * use.
	 */
	private static int tagIndex;
	private static String iconfile;
	private static String remainder;
	private static String html;
	private static int separatorIndex;
	public static File f;
	public static FileWriter writer;
	private String TAG = TreeDownActivity.class.getSimpleName();
	private AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setTitle(getResources().getString(R.string.title_branch));
		// Fixed JPEG target that the Instagram and Twitter actions render into before sharing.
		fotoPath = GeneralValues.mainPath + "tree.jpg";
		// false means the task result has not been shown yet; onTaskComplete loads the file only
		// while it stays false.
		GeneralValues.runDone = false;
		summary = "";
		mSettings = getPreferences(0);
		webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);		
		mAsyncTaskTreeDownManager = new AsyncTaskTreeDownManager(this, this);
		// Receives the object returned by onRetainNonConfigurationInstance of the previous
		// instance, so a task started before a configuration change is reattached instead of lost.
		mAsyncTaskTreeDownManager.handleRetainedTask(getLastNonConfigurationInstance());
		MobileAds.initialize(this,getResources().getString(R.string.admob_app_id));
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
	    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);			
	}
	/* When this activity is closed, make sure adView is destroyed */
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
	protected void onSaveInstanceState(Bundle savedInstanceState) { 
		super.onSaveInstanceState(savedInstanceState); 
		// Save UI state changes to the savedInstanceState. 
		savedInstanceState.putString("HTML",summary); 
	} 
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) { 
		super.onRestoreInstanceState(savedInstanceState);
		// A non-empty restored page marks the run as done, so a task finishing afterwards does not
		// reload and append the file a second time.
		summary = savedInstanceState.getString("HTML");
		if(summary.trim().length()>0) {GeneralValues.runDone = true; }
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	}
	@Override
	public void onStart() {
		super.onStart();
		// A new task starts only when the global flag asks for one and no retained task is still
		// working.
		if (GeneralValues.runTask) {
			if (!mAsyncTaskTreeDownManager.isWorking()) {
				TaskTreeDown taskTreeDown = new TaskTreeDown(getResources(),getBaseContext(),mSettings);
				mAsyncTaskTreeDownManager.setupTask(taskTreeDown);
			}
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskTreeDownManager.retainTask();
	}	
	@Override 
	public void onTaskComplete(TaskTreeDown task) {
		if (task.isCancelled()) {
	        Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
	    } else {
	    	Boolean  result = false;
	    	try { result = task.get();} catch (Exception e) {e.printStackTrace();  }
	    	// Skipped when the page was already restored from saved state.
	    	if (!GeneralValues.runDone) {
	        	try {
	        		File fileT = new File(GeneralValues.fileTemp);
		    		if (fileT.exists()) {
		    			FileInputStream fstream = new FileInputStream(fileT);
				        BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				        // Lines are concatenated with no separators onto whatever summary already
				        // holds; onCreate clears it first.
				        try {
				        	while ((buf = br.readLine()) != null)  {summary = summary + buf ;}
				        } finally { br.close(); }
				        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
				        // Clearing the flag stops onStart from launching another task on the next
				        // start.
				        GeneralValues.runTask = false;
		    		}		          
	        	}
	        	catch (FileNotFoundException e) {toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());} 
	        	catch (IOException e) {toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());}
	        }
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are matched in onOptionsItemSelected; 104 and 118 also serve as request
		// codes for the file browser.
		menu.add(Menu.NONE, 104, Menu.NONE, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
		menu.add(Menu.NONE, 119, Menu.NONE, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
		menu.add(Menu.NONE, 112, Menu.NONE, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);		
		menu.add(Menu.NONE, 118, Menu.NONE, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
		menu.add(Menu.NONE, 114, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
		menu.add(Menu.NONE, 113, Menu.NONE, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
		return super.onCreateOptionsMenu(menu);
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=true;
		switch (item.getItemId()) {
			case 104 : ItemDialog();break;
			// The JPEG is rendered to fotoPath first, and the share step runs only if it was
			// written.
			case 119 : if(!createJPEG(fotoPath)) {createInstagramIntent(fotoPath);} break;
			case 112 : if(!createJPEG(fotoPath)) {share("com.twitter.android",fotoPath);} break;
			case 118 : JpegDialog();break;
			case 113 : toast(getResources().getString(R.string.task_runing));
				// strip the <img> tags before printing
				html = ""; remainder = summary;tagIndex = remainder.indexOf("<img");
				while(tagIndex >= 0){
					html = html + remainder.substring(0,tagIndex);
					remainder = remainder.substring(tagIndex+1,remainder.length());
					tagIndex = remainder.indexOf(">");
					if(tagIndex > 0) {remainder = remainder.substring(tagIndex+1,remainder.length()); }
					tagIndex = remainder.indexOf("<img");
				}
				// Appends the text after the last processed tag.
				html = html + remainder;
				try {
					f = new File(GeneralValues.filePost);
					if (f.exists()) {f.delete();}
					writer = new FileWriter(new File (GeneralValues.filePost));
					writer.append(html);writer.flush(); writer.close();					
				}catch (IOException e) {toast(getResources().getString(R.string.msg_unable_save_file));}
				finally {
					try { if (writer != null) {writer.close();} } catch (IOException e) {}
				}
				// The stripped page is passed to PrintDialogActivity as a file URI with type
				// text/html.
				Uri pdfUri = Uri.parse("file://" + GeneralValues.filePost);				
				Intent intent = new Intent(this, org.zenladex.treesfamilies.PrintDialogActivity.class);
			    intent.setDataAndType(pdfUri,"text/html");
			    intent.putExtra("print", "FamilyTree");
			    startActivity(intent);break;
			case 114 : toast(getResources().getString(R.string.task_runing));				
				// attach the images and point their src attributes to the bare file names
				html = ""; remainder = summary;List<Uri> emailAttachments = new ArrayList<Uri>();
				// Each src='...' value is added as an attachment and replaced by its bare file
				// name. Example: remainder "<img src='/a/b.png'>" gives tagIndex 5, html "<img
				// src='"; the quote is then at 8, so iconfile is "/a/b.png", the separator is at
				// 2, and html becomes "<img src='b.png'>".
				tagIndex = remainder.indexOf("src='");
				while(tagIndex > 0){
					html = html + remainder.substring(0,tagIndex+5);
					remainder = remainder.substring(tagIndex+5,remainder.length());
					tagIndex = remainder.indexOf("'");					
					if(tagIndex > 0){						
						iconfile = remainder.substring(0,tagIndex);
						emailAttachments.add(Uri.parse(iconfile));
						remainder = remainder.substring(tagIndex,remainder.length());
						separatorIndex = iconfile.lastIndexOf(File.separator);
						if(separatorIndex > 0) {html = html + iconfile.substring(separatorIndex+1,iconfile.length());}
						else {html = html + iconfile;}						
					}
					tagIndex = remainder.indexOf("src='");
				}
				html = html + remainder;
				try {
					f = new File(GeneralValues.filePost);
					if (f.exists()) {f.delete();}					
					writer = new FileWriter(new File (GeneralValues.filePost));
					try {writer.append(html);writer.flush();} finally {writer.close();}
					// The rewritten HTML file itself goes after the image attachments.
					emailAttachments.add(Uri.parse("file://" + GeneralValues.filePost));										
				}catch (IOException e) {toast(getResources().getString(R.string.msg_unable_save_file));}				
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
			    // With at least one attachment the intent switches to ACTION_SEND_MULTIPLE, which
			    // carries a list in EXTRA_STREAM.
			    if(emailAttachments.size() > 0) {
			    	emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
			    	emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) emailAttachments);			    	
				} 
			    // The body also carries the rewritten HTML converted to styled text.
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(html));
			    startActivity(Intent.createChooser(emailIntent, "Email:"));break;
			default: ret = super.onOptionsItemSelected(item);
		}
		return ret;	
	}
	/**
	 * Opens FileBrowser limited to htm/html files with a default name; onActivityResult handles
	 * the chosen path under request code 104.
	 */
	public void ItemDialog() {
		String[] sfxs = new String[]{"htm","html"};  
		Intent intent = new Intent(); 
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", sfxs);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treedown.html");
		intent.setClass(this, org.zenladex.treesfamilies.FileBrowser.class);
		startActivityForResult(intent,104);	    	  	
	}
	/**
	 * Same browser for jpg files; the result arrives under request code 118 and is rendered by
	 * createJPEG.
	 */
	public void JpegDialog() {    	
		String[] sfxs = new String[]{"jpg"};
		Intent intent = new Intent(); 
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", sfxs);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "branchall.jpg");
		intent.setClass(this, org.zenladex.treesfamilies.FileBrowser.class);
		startActivityForResult(intent,118);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	    // On RESULT_OK the browser is expected to return the chosen path in the "file" extra.
	    if (resultCode==RESULT_OK) { 
	        Bundle bData = data.getExtras();
	        String sfname = bData.getString("file");
	    	switch (requestCode) {
				case 104 : 
					toast(sfname);
					File textfile = new File(sfname);
					try {
						if (textfile.exists()) {textfile.delete();}
						// This local writer shadows the static field of the same name.
						FileWriter writer = new FileWriter(textfile);
						try {writer.append(summary);writer.flush();} finally {writer.close();}
										
					}catch (Exception e) {toast(getResources().getString(R.string.msg_unable_save_file) + sfname);}
					break;	
				case 118 : createJPEG(sfname);break;
			}		
	    }	
	} 	
	/**
	 * Returns true when no JPEG was written; failed becomes false only after a successful compress
	 * and close. Size comes from the shared maxX and maxY, taken from the WebView when unset and
	 * raised to at least the screen size. Example: maxX 0, view width 720, screenWidth 1080 gives
	 * x = 1080.
	 */
	public boolean createJPEG(String sFileName) {
		Boolean error=true;
		boolean failed = true;
		Bitmap b; 
		toast(sFileName);
		if(GeneralValues.maxX < 1) { GeneralValues.maxX = webView.getWidth(); }
		if(GeneralValues.maxY < 1) { GeneralValues.maxY = webView.getHeight(); }
		if(GeneralValues.maxX < GeneralValues.screenWidth) {GeneralValues.maxX = GeneralValues.screenWidth;}
		if(GeneralValues.maxY < GeneralValues.screenHeight) {GeneralValues.maxY = GeneralValues.screenHeight;}
		int x = GeneralValues.maxX;
		int y = GeneralValues.maxY;
		// shrink the width until the bitmap fits into memory
		while(error){
			b = null;
			try {
				// Cleared before each attempt, so a successful allocation ends the loop after this
				// pass draws and saves.
				error = false;
				b = Bitmap.createBitmap(x,y,Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError e) {
				x = x - 100;
				if(x < 1 || y < 0) {error=false;continue; }					
				error = true;
			}
			if(b != null) {
				Canvas canvas = new Canvas(b);
				// Draws the WebView's current rendering onto the bitmap; only the width shrinks,
				// so the height stays at maxY.
				webView.draw(canvas);
				try {
					File file = new File(sFileName);
					if(file.exists()) {file.delete();}
					OutputStream os = new FileOutputStream(file);
					try {
						b.compress(Bitmap.CompressFormat.JPEG, 90,os);
						os.flush();
					} finally {
						os.close();
					}
					failed=false;
				}catch (Exception ex) {toast(getResources().getString(R.string.msg_unable_save_file) + sFileName);};
				// Frees the bitmap's pixel memory right after saving.
				b.recycle();					
			}
		}		
		return failed;
	}
	public void createInstagramIntent(String sFileName){
		toast(getResources().getString(R.string.task_runing));
		PackageManager packageManager = getPackageManager();
		// getLaunchIntentForPackage returns null when the app is not installed, which leads to the
		// market branch.
		Intent instaIntent = packageManager.getLaunchIntentForPackage("com.instagram.android");
		if (instaIntent != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");			
			try {
		        // Copies the file into the MediaStore gallery under the app name and market text,
		        // and shares the returned content URI.
		        String storeMediaProvider = MediaStore.Images.Media.insertImage(getContentResolver(), 
		        		sFileName, getResources().getString(R.string.app_name), 
		        		getResources().getString(R.string.app_market));
		        if (storeMediaProvider != null) {
		        	Uri mediaUri = Uri.parse(storeMediaProvider);
		        	shareIntent.putExtra(Intent.EXTRA_STREAM,mediaUri);
		        }
		    }catch (FileNotFoundException e) {e.printStackTrace();}
			shareIntent.setType("image/*");
			startActivity(shareIntent);
		} else {
		    // bring user to market
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // Needed when starting an activity for a market link; it opens the store page for the
		    // app.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setData(Uri.parse("market://details?id=com.instagram.android"));
		    startActivity(intent);
		}			
	}	
	public void share(String  nameApp, String sFileName){	 
		 toast(getResources().getString(R.string.task_runing));
	     try {
	    	 PackageManager packageManager = getPackageManager();
	    	 Intent shareIntent = packageManager.getLaunchIntentForPackage(nameApp);
	         if (shareIntent != null) {
		    	  List<Intent> targetedShareIntents = new ArrayList<Intent>();	
				  Intent intent = new Intent(Intent.ACTION_SEND);
				  intent.setType("image/*");
				  List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
				  if(!resInfo.isEmpty()){
					  for (ResolveInfo info : resInfo) {
						  intent = new Intent(Intent.ACTION_SEND);
						  intent.setType("image/*");
						  if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp) ) {
							  intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							  intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							  intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sFileName)));
							  intent.setPackage(info.activityInfo.packageName);
							  targetedShareIntents.add(intent);
						  }
					  }
					  // The first match becomes the chooser's target and the rest are offered as
					  // initial intents. With no match, remove(0) throws, and the outer catch shows
					  // it in a toast.
					  intent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
					  intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					  startActivity(intent);
				  }
	         } else {
			   // bring user to the market
			   Intent intent = new Intent(Intent.ACTION_VIEW);
			   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   intent.setData(Uri.parse("market://details?id="+nameApp));
			   startActivity(intent);
            }
	      } catch (Exception e) {toast(e.toString());}
	}
	
	/**
	 * Uses the application context so the toast does not hold a reference to this activity.
	 */
	public void toast(String msg) {Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();}
}
