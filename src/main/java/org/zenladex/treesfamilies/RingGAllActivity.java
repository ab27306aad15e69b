/*
 * Draws a family tree as rings of circles on one bitmap that the user can pan, pinch-zoom, save as
 * a JPEG or share. On creation, a background task loads every person from the local SQLite
 * database through the inner DatabaseHelper. It then walks parent or child links into
 * per-generation strings held in static lists. Its completion callback paints those strings onto
 * the bitmap on the UI thread. GeneralValues.view_person chooses the mode: 3 draws the ancestors
 * of GeneralValues.person as a ring chart, and 0 to 2 draw the descendants of every parentless
 * person as stacked circle groups. Each export or share menu action first writes the current
 * bitmap to a file.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * All tree and drawing state is static, so it outlives a single instance until the next onCreate
 * replaces the lists. The one static paint is shared by every draw helper, and each helper sets
 * only the colour, style and width it needs, so whatever an earlier helper left set carries over
 * to later ones.
 */
public class RingGAllActivity extends Activity {

	private static String TAG = "=====";
	private Context context;
	private AdView adView;
	private AsyncTaskRunner myTask;
	/**
	 * Set by longPressedRunnable once a finger has stayed down for a second; the next ACTION_UP
	 * reads it, clears it and opens the options menu.
	 */
	private boolean isLongPressHandlerActivated = false;
	final Handler longPressHandler = new Handler();
	Runnable longPressedRunnable = new Runnable() {
		public void run() {
			isLongPressHandlerActivated = true;
		}
	};
	
	/**
	 * Created inside the background task; tree walks and both drawing methods query through it, so
	 * none of them can run before doInBackground has assigned it.
	 */
	private DatabaseHelper dbHelper;
	private static ImageView treeImage;
	/**
	 * Filled by DatabaseHelper queries; after getListPerson, persons holds the whole Person table,
	 * and ringAllPerson reads it by index up to cnt_persons.
	 */
	private static List<DBFamily> familys = new ArrayList<DBFamily>();
	private static List<DBPerson> persons = new ArrayList<DBPerson>();
	/**
	 * Row count of the most recent DatabaseHelper query.
	 */
	private static Integer countView;
	
	/**
	 * The finished chart; createJPEG writes it out and reports an error while it is still null.
	 */
	private static Bitmap treeBitmap;
	private static Paint paint;
	private static RectF rect;
	
	/**
	 * In ancestor mode, aLevels.get(i) is the next free segment number on ring i; it grows
	 * together with aPeoples, so both lists have the same length there.
	 */
	private static ArrayList<Integer> aLevels;
	/**
	 * One string per generation: ancestor mode stores "segment:personId;" entries, descendant mode
	 * stores "personId;" entries and is cleared after each root.
	 */
	private static ArrayList<String> aPeoples;
	/**
	 * One entry per descendant tree, generations joined by ":" and persons by ";"; for example
	 * "5;:7;9;:12;:" is root 5 with children 7 and 9 and a grandchild 12.
	 */
	private static ArrayList<String> allPeoples;
	private static int cnt_persons = 0;
	/**
	 * Current generation index while ParentsLo or ParentsHi recurse; each call that descends
	 * increments it and decrements it on return, so it ends where it started.
	 */
	private static int level = 0;

