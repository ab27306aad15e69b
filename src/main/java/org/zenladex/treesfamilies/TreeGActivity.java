/*
 * Shows the family tree as a drawn bitmap in an ImageView and exports it as a JPEG to a chosen
 * path, by share intent or to the print screen. onCreate resets the static node lists and starts a
 * DrawTreeTask; addNode fills four parallel lists so that one index describes one node, and
 * indexOfId finds that index from a node id. The static bitmap is what saveBitmap writes, and
 * every export path calls saveBitmap directly or through the FileBrowser result.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.i_2;
import androidx.core.content.FileProvider;

import core.AppData;
import core.DrawTreeTask;
import core.TreeDrawer;
import core.TreeTouchListener;
import core.Utils;

import f.u0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import support.AppUtils;

import u3.h_2;

public class TreeGActivity extends Activity {

	public Context context = null;
	public TreeDrawer drawer = null;

	public h_2 adView = null;
	public static ImageView imageView = null;
	public static Bitmap bitmap = null;
	// graph
	public static ArrayList<Integer> nodeX = null; // pixel X coordinate for ID
	public static ArrayList<Integer> nodeIds = null; // nodeID for X coordinate
	public static ArrayList<Integer> nodeWidths = null;
	public static ArrayList<Integer> nodeHeights = null;
	public static int offsetX;
	public static int offsetY;
	public static final ArrayList tempNodes = new ArrayList<>();
	public static final ArrayList tempEdges = new ArrayList<>();
	public static int nodeCounter = 0;
	public static int edgeCounter = 0;
	public static int rowCounter = 0;
	public static final int boxWidth = 220;
	public static final int boxHeight = 70;
	public static final int boxSpacing = 35;
	public static Paint paint = null;
	public static RectF rect = null;
	public boolean touched = false;
	public final Handler handler = new Handler();
	public final i_2 backCallback = new i_2(27, this);

	/**
	 * AppData.screenWidth and screenHeight only grow here: a width of 300 over a current 250 sets
	 * 300, while 200 leaves it unchanged.
	 */
	public static void addNode(int x, int id, int width, int height)
	{
		nodeX.add(x);
		nodeIds.add(id);
		nodeWidths.add(width);
		nodeHeights.add(height);
		// grow the image size to hold the node
		if (width > AppData.screenWidth) AppData.screenWidth = width;
		if (height > AppData.screenHeight) AppData.screenHeight = height;
	}

	/**
	 * Returns the index of the first entry equal to id, or -1 for ids below 1 or when absent. Null
	 * entries are skipped because unboxing one for the comparison would throw a
	 * NullPointerException; the == compares by value since the Integer is unboxed against an int.
	 */
	public static int indexOfId(int id) {
		if (id < 1) return -1;
		for (int i=0; i<nodeIds.size(); i++) {
			if (nodeIds.get(i) == null) continue;
			if (nodeIds.get(i) == id) return i;
		}
		return -1;
	}

	/**
	 * Uses the shared static paint, which must be set before the first call; style, color and
	 * width are set on each call, so every line is drawn green and 3 pixels wide whatever the
	 * paint held before.
	 */
	public static void drawLine(Canvas c, int x1, int y1, int x2, int y2)
	{
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3);
		c.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tree_view);

        context = this;
		Resources res = getResources();

		imageView = (ImageView)findViewById(R.id.imageView1);
        imageView.setOnTouchListener(new TreeTouchListener(this, 0));

        // The static lists are replaced before DrawTreeTask starts, so node data from an earlier
        // opening of this activity is dropped.
        nodeX = new ArrayList<>();
        nodeIds = new ArrayList<>();
        nodeWidths = new ArrayList<>();
        nodeHeights = new ArrayList<>();
    	offsetY = 0;

        DrawTreeTask _suffixes = new DrawTreeTask(this);
        _suffixes.execute();

		// Create the ad and request the ad.
		adView = new h_2(this); // Create a view
		adView.setAdSize(u3.f_2.h); // Set the ad size
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id)); // Set the ad unit ID
	    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
	    u0_2 layoutBuilder = Utils.addAdView(linearLayout, adView, 10);
	    u3.e_2 adRequest = new u3.e_2(layoutBuilder);
	    // Initiate a generic request.
	    adView.b(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) { return super.onMenuItemSelected(featureId, item); }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Resources res = context.getResources();
    	switch (item.getItemId())
    	{
    		case R.id.menu_jpeg:
	    		Toast.makeText(context.getApplicationContext(), res.getString(R.string.task_runing), Toast.LENGTH_SHORT).show();
	    		String[] filter = {"jpg"};
	    		Intent browser = AppUtils.newIntent("type", 2);
	    		browser.putExtra("mask", filter);
	    		browser.putExtra("path", AppData.exportPath);
	    		browser.putExtra("temp", "treeall.jpg");
	    		browser.setClass(this, FileBrowser.class);
	    		// Request code 104 is what onActivityResult maps to saveBitmap with the chosen
	    		// path.
	    		startActivityForResult(browser, 104);
				return true;

	    	case R.id.menu_send:
	    		String fileName1 = AppData.treeImageFile;
	    		Toast.makeText(context.getApplicationContext(), res.getString(R.string.task_runing), Toast.LENGTH_SHORT).show();
	    		// The bitmap is written to AppData.treeImageFile first so the share intent has a
	    		// current file to attach; from API 24 the URI comes from FileProvider with the
	    		// given authority, and if building it fails fileURI stays null.
	    		saveBitmap(fileName1);
				Uri fileURI = null;
				try
				{
					File file = new File(AppData.treeImageFile);
					fileURI = (Build.VERSION.SDK_INT>=24) ? FileProvider.b(getApplicationContext(),
							file, "androidx.multidex.provider") : Uri.fromFile(file);
				}
				catch(Exception e) { AppUtils.logError(e, new StringBuilder("=== e ==="), "==="); }
				try
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name));
					sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
					startActivity(Intent.createChooser(sendIntent, "Email:"));
				}
				catch(Exception e) { AppUtils.logError(e, new StringBuilder("=== e ==="), "==="); }
	    		return true;

	    	case R.id.menu_prin:
	    		String fileName2 = AppData.treeImageFile;
	    		saveBitmap(fileName2);
	    		Toast.makeText(context.getApplicationContext(), res.getString(R.string.task_runing), Toast.LENGTH_SHORT).show();
	    		Uri printFile = Uri.parse("file://" + fileName2); // file name, do not use local name
	    		Intent printIntent = new Intent(((Activity)context), PrintDialogActivity.class);
	    		printIntent.setDataAndType(printFile, "text/html");
	    		printIntent.putExtra("print", "FamilyTree");
		    	((Activity)context).startActivity(printIntent);
	    		return true;
	    	default:
    			return super.onOptionsItemSelected(item);
    	}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			Bundle extras = data.getExtras();
			String res = extras.getString("file");
			switch (requestCode)
			{
				case 104: saveBitmap(res); break; // save screen shot
			}
		}
	}
	
	public void saveBitmap(String fileName)
	{
		Toast.makeText(getApplicationContext(), fileName, Toast.LENGTH_SHORT).show();
		//
		if (bitmap != null) {
			try
			{
				// Reached only when bitmap is set; any existing file is replaced, and the finally
				// block closes the stream even when compress throws.
				File file = new File(fileName);
				if (file.exists()) file.delete();
				
				OutputStream outStream = new FileOutputStream(file);
				try
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
					outStream.flush();
				}
				finally
				{
					outStream.close();
				}
		    }
		    catch (Exception e)
		    {
				AppUtils.logError(e, new StringBuilder("=== e ==="), "===");
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		    }
		}
	}

	@Override
	public void onDestroy()
	{
		if (adView != null) adView.a();
    	super.onDestroy();
	}

    public void onPause() {
		if (adView != null) adView.c();
    	super.onPause();
    }
	
	public void onResume() {
    	super.onResume();
		if (adView != null) adView.d();
    }
    
}
