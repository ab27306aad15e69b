/*
 * Shows a family tree as HTML in a WebView and lets the user export it as an HTML file, a JPEG
 * screenshot, an email attachment or a print job. The page lives in the static html field: onStart
 * launches a LoadTreeTask through the TaskManager when AppData.updateBuffer is set, and
 * onTaskComplete then reads the tree HTML file into html and loads it into webView. Menu choices
 * that save to a user-chosen path open FileBrowser for a result, and onActivityResult writes the
 * file once a path comes back. Instance state carries html across recreation, and the TaskManager
 * hands a running task to the new instance on a configuration change.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.emoji2.text.z_2;

import core.AppData;
import core.LoadTreeTask;
import core.OnTaskCompleteListener;
import core.TaskManager;
import core.TreeWebViewClient;
import core.Utils;

import f.u0_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import support.AppUtils;

import u3.h_2;

public class TreeActivity extends Activity implements OnTaskCompleteListener
{
    public h_2 adView = null;
    public static String html = "";
    public static String imagePath;
    public static WebView webView = null;
    public static SharedPreferences prefs = null;
    //
    public static File tempFile = null;
    public static FileWriter tempWriter = null;

    public TaskManager loader = null;
    public static String line = "";
    public ProgressDialog progressDialog;
    //
    public static String stripped;
    public static String buffer;
    public static int imgIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        Log.v("===", "=== TreeActivity =");
        setTitle(getResources().getString(R.string.title_tree));
        // Fixed screenshot target used by the share path; user saves go to the path FileBrowser
        // returns instead.
        imagePath = AppData.workDir + "tree.jpg"; // name for screen shot
        // Cleared so onTaskComplete reads the tree file again; onRestoreInstanceState sets it back
        // when saved HTML is restored after this.
        AppData.htmlLoaded = false; // html loaded
        html = ""; // clear html text
        prefs = getPreferences(MODE_PRIVATE);
        webView = (WebView)findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);   // allow JavaScript
        webSettings.setBuiltInZoomControls(true); // allow zoom
        webSettings.setSupportZoom(true);         // allow zoom
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.title_tree), getResources().getString(R.string.task_runing));
        webView.setWebViewClient(new TreeWebViewClient(this, alertDialog, 3));
        //
        loader = new TaskManager(this, this);
        // Takes up the state kept by onRetainNonConfigurationInstance before a configuration
        // change; on a first start the platform passes null here.
        loader.attach(getLastNonConfigurationInstance());
        // Create the ad and request the ad.
        adView = new h_2(this); // Create a view
        adView.setAdSize(u3.f_2.h); // Set the ad size
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id)); // Set the ad unit ID
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        u0_2 layoutBuilder = Utils.addAdView(linearLayout, adView, 10);
        u3.e_2 adRequest = new u3.e_2(layoutBuilder);
        adView.b(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids double as request codes: 104 and 118 are reused in startActivityForResult
		// and matched again in onActivityResult.
		menu.add(0, 104, Menu.NONE, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);			// save
		menu.add(0, 118, Menu.NONE, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);		// save jpeg
		menu.add(0, 114, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);			// send email
		menu.add(0, 113, Menu.NONE, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);			// print
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 104:	// save HTML
			String[] mask1 = {"htm", "html"};
			// FileBrowser gets the extension mask, start folder and a default name; the chosen
			// path comes back as the "file" extra and the HTML is written in onActivityResult.
			Intent browser1 = AppUtils.newIntent("type", 2);
			browser1.putExtra("mask", mask1);
			browser1.putExtra("path", AppData.exportPath);
			browser1.putExtra("temp", "treeall.html");
			browser1.setClass(this, FileBrowser.class);
			startActivityForResult(browser1, 104);
			break;

		case 118:	// save image
			String[] mask2 = {"jpg"};
			Intent browser2 = AppUtils.newIntent("type", 2);
			browser2.putExtra("mask", mask2);
			browser2.putExtra("path", AppData.exportPath);
			browser2.putExtra("temp", "treeall.jpg"); // template for saved file
			browser2.setClass(this, FileBrowser.class);
			startActivityForResult(browser2, 118);
			break;
//
		case 114: // Send email
			showToast(getResources().getString(R.string.task_runing));
			//
			try
			{
				// The full HTML is written to AppData.tempHtmlFile so it can go out as the
				// attachment; a write failure only shows a toast and the mail is still offered.
				tempFile = new File(AppData.tempHtmlFile);
				if (tempFile.exists()) tempFile.delete();	// remove old file
				tempWriter = new FileWriter(new File(AppData.tempHtmlFile));
				tempWriter.append(html);
				tempWriter.flush();
				tempWriter.close();
			}
			catch(IOException e) {
				showToast(getResources().getString(R.string.msg_unable_save_file));
			}
			Uri htmlURI = null;
			try
			{
				// From API 24 the URI comes from FileProvider with the given authority, below it a
				// plain file URI; if building it throws, htmlURI stays null.
				htmlURI = (Build.VERSION.SDK_INT>=24) ? FileProvider.b(getApplicationContext(), new File(AppData.tempHtmlFile), "androidx.multidex.provider") :
					Uri.fromFile(new File(AppData.tempHtmlFile));
			}
			catch(Exception e) {
				AppUtils.logError(e, new StringBuilder("=== e ==="), "===");
			}

			// The body is the HTML rendered to plain text and cut after the first ");}", so for a
			// marker starting at index 40 the body begins at index 43. If the marker is absent,
			// indexOf gives -1 and only the first two characters are dropped.
			Spanned spann = (Build.VERSION.SDK_INT>=24) ? z_2.h(html) : Html.fromHtml(html);
			buffer = spann.toString();
			imgIndex = buffer.indexOf(");}");
			buffer = buffer.substring(imgIndex+3);
			try
			{
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("message/rfc822"); // Email only
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, buffer);
				sendIntent.putExtra(Intent.EXTRA_STREAM, htmlURI);
				startActivity(Intent.createChooser(sendIntent, "Email:"));
			}
			catch(Exception e) {
				AppUtils.logError(e, new StringBuilder("=== e ==="), "===");
			}
			break;

		case 113:	// print HTML

			showToast(getResources().getString(R.string.task_runing));
			// simple print, image tags are removed from the html
			stripped = "";
			buffer = html;
			// Removes <img ...> tags and keeps the text around them. Trace with "a<img src=x>b":
			// the tag starts at 1, so "a" is kept and buffer becomes "img src=x>b"; the first ">"
			// is at 9, so buffer becomes "b"; no tag remains and stripped ends as "ab".
			while ((imgIndex = buffer.indexOf("<img")) > 0)
			{
				stripped += buffer.substring(0, imgIndex);
				buffer = buffer.substring(imgIndex+1);
				imgIndex = buffer.indexOf(">");
				if (imgIndex > 0) buffer = buffer.substring(imgIndex+1);
			}
			stripped += buffer;

			try
			{
				tempFile = new File(AppData.tempHtmlFile);
				if (tempFile.exists()) tempFile.delete();	// remove old file
				tempWriter = new FileWriter(new File(AppData.tempHtmlFile));
				tempWriter.append(stripped);
				tempWriter.flush();
				tempWriter.close();
			}
			catch(IOException e) {
				showToast(getResources().getString(R.string.msg_unable_save_file));
			}
			//
			// start manually print with options
			Uri printFile = Uri.parse("file://" + AppData.tempHtmlFile); // file name, do not use local name
			Intent printIntent = new Intent(this, PrintDialogActivity.class);
			printIntent.setDataAndType(printFile, "text/html");
			printIntent.putExtra("print", "FamilyTree");
			startActivity(printIntent);
			break;
//
		case 119: // post to INSTAGRAM
			// The screenshot is written to imagePath first because shareImage reads the image from
			// that path.
			saveScreenshot(imagePath); // save screen shot
			shareImage(imagePath);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Share image to other applications.
	 * 
	 * @param imageFileName
	 */
	// open chooses to send screen shot
	public void shareImage(String imageFileName)
	{
		showToast(getResources().getString(R.string.task_runing));
        // If Instagram installed, open now with save fileName
		PackageManager pm = getPackageManager();
		// getLaunchIntentForPackage returns null when the target app is not installed, which
		// selects the store branch below.
		Intent appInstagram = pm.getLaunchIntentForPackage("com.instagram.android");
		if (appInstagram != null) {
			Intent instagram = new Intent(); 
	        instagram.setAction(Intent.ACTION_SEND);
	        instagram.setPackage("com.instagram.android");
	        try
	        {
	            // The JPEG is inserted into the media store and the returned content URI string is
	            // attached; if the file is missing, the intent is still sent without a stream.
	            String valueStr2 = MediaStore.Images.Media.insertImage(getContentResolver(), imageFileName, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
	            Uri imageURI = Uri.parse(valueStr2);
	            instagram.putExtra(Intent.EXTRA_STREAM, imageURI);
	        }
	        catch(FileNotFoundException e) {
	        	e.printStackTrace();
	        }
	        instagram.setType("image/*");
	        startActivity(instagram);
		} else {
			// Open Market
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(goToMarket);			
		}
	}

	// create screen shot from webView
	public void saveScreenshot(String fileName)
	{
		showToast(fileName);
		// update screenshot size if need
        if (AppData.screenWidth < 1) AppData.screenWidth = TreeActivity.webView.getWidth();
        if (AppData.screenHeight < 1) AppData.screenHeight = TreeActivity.webView.getHeight();
        if (AppData.screenWidth < AppData.minScreenWidth) AppData.screenWidth = AppData.minScreenWidth;
        if (AppData.screenHeight < AppData.minScreenHeight) AppData.screenHeight = AppData.minScreenHeight;
        int offsetX = 100; // extra space
		int offsetY = 100; // reserved space
		// for large tree, image can't be saved, reduce size by 100 until OutOfMemoryError
		Bitmap screen = null;
		int screenW = AppData.screenWidth;
		int screenH = AppData.screenHeight;
		Boolean noMemory = true;
		// Each OutOfMemoryError shrinks both sides by 100 and retries, so 1000x800 becomes
		// 900x700, then 800x600. Once a side drops below 0 the loop ends with screen still null
		// and nothing is written.
		while (noMemory) {
			try {
				noMemory = false;
		        screen = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError ome) {
				screenW -= offsetY;
				screenH -= offsetX;
				if ((screenW < 0) || (screenH < 0)) {
					noMemory = false;
				} else {
					noMemory = true;
				}
			}
		}
		if (screen != null) {
	        Canvas canvas = new Canvas(screen);
	        // The WebView draws into the bitmap at the chosen size, so content outside it is cut
	        // off.
	        TreeActivity.webView.draw(canvas);
        //
	        try
	        {
		        File fileJPEG = new File(fileName);
		        if (fileJPEG.exists()) fileJPEG.delete();
		        
		        OutputStream outStream = new FileOutputStream(fileJPEG);
		        screen.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
		        outStream.flush();
		        outStream.close();
	        }
	        catch (Exception e) {
	        	showToast(getResources().getString(R.string.msg_unable_save_file) + fileName);
	        }
	        screen.recycle();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful FileBrowser result is handled; the chosen path arrives in the "file"
		// extra.
		if (resultCode == RESULT_OK)
		{
			Bundle extras = data.getExtras();
			String res = extras.getString("file");
			switch (requestCode)
			{
			case 104: // save html
				showToast(res);
				File f = new File(res);
				try
				{
					// Any existing file at the chosen path is replaced by the whole html buffer;
					// any failure shows a toast with the path.
					if (f.exists()) f.delete();
					FileWriter json = new FileWriter(f);
					json.append(html);
					json.flush();
					json.close();
				}
				catch(Exception e) {
					showToast(getResources().getString(R.string.msg_unable_save_file) + res);
				}
				break;
			case 118: // save screenshot
				saveScreenshot(res);
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored so a recreated activity can show the tree without running the loader again;
		// onRestoreInstanceState reads it back.
		outState.putString("HTML", html);
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        html = savedInstanceState.getString("HTML");
		// A non-blank restored page marks the HTML as loaded, so onTaskComplete returns without
		// reading the tree file again.
		if (html.trim().length() > 0) AppData.htmlLoaded = true;
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// A load starts only when AppData.updateBuffer is set and the TaskManager reports no task
		// in progress.
		if (AppData.updateBuffer)
	        if (!loader.isWorking()) { 
	        	LoadTreeTask task = new LoadTreeTask(getResources(), getBaseContext(), prefs);
	        	loader.task = task;
	        	task.setTaskManager(loader);
	        	((LoadTreeTask) loader.task).execute();
	        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The detached state is what getLastNonConfigurationInstance returns in the next onCreate,
        // where loader.attach takes it up.
        return loader.detach(); // called on config change
    } 

    /** Called when leaving the activity */
	@Override
	public void onPause()
	{
	    if (adView != null) adView.c();
	    super.onPause();
	}
	
	/** Called when returning to the activity */
	@Override
	public void onResume()
	{
		super.onResume();
	    if (adView != null) adView.d();
	}
	
	/** Called before the activity is destroyed */
	@Override
	public void onDestroy()
	{
	    // Destroy the AdView.
	    if (adView != null) adView.a();
	    super.onDestroy();
	}
	
	/**
	 * For TreeActivity
	 */
	@Override
	public void onTaskComplete(LoadTreeTask task)
	{
        if (task.isCancelled()) Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        else {
            Boolean result = false;
            try
            {
                result = task.get();
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
        	// If html already holds a page, as after a restore, the file is not read again.
        	if (AppData.htmlLoaded) return; // tree.html was create and html beffer inited, load from ready html
    			try
    	        {
    	        	// Lines of the tree file are appended to html without line breaks, the page is
    	        	// shown, and updateBuffer is cleared so onStart does not reload; if the file
    	        	// is missing nothing changes and updateBuffer stays set.
    	        	File file = new File(AppData.treeHtmlFile); // tree.html
    	        	if (file.exists())
    	        	{
    	        		FileInputStream inputStream = new FileInputStream(file);
    	        		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    	        		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    	        		try {
    	        			while ( (line = bufferedReader.readLine())!=null ) html += line;
    	        		} finally {
    	        			bufferedReader.close();
    	        		}
    	        		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    	    			AppData.updateBuffer = false; // update buffer OK
    	        	}
    	        }
    	        catch (FileNotFoundException e) {
    	            showToast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
    	        }
    	        catch (IOException e) {
    	        	showToast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
    	        }
        	
        				}
    }

    /** show toast message */
    public void showToast(String msg) { Context context = getApplicationContext(); Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT); toast.show(); }
}