    /**
     * Layout in pixels: diamet (100) is the radius of the central disc and radius (70) the width
     * of each ring, so ring i spans from 100 + 70*(i-1) to 100 + 70*i.
     */
    private static int sizeIcon = 64;
    private static int sizeText = 14;
    private static int boxW = 200;
    private static int boxH = 70;
    private static int diamet = boxW / 2;
    private static int radius = boxH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tree_view);
		
		context = this;

		// The touch listener only changes the ImageView's matrix, so it works before any bitmap is
		// set.
		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new treeTouch());

        // The static lists are recreated before the task starts because doInBackground appends to
        // them; otherwise entries from an earlier instance would be drawn again.
        aLevels = new ArrayList<Integer>();
        aPeoples = new ArrayList<String>();
        allPeoples = new ArrayList<String>();
        GeneralValues.maxX = 0;
        GeneralValues.maxY = 0;
		
		// The task fills the lists off the UI thread, then draws in onPostExecute.
		myTask = new AsyncTaskRunner();
		myTask.execute();
		
		// The banner is added in code to the linearLayout container and loaded with a default
		// request.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

    }

    /**
     * The banner follows the activity lifecycle: it is resumed after super, and paused or
     * destroyed before super.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (adView != null) {
    		adView.resume();
    	}
    }

    @Override
    public void onPause() {
    	if (adView != null) {
    		adView.pause();
    	}
    	super.onPause();
    }

    @Override
    public void onDestroy() {
    	if (adView != null) {
    		adView.destroy();
    	}
    	if (myTask != null) {
    		myTask.cancel(false);
    	}
    	super.onDestroy();
    }
	
	/**
	 * Paints the ancestor chart from aPeoples: generation 0 as a filled central disc and
	 * generation i as 2^i equal ring segments, coloured by gender (1 cyan, 2 magenta, otherwise
	 * grey). Each person also gets a photo and text, and ring outlines and radial dividers are
	 * drawn last. With three generations the centre is (310, 310), ring 2 spans radius 170 to 240,
	 * and each of its four segments covers 90 degrees.
	 */
	private void drawBranchLo() {

	    Log.d(TAG, "=== drawBranch() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
	    
	    // Adds two box sizes of margin to the extent set by ringPerson; for three generations maxX
	    // and maxY are 620, so the bitmap is 1020 by 760.
	    int w = GeneralValues.maxX + boxW * 2;
	    int h = GeneralValues.maxY + boxH * 2;
	    treeBitmap = null;
	    
	    Boolean flag = true;
	    // On OutOfMemoryError the width shrinks by 100 and creation is retried; retrying stops
	    // once the width is no longer positive.
	    while (flag) {
	        try {
	        	flag = false;
	        	
	        	treeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    	    Log.d(TAG, flag + "=== treeBitmap 1= " + treeBitmap.getWidth() + " : " + treeBitmap.getHeight());
	        } catch (OutOfMemoryError e1) {
	        	// retry with a narrower bitmap
	        	w = w - 100;
	        	if (w < 1 || h < 0) {
	            	flag = false;
	        	} else {
	        		flag = true;
	        	}
	        }
	    }
	    
		int x = 0;
		int y = 0;
		double angle = 0;
		double dist = 0;
	    int cnt = 0;
	    
        if (treeBitmap == null) return;
        Canvas canvas = new Canvas(treeBitmap);
        paint = new Paint();
        canvas.drawColor(Color.WHITE);
        
	    // The centre lies one ring width per generation plus the disc radius from the top-left
	    // corner, which leaves room for the outermost ring on both sides.
	    int centerX = ((aPeoples.size()) * radius) + diamet;
	    int centerY = ((aPeoples.size()) * radius) + diamet;
	    
        // Green backdrop reaching the outer edge of the last ring; person segments are painted
        // over it, so empty positions show green.
        circleDraw(canvas, centerX, centerY, ((aPeoples.size() - 1) * radius) + diamet, Color.GREEN);

	    for (int i = 0; i < aPeoples.size(); i++) {
	    	if (aPeoples.get(i).trim().length() > 0) {
	    		
	    		// ring i has 2^i segments
	    		cnt = Sequences2(i);
	    	    angle = (2 * Math.PI) / cnt;
	    		dist = (Math.PI * 2 * (i * radius));
	    		
	    	    Log.d(TAG, "=== drawRing = " + cnt + " - " + angle + " - " + dist);
	    		
	    	    int id = 0;
	            Bitmap img = null;
	            int colorf = 0;
	    	    
	    		String[] peoples = aPeoples.get(i).split(";");
	    		for (int p = 0; p < peoples.length; p++) {
	    			if (peoples[p].trim().length() > 0) {
	    				
	    				// entry is "segment:personId"
	    				String[] ids = peoples[p].split(":");
	    				int nr = 0;
	    				try {
	    					nr =  Integer.parseInt(ids[0]);
	    				} catch(NumberFormatException e) {
	    				}
	    				try {
	    					id =  Integer.parseInt(ids[1]);
	    				} catch(NumberFormatException e) {
	    					id = 0;
	    				}
	    				
	    				// Start angle of segment nr in radians from the positive x axis; because
	    				// canvas y grows downward, larger angles run clockwise. For example, ring
	    				// 2 has 4 segments, so nr 3 starts at 3π/2, pointing straight up.
	    				angle = nr * (2 * Math.PI) / cnt;
	    				
	    				DBPerson person = dbHelper.getPerson(id);
	                    int datatyp = person.getField_Gender();
	                    String name = person.getField_Name();
	                    String birth = person.getField_Birth();
	                    String death = person.getField_Death();
	                    String name1 = GeneralUtils.OneName(name);
	                    String name2 = GeneralUtils.TwoName(name);
	                    String name3 = GeneralUtils.TreName(name);
	                    String date = GeneralUtils.DateName(birth, death);
	                    
	                    // image
	                    img = null;
	                    if (name.trim().length() > 0) {
	                        String fotoFile = GeneralValues.fotoPath + person._field_Id + ".jpg";
	                        boolean b = new File(fotoFile).exists();
	                        if (b) {
	                            int w_tmp = 64;
	                            int h_tmp = 64;
	                            img = GeneralImage.getResizedBitmap(fotoFile, w_tmp, h_tmp, 1);
	                        }
	                    }
	                    
	                    // draw
	                    if (datatyp == 1) {
	                        colorf = Color.CYAN;
	                    } else
	                    if (datatyp == 2) {
	                        colorf = Color.MAGENTA;
	                    } else {
	                        colorf = Color.GRAY;
	                    }
	    	    		
	    	    		// Generation 0 is the subject: a disc of radius diamet in the gender
	    	    		// colour, the photo placed half a box left of and a full box above the
	    	    		// centre, and four white text lines stacked downward.
	    	    		if (i == 0) {
	    	    	        circleDraw(canvas, centerX, centerY, diamet, colorf);
	    	    	        if (img != null) { canvas.drawBitmap(img, centerX - boxH / 2, centerY - boxH, paint); }
	    	    	        textDraw(canvas, name1, centerX, centerY, Color.WHITE);
	    	    	        textDraw(canvas, name2, centerX, centerY + sizeText, Color.WHITE);
	    	    	        textDraw(canvas, name3, centerX, centerY + (sizeText * 2), Color.WHITE);
	    	    	        textDraw(canvas, date, centerX, centerY + (sizeText * 3), Color.WHITE);
	    	    		} else {
	    	    			// s and e are the segment's start and end in degrees, as Path.addArc
	    	    			// expects; e is s plus 360/cnt, so segment 3 of ring 2 runs from 270
	    	    			// to 360.
	    	    			float s = (float) (angle * 180 / Math.PI);
	    	    			float e = s + (float) (180 * ((2 * Math.PI) / cnt) / Math.PI);
	    	    			if (datatyp == 1) {
	    	    	    	    segmentDraw(canvas, centerX, centerY, diamet + (radius * (i - 1)), diamet + (radius * i), s, e, Color.CYAN);
	    	    			} else
	    	    			if (datatyp == 2) {
	    	    	    	    segmentDraw(canvas, centerX, centerY, diamet + (radius * (i - 1)), diamet + (radius * i), s, e, Color.MAGENTA);
	    	    			} else {
	    	    	    	    segmentDraw(canvas, centerX, centerY, diamet + (radius * (i - 1)), diamet + (radius * i), s, e, Color.GRAY);
	    	    			}
	    	    	        // The icon's anchor is the inner-arc point at the start angle. In the
	    	    	        // screen's lower-left, upper-left and upper-right quadrants it is
	    	    	        // shifted left and/or up by the icon size; from 0 to π/2 (lower right)
	    	    	        // it is drawn unshifted.
	    	    	        if (img != null) {
	    	    				x = (int) (centerX + (diamet + (radius * (i - 1))) * Math.cos(angle));
	    	    				y = (int) (centerY + (diamet + (radius * (i - 1))) * Math.sin(angle));
	    	    				
	    	    				// shift the icon into the segment depending on the quadrant
	    	    	        	if (angle >= (Math.PI / 2) && angle < Math.PI) { x = x - sizeIcon; }
	    	    				if (angle >= Math.PI && angle < (Math.PI * 3 / 2)) { x = x - sizeIcon; y = y - sizeIcon; }
	    	    				if (angle >= (Math.PI * 3 / 2) && angle < Math.PI * 2) { y = y - sizeIcon; }
	    	    				
	    	    	        	canvas.drawBitmap(img, x, y, paint);
	    	    	        }
	    					// Text runs along circles just beyond the inner arc, one text size
	    					// apart, with the date innermost and name1 outermost. It starts at
	    					// angle s: the distance along each circle's path is that circle's
	    					// radius times s in radians, and sizeIcon/2 is the offset away from
	    					// the path.
	    					textR1Draw(canvas, date, centerX, centerY, diamet + (radius * (i - 1)) + (sizeText), Color.WHITE, (float) Math.toRadians(s) * (diamet + (radius * (i - 1)) + (sizeText)), sizeIcon / 2);
	    					textR1Draw(canvas, name3, centerX, centerY, diamet + (radius * (i - 1)) + (sizeText * 2), Color.WHITE, (float) Math.toRadians(s) * (diamet + (radius * (i - 1)) + (sizeText * 2)), sizeIcon / 2);
	    					textR1Draw(canvas, name2, centerX, centerY, diamet + (radius * (i - 1)) + (sizeText * 3), Color.WHITE, (float) Math.toRadians(s) * (diamet + (radius * (i - 1)) + (sizeText * 3)), sizeIcon / 2);
	    					textR1Draw(canvas, name1, centerX, centerY, diamet + (radius * (i - 1)) + (sizeText * 4), Color.WHITE, (float) Math.toRadians(s) * (diamet + (radius * (i - 1)) + (sizeText * 4)), sizeIcon / 2);
	    	    		}
	    			} 
	    		} 
	    	} 
	    } 
	    
	    // Light grey outlines at every ring boundary, drawn after the fills so they stay on top;
	    // paint is left in stroke style.
	    for (int i = 0; i < aPeoples.size(); i++) {
	    	Path path = new Path();
	    	paint.setStrokeWidth(3);
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setColor(Color.LTGRAY);
	        
	    	path.addCircle(centerX, centerY, ((diamet + (radius * i))), Path.Direction.CW);
	    	canvas.drawPath(path, paint);
	    }
	    
	    // Radial dividers run from inner to outer edge at every multiple of the segment angle; p
	    // runs up to cnt inclusive, so the line at 2π redraws the one at 0.
	    for (int i = 0; i < aPeoples.size(); i++) {
	    	if (i > 0) {
        		cnt = Sequences2(i);
	    	    angle = (2 * Math.PI) / cnt;
	            for (int p = 0; p <= cnt; p++) {
	            	
	            	int x1 = (int)(centerX + ((diamet + (radius * (i - 1))) * Math.cos(angle * p)));
	            	int y1 = (int)(centerY + ((diamet + (radius * (i - 1))) * Math.sin(angle * p)));

	            	int x2 = (int)(centerX + ((diamet + (radius * i)) * Math.cos(angle * p)));
	            	int y2 = (int)(centerY + ((diamet + (radius * i)) * Math.sin(angle * p)));

	            	lineDraw(canvas, 3, x1, y1, x2, y2, Color.LTGRAY);
	            }
	    	}
	    }

	    /* base image */
		treeImage.setImageBitmap(treeBitmap);
	}
	
	/**
	 * Paints each descendant tree from allPeoples as its own group of circles, stacked top to
	 * bottom. The root's photo and text sit at the group's centre, and the names and dates of
	 * generation i run one after another along a circle of radius 70*i + 70. With three levels and
	 * y = 50, the centre is (280, 330), the circles have radii 140 and 210, and the next group
	 * starts at y = 610.
	 */
	private void drawBranchHi() {

	    Log.d(TAG, "=== drawBranch() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
	    
	    // The extent comes from ringAllPerson, which widens maxX to the widest group and adds each
	    // group's height to maxY; boxH adds margin at the right and bottom.
	    int w = GeneralValues.maxX + boxH;
	    int h = GeneralValues.maxY + boxH;
	    treeBitmap = null;
	    
	    Boolean flag = true;
	    // On OutOfMemoryError the height shrinks by 100 and creation is retried, until it succeeds
	    // or the height is no longer positive.
	    while (flag) {
	        try {
	        	flag = false;
	        	treeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        } catch (OutOfMemoryError e1) {
	        	// retry with a lower bitmap
	        	h = h - 100;
	        	if (w < 0 || h < 1) {
	            	flag = false;
	        	} else {
	        		flag = true;
	        	}
	        }
	    }
	    
		// Top edge of the next group: 50 pixels down at first, then moved past each drawn group.
		int y = 50;
	    int rix = 0;
	    int riy = 0;
	    
        if (treeBitmap == null) return;
        Canvas canvas = new Canvas(treeBitmap);
        paint = new Paint();
        canvas.drawColor(Color.WHITE);
        
		Rect rect = new Rect();
        int id;
        
	    for (int j = 0; j < allPeoples.size(); j++) {
	    	Log.d(TAG, "=== allPeoples = " + allPeoples.get(j));
	    	
	    	if (allPeoples.get(j).trim().length() > 0) {
	    		// levels are separated by ":", persons of a level by ";"
	    		String[] aParent = allPeoples.get(j).split(":");
	    		
	    		// Trees with a single level are skipped and do not advance y; the trailing ":"
	    		// adds no empty element because String.split drops trailing empty strings.
	    		if (aParent.length > 1) {
	    			// The group's centre sits one ring width per level plus boxH from the left
	    			// edge and from y.
	    			rix = (aParent.length * radius) + boxH;
	    			riy = y + (aParent.length * radius) + boxH;
	    		} else {
	    			continue;
	    		}
	    			
	    		for (int i = 0; i < aParent.length; i++) {
	    			Log.d(TAG, "=== peoples = " + aParent[i]);
	    			
	    			// Distance along the circle where the next name begins; it resets for every
	    			// generation, so each level starts at the path's origin.
	    			float aLevel = 0;
	    			
	    			if (aParent[i].trim().length() > 0) {
	    				
	    	    		String[] peoples = aParent[i].split(";");
	    	    		
	    	    		for (int p = 0; p < peoples.length; p++) {

	        	    		if (peoples[p].trim().length() > 0) {
	        	    			
	        	    			try {
	        	    				id =  Integer.parseInt(peoples[p]);
	        	    			} catch(NumberFormatException e) {
	        	    				id = 0;
	        	    			}
	        	    			
	        	    			DBPerson person = dbHelper.getPerson(id);
	        	                int datatyp = person.getField_Gender();
	        	                
	        	                String name = person.getField_Name();
	        		            String birth = person.getField_Birth();
	        		            String death = person.getField_Death();
	        		            String date = GeneralUtils.DateName(birth, death);
	        		            
	                            int color = 0;
	                            if (datatyp == 1) {
	                                color = Color.CYAN;
	                            } else
	                            if (datatyp == 2) {
	                                color = Color.MAGENTA;
	                            } else {
	                                color = Color.GRAY;
	                            }
	                            
	                            // image
	                            Bitmap img = null;
	                            if (name.trim().length() > 0) {
	                                String fotoFile = GeneralValues.fotoPath + person._field_Id + ".jpg";
	                                boolean b = new File(fotoFile).exists();
	                                if (b) {
	                                    int w_tmp = 64;
	                                    int h_tmp = 64;
	                                    img = GeneralImage.getResizedBitmap(fotoFile, w_tmp, h_tmp, 1);
	                                }
	                            }
	        		            
	        		            // The root is drawn at the centre with its photo and four lines in
	        		            // its gender colour; textDraw also sets the text size that the
	        		            // measurements in later levels rely on.
	        		            if (i == 0) {
	        	                    if (img != null) { 
	        	                        canvas.drawBitmap(img, rix - (boxH / 2), riy - boxH, paint);
	        	                    }
	        	                    
	        	                    String dates = GeneralUtils.DateName(birth, death);
	                				String names1 = GeneralUtils.OneName(name);
	                				String names2 = GeneralUtils.TwoName(name);
	                				String names3 = GeneralUtils.TreName(name);
	    	        	            
	                            	textDraw(canvas, names1, rix, riy, color);
		        		            textDraw(canvas, names2, rix, riy + sizeText, color);
			        		        textDraw(canvas, names3, rix, riy + (sizeText * 2), color);
			        		        textDraw(canvas, dates, rix, riy + (sizeText * 3), color);
	                        	
	        		            } else {
	                    			// textRDraw writes the full name 10 pixels off the circle and
	                    			// strokes that circle green; textR1Draw writes the date 30
	                    			// pixels off the same circle, starting at the same point.
	                    			textRDraw(canvas, name, rix, riy, (radius * i) + boxH, color, aLevel, 10);
	    	        	            
	                				textR1Draw(canvas, date, rix, riy, (i * radius) + boxH, color, aLevel, 30);
	                				
	                				// next name continues along the circle after this one
	                    			String newName = name + "   ";
	                    			paint.getTextBounds(newName, 0, newName.length(), rect);
	                    			aLevel = aLevel + paint.measureText(newName);
	        		            }

	        	    		}
	    	    			
	    	    		}
	    				
	    			}
	    			
	    		}
	    		
    			// The next group starts below this one's outermost circle: centre plus the largest
    			// radius (levels times 70) plus boxH.
    			y = riy + (aParent.length * radius) + boxH;
    			
	    	}
	    	
	    }
	    
	    /* base image */
		treeImage.setImageBitmap(treeBitmap);
	}

    /**
     * Centres the text horizontally on x by subtracting half its measured width, and puts the
     * baseline half the bounds height below y. Sets the shared paint's colour, stroke width and
     * text size, which later calls keep.
     */
    private void textDraw(Canvas canvas, String title, int x, int y, int color) {

        Rect rect = new Rect();
        
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setTextSize(sizeText);
        paint.getTextBounds(title, 0, title.length(), rect);
        float widths = paint.measureText(title);
        float x1 = (x - (widths / 2));
        float y1 = (y + (rect.height() / 2.0f));
        canvas.drawText(title, x1, y1, paint);
    }

    /**
     * Writes title along a circle around (x, y), with angle as the distance along the path where
     * the text starts and yoffset as its distance from the path. It then strokes the same circle
     * green at width 3, and those settings stay on the shared paint.
     */
    private void textRDraw(Canvas canvas, String title, int x, int y, int radius, int color, float angle, float yoffset) {
        Path path = new Path();
		paint.setStrokeWidth(1);
		path.addCircle(x, y, radius, Path.Direction.CW);
		path.offset(0,  0);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(color);
	    
	    canvas.drawTextOnPath(title, path, angle, yoffset, paint);
	    
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3);
	    paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
    }

    /**
     * Same text placement as textRDraw, but without stroking the circle.
     */
    private void textR1Draw(Canvas canvas, String title, int x, int y, int radius, int color, float angle, float yoffset) {
        Path path = new Path();
		paint.setStrokeWidth(1);
		path.addCircle(x, y, radius, Path.Direction.CW);
		path.offset(0,  0);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(color);
	    
	    canvas.drawTextOnPath(title, path, angle, yoffset, paint);
    }

    /**
     * Fills and strokes a circle in one colour, using whatever stroke width the paint currently
     * has.
     */
    private void circleDraw(Canvas canvas, int x, int y, int radius, int color) {
        Path path = new Path();
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setColor(color);
	    path.addCircle(x, y, radius, Path.Direction.CW);
	    canvas.drawPath(path, paint);
    }

    /**
     * Sets stroke style, colour and width s on the shared paint, where they stay for later calls.
     */
    private void lineDraw(Canvas canvas, int s, int x1, int y1, int x2, int y2, int color) {
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setColor(color);
	    paint.setStrokeWidth(s);
	    canvas.drawLine(x1, y1, x2, y2, paint);
    }
    
    /**
     * Builds the path from the inner arc, a line out to radius r2 at endAngle, the outer arc swept
     * back to startAngle and a line in to radius r1, then fills it. For endAngle 360 and r2 240,
     * the outward line ends at (cx + 240, cy). Antialiasing stays on for the shared paint
     * afterwards.
     */
    private void segmentDraw(Canvas canvas, int cx, int cy, int r1, int r2, float startAngle, float endAngle, int color) {
    	paint.setAntiAlias(true);
    	paint.setColor(color);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        // ring segment between radius r1 and r2, angles in degrees
        Path path = new Path();
        RectF rect = new RectF(cx - r1, cy - r1, cx + r1, cy + r1);
        path.addArc(rect, startAngle, endAngle - startAngle);
        path.lineTo((float) (cx + r2 * Math.cos(Math.toRadians(endAngle))), (float) (cy + r2 * Math.sin(Math.toRadians(endAngle))));
        RectF oval = new RectF(cx - r2, cy - r2, cx + r2, cy + r2);
        path.arcTo(oval, endAngle, startAngle - endAngle);
        path.lineTo((float) (cx + r1 * Math.cos(Math.toRadians(startAngle))), (float) (cy + r1 * Math.sin(Math.toRadians(startAngle))));
        canvas.drawPath(path, paint);
    }
    
    /**
     * Handles every person with no father or mother rows; when treeGender is non-zero, only
     * persons of that gender qualify. For each one it collects descendants by generation with
     * ParentsHi and joins the non-blank generations into one allPeoples entry. It also grows the
     * extent: maxX becomes at least 140 per level plus 70, and maxY gains 140 per level plus 140,
     * which is 560 for three levels.
     */
    private void ringAllPerson() {

        String tmp = "";
        for (int i = 0; i < cnt_persons; i++) {
        	
        	if (GeneralValues.treeGender != 0) {
    	        if (GeneralValues.treeGender != persons.get(i)._field_Gender) {
    	        	continue;
    	        }
        	} 
        	
        	int id = persons.get(i)._field_Id;
        	
            List<DBFather> fathers = dbHelper.getListFather(id);
            List<DBMother> mothers = dbHelper.getListMother(id);
            
            // only persons without parents start a tree
            if (fathers.size() != 0 || mothers.size() != 0) {
    			continue;
    		}
            
            level = 0;
            // Generation 0 must exist before ParentsHi appends the root at index level.
            aPeoples.add("");
            
    	    ParentsHi(persons.get(i));
            // A root without children leaves a single level and produces no entry.
            if (aPeoples.size() > 1) {
                tmp = "";
    	    	for (int j = 0; j < aPeoples.size(); j++) {
    	    		if (aPeoples.get(j).trim().length() > 0) {
        	    		tmp += aPeoples.get(j) + ":";
    	    		}
    	        }
                allPeoples.add(tmp);
                
                int wx = (aPeoples.size() * radius * 2) + boxH;
	    	    if (GeneralValues.maxX < wx) {
	    	    	GeneralValues.maxX = wx;
	    	    }
	    	    
	    	    wx = (aPeoples.size() * radius * 2) + boxH * 2;
	    	    GeneralValues.maxY = GeneralValues.maxY + wx;

            }

            // Cleared so the next root's generations start at index 0.
            aPeoples.clear();
    	    
        }
        
    }
    
    /**
     * Puts the chosen person in segment 0 of generation 0, collects ancestors with ParentsLo, and
     * sets both extents to 140 per generation plus 200, which is 620 for three generations.
     */
    private void ringPerson(DBPerson person) {
        
        level = 0;
        aLevels.add(0);
        aPeoples.add("");
        aPeoples.set(level, aPeoples.get(level) + "0:" + person._field_Id);
        ParentsLo(person, 0);
        
        GeneralValues.maxX = (aPeoples.size() * boxH * 2) + boxW;
        GeneralValues.maxY = (aPeoples.size() * boxH * 2) + boxW; 
        
    }

    /**
     * Walks up the tree depth-first. For a person with any parent rows it moves one generation
     * out, records each father under that level's current segment number and each mother under the
     * next one, recursing into each before moving on. A child in segment nr has its father in
     * segment 2*nr and its mother in 2*nr+1 one ring out: the subject's parents get 0 and 1 on
     * ring 1, the father's parents get 0 and 1 on ring 2, and the mother's parents get 2 and 3,
     * also when the father has none.
     */
    private void ParentsLo(DBPerson person, int nr) {
        
        List<DBFather> fathers = dbHelper.getListFather(person._field_Id);
        List<DBMother> mothers = dbHelper.getListMother(person._field_Id);
        // A person with no parent rows ends the branch before level changes, which keeps level
        // balanced.
        if (fathers.size() == 0 && mothers.size() == 0) { return; }
        level++;
        
        // The first visit to a generation creates its string and its counter together.
        if (aPeoples.size() <= level) {
            aLevels.add(0);
            aPeoples.add("");
        }
        
        // the father's segment on this level lies just outside the child's segment nr
        int no = nr * 2;
        
        if (fathers.size() > 0) {
            for (int i=0; i<fathers.size(); i++) {
                int id_f = fathers.get(i)._field_FatherId;
                DBPerson ps = dbHelper.getPerson(id_f);
                aPeoples.set(level, aPeoples.get(level) + no + ":" + ps._field_Id + ";");
                ParentsLo(ps, no);
            }
        }
        
        // The counter is stored after the fathers and again after the mothers, so two segment
        // numbers are used even if one parent side is empty.
        no++;
        aLevels.set(level, no);
        
        if (mothers.size() > 0) {
            for (int i=0; i<mothers.size(); i++) {
                int id_m = mothers.get(i)._field_MotherId;
                DBPerson pd = dbHelper.getPerson(id_m);
                aPeoples.set(level, aPeoples.get(level) + no + ":" + pd._field_Id + ";");
                ParentsLo(pd, no);
            }
        }
        
        no++;
        aLevels.set(level, no);
        
        level--;

    }
    
    /**
     * Walks down the tree depth-first: appends the person's id to the current generation, then
     * finds children through Father rows naming them as father and Mother rows naming them as
     * mother. It recurses into each child one generation deeper, and when both kinds of rows
     * exist, children found through Father rows come first.
     */
    private void ParentsHi(DBPerson person) {
        
        aPeoples.set(level, aPeoples.get(level) + person._field_Id + ";");
        
        List<DBFather> fathers = dbHelper.getChildFather(person._field_Id);
        List<DBMother> mothers = dbHelper.getChildMother(person._field_Id);
        
        if (fathers.size() == 0 && mothers.size() == 0) {
            return;
        }
        
        level++;

        // level grows by one per call, so adding one string is enough to make index level valid.
        if (aPeoples.size() - 1 < level) {
            aPeoples.add("");
        }

        if (fathers.size() != 0 && mothers.size() == 0) {
            for (int i = 0; i < fathers.size(); i++) {
            int id_f = fathers.get(i)._field_PersonId;
            DBPerson pf = dbHelper.getPerson(id_f);
                ParentsHi(pf);
            }
            
        } else 
        if (fathers.size() == 0 && mothers.size() != 0) {
            for (int i = 0; i < mothers.size(); i++) {
            int id_m = mothers.get(i)._field_PersonId;
            DBPerson pm = dbHelper.getPerson(id_m);
                ParentsHi(pm);
            }
            
        } else {
            for (int i = 0; i < fathers.size(); i++) {
            int id_f = fathers.get(i)._field_PersonId;
            DBPerson pf = dbHelper.getPerson(id_f);
                String s = aPeoples.get(level);
                ParentsHi(pf);
            }
            
            for (int i = 0; i < mothers.size(); i++) {
            int id_m = mothers.get(i)._field_PersonId;
            DBPerson pm = dbHelper.getPerson(id_m);
                String s = aPeoples.get(level);
                ParentsHi(pm);
            }
        }
        
        level--;

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);

		return true;
	}
	
	@Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (Build.VERSION.SDK_INT < 18) {
            if (item.getTitleCondensed() != null) {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * Every share action first writes the bitmap to GeneralValues.fileJpeg and passes that path
	 * on; the JPEG item lets the user pick a file instead, and the write happens in
	 * onActivityResult under request code 104.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_jpeg:
			JpegDialog();
			return true;
		case R.id.menu_send:
			SendDialog();
			return true;
		case R.id.menu_twit:
			if (!createJPEG(GeneralValues.fileJpeg)) {
				share("com.twitter.android", GeneralValues.fileJpeg);
			}
			return true;
		case R.id.menu_face:
			if (!createJPEG(GeneralValues.fileJpeg)) {
				createFacebookIntent(GeneralValues.fileJpeg);
			}
			return true;
		case R.id.menu_inst:
			if (!createJPEG(GeneralValues.fileJpeg)) {
				createInstagramIntent(GeneralValues.fileJpeg);
			}
			return true;
		case R.id.menu_prin:
			if (!createJPEG(GeneralValues.fileJpeg)) {
				sendPrintIntent(GeneralValues.fileJpeg);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    /**
     * Opens FileBrowser with type 2, a jpg mask, the starting folder and a default file name; the
     * chosen path returns as the "file" extra.
     */
    public void JpegDialog() {
    	toast(getResources().getString(R.string.task_runing));
    	String[] mask = { "jpg" };
    	Intent intent = new Intent();
    	intent.putExtra("type", FileBrowser.TypeSave);
    	intent.putExtra("mask", mask);
    	intent.putExtra("path", GeneralValues.dlgPath);
    	intent.putExtra("temp", "treeall.jpg");
    	intent.setClass(this, FileBrowser.class);
    	startActivityForResult(intent, 104);
    }
    
	public void SendDialog() {

		toast(getResources().getString(R.string.task_runing));
		if (createJPEG(GeneralValues.fileJpeg)) {
			return;
		}

		ArrayList<Uri> uris = new ArrayList<Uri>();
		String str = "file://" + GeneralValues.fileJpeg;
		uris.add(Uri.parse(str));

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
		if (uris.size() > 0) {
			emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(emailIntent, "Email:"));

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so the extras are read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) { 
        	return; 
        }

        String fileName = intent.getExtras().getString("file");
        if (requestCode == 104) {
    		createJPEG(fileName);
        }
    }
	
	/**
	 * Returns true when nothing was written, either because treeBitmap is null or because
	 * deleting, opening or writing threw; false means the JPEG was saved at quality 90. An
	 * existing file at the path is deleted first, and the path is shown as a toast.
	 */
	public boolean createJPEG(String fileJpeg) {

        boolean bError = true;

        toast(fileJpeg);

        if (treeBitmap != null) {
            try {
            	File file = new File(fileJpeg);
            	if (file.exists()) {
            		file.delete();
            	}
            	OutputStream out = new FileOutputStream(file);
            	try {
            		treeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            		out.flush();
            	} finally {
            		out.close();
            	}
                
                bError = false;
                
            } catch (Exception e) {
                Log.e(TAG, "createJPEG", e);
            }
        }
        
        return bError;
    }
	
	/**
	 * Passes the image path to MyFacebook as the "foto" extra, with an empty "video" extra.
	 */
	public void createFacebookIntent(String fName) {
		toast(getResources().getString(R.string.task_runing));

		Intent intent = new Intent();

		intent.putExtra("foto", fName);
		intent.putExtra("video", "");
		intent.setClass(this, MyFacebook.class);
		startActivity(intent);
	}
	
	/**
	 * If the hard-coded package has a launch intent, the image is inserted into the MediaStore and
	 * the returned uri is shared to that package; otherwise that package's store page opens. If
	 * insertion throws FileNotFoundException, the share still starts without a stream.
	 */
	public void createInstagramIntent(String fName) {
		toast(getResources().getString(R.string.task_runing));

		PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");
		if (launchIntent != null) {

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				String url = MediaStore.Images.Media.insertImage(
						getContentResolver(), 
						fName, 
						getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
				if (url != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			shareIntent.setType("image/*");
			startActivity(shareIntent);
				
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}

	}
	
	public void share(String nameApp, String fileName) {

		toast(getResources().getString(R.string.task_runing));
		
		try
	    {
	        PackageManager pm = getPackageManager();

	        Intent launchIntent = pm.getLaunchIntentForPackage(nameApp);

	        if (launchIntent == null) {
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.setData(Uri.parse("market://details?id=" + nameApp));
	    		startActivity(intent);
	        } else {
	        
	        List<Intent> targetShareIntents = new ArrayList<Intent>();
	        Intent shareIntent = new Intent();
	        shareIntent.setAction(Intent.ACTION_SEND);
	        shareIntent.setType("image/*");
	        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
	        if (!resInfos.isEmpty()) {
	            
	        	for (ResolveInfo resInfo : resInfos) {
	                String packageName = resInfo.activityInfo.packageName;
	                if (packageName.toLowerCase().contains(nameApp) || resInfo.activityInfo.name.toLowerCase().contains(nameApp)) {
	                    Intent share = new Intent();
	                    share.setAction(Intent.ACTION_SEND);
	                    share.setType("image/*");
	                    share.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
	                    share.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.app_market));
	                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
	                    share.setPackage(packageName);
	                    targetShareIntents.add(share);
	                }
	            }
	        	
	        	if (!targetShareIntents.isEmpty()) {
	                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), this.getResources().getString(R.string.app_name));
	                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
	                startActivity(chooserIntent);
	            }
	        	
	        }
	        }
	    } catch (Exception e) {
	    }
		
	}
	
	public void sendPrintIntent(String fileJpeg) {
		toast(getResources().getString(R.string.task_runing));
		Uri uri = Uri.parse("file://" + fileJpeg);
		Intent intent = new Intent(this, PrintDialogActivity.class);
		intent.setDataAndType(uri,"text/html");
		intent.putExtra("print", "FamilyTree");
		startActivity(intent);
	}
	
    public void toast(String title) {
		Toast.makeText(getApplicationContext(), title, Toast.LENGTH_SHORT).show();
    }
	
	/** 2 to the power of n */
	private int Sequences2(int n) {
		// n = 3 gives 8; n = 0 or any negative n gives 1.
		int x = 1;
		
		for (int i = 0; i < n; i++) {
			x = x * 2;
		}
		
		return x;
		
	}
	
	/**
	 * Builds the generation strings off the UI thread and draws them on it. onPreExecute sets
	 * runWork and shows a cancellable spinner. doInBackground loads all persons and picks ancestor
	 * mode for view_person 3 or descendant mode for 0 to 2. onPostExecute clears runWork, draws
	 * with the matching method and dismisses the spinner; any other view_person value builds and
	 * draws nothing.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String resp;
		ProgressDialog progressDialog;
		private int cur;

		@Override
		protected String doInBackground(String... params) {

		    Log.d(TAG, "doInBackground = " + GeneralValues.view_person);

            // dbHelper stays null until this line runs; getListPerson also sets cnt_persons.
            dbHelper = new DatabaseHelper(context);
            dbHelper.getListPerson();
            cnt_persons = persons.size();

            // Recreated again here: a task from an earlier instance may have kept appending to the
            // lists made in onCreate, and tasks run one after another, so it has finished by now.
            aLevels = new ArrayList<Integer>();
            aPeoples = new ArrayList<String>();
            allPeoples = new ArrayList<String>();
            GeneralValues.maxX = 0;
            GeneralValues.maxY = 0;

            if (GeneralValues.view_person == 3) {
                ringPerson(GeneralValues.person);
            } else 
            if (GeneralValues.view_person == 2) {
            	ringAllPerson();
            } else 
            if (GeneralValues.view_person == 1) {
            	ringAllPerson();
            } else 
            if (GeneralValues.view_person == 0) {
            	ringAllPerson();
            }

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			
		    Log.d(TAG, "onPostExecute");
			
			GeneralValues.runWork = false;
	    	
            if (GeneralValues.view_person == 3) {
    			drawBranchLo();
            } else 
            if (GeneralValues.view_person == 2) {
    			drawBranchHi();
            } else 
            if (GeneralValues.view_person == 1) {
    			drawBranchHi();
            } else 
            if (GeneralValues.view_person == 0) {
            	drawBranchHi();
            }

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
		    Log.d(TAG, "onPreExecute");
			GeneralValues.runWork = true;
			progressDialog = new ProgressDialog(RingGAllActivity.this);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(context.getResources().getString(R.string.task_runing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// Expects text[0] to be a numeric string.
			progressDialog.setProgress(Integer.parseInt(text[0]));
		}

	}
	
	/**
	 * Pans with one finger and pinch-zooms with two, rebuilding matrix after every event from
	 * savedMatrix (the matrix at gesture start) plus the current offset or scale, then applying it
	 * to the view.
	 */
	private class treeTouch implements View.OnTouchListener {
		
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		int mode = NONE;
		
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			dumpEvent(event);

			Log.v("===", "=== onTouch.ACTION == " + event.getAction());

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
                // The runnable flags a long press after 1000 ms; only ACTION_UP removes it, so the
                // flag depends only on how long the first finger stays down.
                longPressHandler.postDelayed(longPressedRunnable, 1000);
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A second finger closer than 10 pixels is ignored, which keeps oldDist from
				// nearing zero before it is used as a divisor.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_UP:
                longPressHandler.removeCallbacks(longPressedRunnable);
                // A long press opens the menu and returns before setImageMatrix; otherwise
                // execution falls through to the ACTION_POINTER_UP case, which resets mode to
                // NONE.
                if (isLongPressHandlerActivated) {
                    Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
                    isLongPressHandlerActivated = false;
                    openOptionsMenu();
                    return false;
                }
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// The offset is measured from the ACTION_DOWN point and applied to the saved
					// matrix, so repeated moves do not add up.
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the finger distance at gesture start: moving from
						// 100 to 150 pixels apart gives 1.5, centred on the starting midpoint.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}

			view.setImageMatrix(matrix);
			return true;
		}

		private void dumpEvent(MotionEvent event) {
		    String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		    int action = event.getAction();
		    int actionCode = action & MotionEvent.ACTION_MASK;
		    String s = names[actionCode];
		    int n = event.getPointerCount();
		    for (int i = 0; i < n; i++) {
		        int id = event.getPointerId(i);
		        float x = event.getX(i);
		        float y = event.getY(i);
		    }
		}

		/** Determine the space between the first two fingers */
		private float spacing(MotionEvent event) {
			// Fingers at (0, 0) and (30, 40) are 50 apart.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/** Calculate the mid point of the first two fingers */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

	}
	
	/**
	 * Opens the FamilyTree.s3db file directly with SQLiteDatabase.openDatabase rather than through
	 * the helper's getters, so the code shown never triggers onCreate or onUpgrade and the tables
	 * must already exist. Each query method opens the database, reads the whole cursor into model
	 * objects and closes it again; errors are printed and leave the result empty or null.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		
		private SQLiteDatabase database = null;

		public DatabaseHelper(Context context) {
			super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
			
            // Replaces the outer activity's context field with the one passed in.
            RingGAllActivity.this.context = context;
			Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		public void openDatabase() {
	        GeneralValues.dbPath = context.getDatabasePath("FamilyTree" + ".s3db").getPath();
	    	Log.d("LOG_TAG", "== openDatabase() == " + GeneralValues.dbPath);

	        // After closeDatabase the handle is kept but closed, so it is reopened on the next
	        // query; an open handle is reused.
	        if (database == null || !database.isOpen()) {
	    		database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	    	}

		}
		
		public void closeDatabase() {
			Log.d("LOG_TAG", "== closeDatabase()");
			if (database != null) {
				database.close();
			}
		}
		
	    public void getListFamily() {
			Log.d("LOG_TAG", "== getListFamily()");
			try {
				openDatabase();
				familys.clear();
				String selectQuery = "SELECT * FROM Family";
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Column 0 is the integer id and columns 1 to 11 are read as strings, in table
					// column order.
					DBFamily family = new DBFamily(
							 c.getInt(0)
							,c.getString(1)
							,c.getString(2)
							,c.getString(3)
							,c.getString(4)
							,c.getString(5)
							,c.getString(6)
							,c.getString(7)
							,c.getString(8)
							,c.getString(9)
							,c.getString(10)
							,c.getString(11));
					familys.add(family);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("LOG_TAG", "== doInBackground = " + familys.size());
		}
	    
	    public void getListPersonF(int family) {
			try {
				openDatabase();
				persons.clear();
				String selectQuery = "SELECT * FROM Person WHERE field_FamilyId = " + family;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Columns 0, 1 and 3 are read as integers and the rest as strings, in the
					// order DBPerson's constructor takes them.
					DBPerson person = new DBPerson(
							 c.getInt(0)
							,c.getInt(1)
							,c.getString(2)
							,c.getInt(3)
							,c.getString(4)
							,c.getString(5)
							,c.getString(6)
							,c.getString(7)
							,c.getString(8)
							,c.getString(9)
							,c.getString(10)
							,c.getString(11)
							,c.getString(12)
							,c.getString(13)
							,c.getString(14)
							,c.getString(15)
							,c.getString(16)
							,c.getString(17)
							,c.getString(18)
							,c.getString(19)
							,c.getString(20)
							,c.getString(21)
							,c.getString(22)
							,c.getString(23)
							,c.getString(24)
							,c.getString(25));
					persons.add(person);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        /**
         * Replaces persons with every Person row and sets cnt_persons, which ringAllPerson uses as
         * its loop bound; if an error occurs, persons keeps the rows added before it.
         */
        public void getListPerson() {
            Log.d("LOG_TAG", "== getListPerson()");
            try {
                openDatabase();
                persons.clear();
                String selectQuery = "SELECT * FROM Person";
                Cursor c = database.rawQuery(selectQuery, null);
                countView = c.getCount();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DBPerson person = new DBPerson(
                             c.getInt(0)
                            ,c.getInt(1)
                            ,c.getString(2)
                            ,c.getInt(3)
                            ,c.getString(4)
                            ,c.getString(5)
                            ,c.getString(6)
                            ,c.getString(7)
                            ,c.getString(8)
                            ,c.getString(9)
                            ,c.getString(10)
                            ,c.getString(11)
                            ,c.getString(12)
                            ,c.getString(13)
                            ,c.getString(14)
                            ,c.getString(15)
                            ,c.getString(16)
                            ,c.getString(17)
                            ,c.getString(18)
                            ,c.getString(19)
                            ,c.getString(20)
                            ,c.getString(21)
                            ,c.getString(22)
                            ,c.getString(23)
                            ,c.getString(24)
                            ,c.getString(25));
                    persons.add(person);
                    c.moveToNext();
                }
                c.close();
                closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cnt_persons = persons.size();
            Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
        }

        public DBFamily getFamily(int id) {
			DBFamily family = null;
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Family WHERE field_Id=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				c.moveToFirst();
				family = new DBFamily(
						 c.getInt(0)
						,c.getString(1)
						,c.getString(2)
						,c.getString(3)
						,c.getString(4)
						,c.getString(5)
						,c.getString(6)
						,c.getString(7)
						,c.getString(8)
						,c.getString(9)
						,c.getString(10)
						,c.getString(11));
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			return family;
	    }
		
		/**
		 * Returns null when no row has this id or the query fails, because reading from an empty
		 * cursor throws and the exception is caught.
		 */
		public DBPerson getPerson(int id) {
	    	DBPerson person = null;
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Person WHERE field_Id=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				c.moveToFirst();
				person = new DBPerson(
						 c.getInt(0)
						,c.getInt(1)
						,c.getString(2)
						,c.getInt(3)
						,c.getString(4)
						,c.getString(5)
						,c.getString(6)
						,c.getString(7)
						,c.getString(8)
						,c.getString(9)
						,c.getString(10)
						,c.getString(11)
						,c.getString(12)
						,c.getString(13)
						,c.getString(14)
						,c.getString(15)
						,c.getString(16)
						,c.getString(17)
						,c.getString(18)
						,c.getString(19)
						,c.getString(20)
						,c.getString(21)
						,c.getString(22)
						,c.getString(23)
						,c.getString(24)
						,c.getString(25));
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
			return person;
	    }

		/**
		 * Father rows whose field_PersonId is id, which are that person's fathers; ParentsLo reads
		 * each father's id from _field_FatherId.
		 */
		public List<DBFather> getListFather(int id) {
	    	List<DBFather> fathers = new ArrayList<DBFather>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Father WHERE field_PersonId=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBFather father = new DBFather(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2));
					fathers.add(father);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return fathers;
		}
		
	    /**
	     * Mother rows whose field_PersonId is id; ParentsLo reads each mother's id from
	     * _field_MotherId.
	     */
	    public List<DBMother> getListMother(int id) {
	    	List<DBMother> mothers = new ArrayList<DBMother>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Mother WHERE field_PersonId=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBMother mother = new DBMother(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2));
					mothers.add(mother);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return mothers;
	    }
	    
	    /**
	     * Father rows naming id in field_FatherId, which are that person's children; ParentsHi
	     * reads each child's id from _field_PersonId.
	     */
	    public List<DBFather> getChildFather(int id) {
	    	List<DBFather> fathers = new ArrayList<DBFather>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Father WHERE field_FatherId=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBFather father = new DBFather(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2));
					fathers.add(father);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return fathers;
		}
		
	    /**
	     * Mother rows naming id in field_MotherId; ParentsHi reads each child's id from
	     * _field_PersonId.
	     */
	    public List<DBMother> getChildMother(int id) {
	    	List<DBMother> mothers = new ArrayList<DBMother>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Mother WHERE field_MotherId=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBMother mother = new DBMother(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2));
					mothers.add(mother);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return mothers;
	    }
	    
		/**
		 * Spouse rows for this person: columns 0 to 2 as integers, 3 to 6 as strings.
		 */
		public List<DBSpouse> getListSpouse(int id) {
	    	List<DBSpouse> spouses = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Spouse WHERE field_PersonId=" + id;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBSpouse spouse = new DBSpouse(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2)
							,c.getString(3)
							,c.getString(4)
							,c.getString(5)
							,c.getString(6));
					spouses.add(spouse);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return spouses;
		}
		
		/**
		 * Spouse rows that link exactly this person to this spouse, in that direction.
		 */
		public List<DBSpouse> getListSpouses(int personId, int spouseId) {
	    	List<DBSpouse> spouses = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				String selectQuery = "SELECT * FROM Spouse WHERE " + "field_PersonId=" + personId + " AND " + "field_SpouseId=" + spouseId;
				Cursor c = database.rawQuery(selectQuery, null);
				countView = c.getCount();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					DBSpouse spouse = new DBSpouse(
							 c.getInt(0)
							,c.getInt(1)
							,c.getInt(2)
							,c.getString(3)
							,c.getString(4)
							,c.getString(5)
							,c.getString(6));
					spouses.add(spouse);
					c.moveToNext();
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return spouses;
		}
		
	}
	
}
