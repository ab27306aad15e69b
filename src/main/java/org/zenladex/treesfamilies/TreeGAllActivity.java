/*
 * Lays out a family database as one large bitmap tree that the user can pan, pinch-zoom and
 * export. On create, a background task loads all persons through the inner SQLite helper into
 * static lists and fills the parallel per-person arrays. It then computes box positions with one
 * of two recursive layouts: a single tree grown from the selected person, or one tree per
 * parentless root placed alternately right and left of a central trunk. It then shifts and
 * optionally flips the coordinates. On the UI thread drawBranch paints connectors and boxes into
 * treeBitmap and shows it in the ImageView. The menu actions write that bitmap to a JPEG and hand
 * the file to share, mail, print or file-browser activities, so they only produce a file once
 * layout and drawing have finished.
 */
package org.zenladex.treesfamilies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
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
 * Most state is static and shared by the background layout and the drawing code. Static values
 * outlive an activity instance, so the task recreates the lists and resets the counters before
 * every layout run.
 */
@SuppressLint("DrawAllocation") 
public class TreeGAllActivity extends Activity {

	private Context context;
	private Resources resources;
	private static List<DBFamily> familys = new ArrayList<DBFamily>();
	private static List<DBPerson> persons = new ArrayList<DBPerson>();
	/**
	 * Created inside doInBackground and used again later by drawBranch on the UI thread, so it is
	 * null until the task has started.
	 */
	private DatabaseHelper dbHelper;

	private static ImageView treeImage;
	/**
	 * Parallel lists: index i in every list refers to persons.get(i). aX1/aY1 hold the box's
	 * top-left corner and aX2/aY2 its link end point, with -1 meaning not placed. aBougth holds
	 * the tree number (0 = not placed by a tree walk). aParent and aProgen hold the index and the
	 * id of the parent through which the walk reached the person. aChilde is -1 for a child placed
	 * by ParentsChilds, otherwise the id of a co-parent or spouse placed on the same row.
	 */
	private static ArrayList<Integer> aPeoples, aSexs, aFamilys, aFather, aMother, aSpouse, aX1, aY1, aX2, aY2, aBougth, aParent, aProgen, aChilde;
	private static Paint paint;
	private static RectF rect;
	private static Bitmap treeBitmap;
	/**
	 * After doInBackground, maxX is the x of the central trunk in the multi-tree modes, and maxY
	 * is the larger of YmaxL and YmaxR, used for the vertical flip and the trunk length.
	 */
	private static int maxX, maxY;
	private static boolean testError = false;
	/**
	 * A box is 220 by 70 pixels; the photo icon is 64 pixels square so it fits inside the box with
	 * a 3-pixel margin on each side.
	 */
	private static int Sex = 0, boxW = 220, boxH = 70, sizeIcon = boxH -6;
	/**
	 * Bougth is the running tree number stamped on each placed person. Parens and Progen carry the
	 * parent index and parent id into the next AddInfo call. XmaxL/XmaxR and YmaxL/YmaxR are the
	 * extents reached on the left and right sides. cntL/cntR count the root trees placed on each
	 * side.
	 */
	private static int Bougth = 0, Parens = 0, Progen = 0, XmaxL = 0, YmaxL = 0, XmaxR = 0, YmaxR = 0, cntL = 0, cntR = 0;
	/**
	 * Working copies of cntL/cntR; LinkTree decrements them so each root's trunk line sits 5
	 * pixels from the next.
	 */
	private static int curL = 0, curR = 0, shadow = 5;
	private static boolean one1 = false, one2 = false;
	/**
	 * halfBoxH (35) is the vertical middle of a box, where trunk stubs attach; level tracks the
	 * recursion depth of ParentsChilds.
	 */
	private static int halfBoxH = boxH / 2, delta = 8, LinWidth = 3, level;
	private static String TAG = "=====";

	private IProgressTracker mProgressTracker;

	private String mProgressMessage;

	private Boolean mResult;

	/**
	 * Number of persons loaded; after doInBackground it is the size of every parallel list.
	 */
	private static int cnt_persons;

	/**
	 * Row count of the most recent query; every helper query overwrites it.
	 */
	private static Integer countView;

	private static long pos, counter;

	private static boolean genderMatch;

	private static boolean LeftRight;

	/**
	 * Set by longPressedRunnable once a finger has stayed down for one second; ACTION_UP reads it
	 * and clears it.
	 */
	private boolean isLongPressHandlerActivated = false;
	final Handler longPressHandler = new Handler();
	Runnable longPressedRunnable = new Runnable() {

		public void run() {
			isLongPressHandlerActivated = true;
		} 
	};

	private AdView adView;
	private AsyncTaskRunner task;

	/**
	 * Builds the view, then starts the background layout. doInBackground recreates the lists first
	 * because it appends one entry per person to each of them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tree_view);
		context = this; 
		resources = getResources(); 
		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new treeTouch());

		task = new AsyncTaskRunner();
		task.execute();

		// Create the adView
		adView = new AdView(this);
		// Builds a banner ad view with the unit id from resources and appends it to the layout
		// container; loading the ad does not wait for the tree.
		adView.setAdSize(AdSize.BANNER);
		String name = getResources().getString(R.string.admob_publisher_id);
		adView.setAdUnitId(name); 
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	 /**
	  * The banner is resumed, paused and destroyed with the activity; pause and destroy run before
	  * the superclass call.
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
	        if (task != null) {
	            task.cancel(false);
	        }
	        super.onDestroy();
	    }
	
	/**
	 * Paints the whole tree into a new bitmap and shows it. It needs doInBackground to have filled
	 * the coordinate lists, and onPostExecute to have set GeneralValues.maxX/maxY, because the
	 * bitmap size comes from those. Connectors are drawn first and boxes last, so boxes cover the
	 * line ends.
	 */
	@SuppressLint("SdCardPath") 
	private void drawBranch() {
		Log.d(TAG, "=== drawBranch() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
		Boolean run = true;
		// Two box sizes of margin are added; for example maxX 1000 and maxY 500 give a 1440 by 640
		// bitmap.
		int xMax = GeneralValues.maxX + (boxW * 2);
		int yMax = GeneralValues.maxY + (boxH * 2);// сделать больше дерева
		treeBitmap = null;
		// Each OutOfMemoryError narrows the width by 100 pixels and retries while both sizes stay
		// positive; the height never shrinks, so on low memory the right side of the tree is
		// cut off.
		while(run)  {
			try  {
				run = false;
				treeBitmap = Bitmap.createBitmap(xMax, yMax, Bitmap.Config.ARGB_8888);
				Log.d(TAG, run + "=== treeBitmap 1= " + treeBitmap.getWidth() +  " : " + treeBitmap.getHeight());
			}
			catch (OutOfMemoryError error) {
				// не хватило памяти - пробую ширину поменьше
				xMax -= 100;						
				if (xMax > 0 && yMax > 0) run = true;
			}
		}
		if (treeBitmap == null) return;
		// treeHeight is the deeper side plus 50 pixels.
		if (YmaxL > YmaxR)
			treeHeight = YmaxL + 50;
		else	
			treeHeight = YmaxR + 50;

		XmaxR += 40;
		XmaxL -= 40;

		Canvas canvas = new Canvas(treeBitmap);
		paint = new Paint();
		canvas.drawColor(Color.WHITE);

		Log.e(TAG, "// рисую ствол и ветки");
		// Single-tree mode: every placed person except the selected root gets one green curve from
		// its own box to its link point (aX2, aY2).
		if (GeneralValues.view_person == 3) {
			for(int i = 0; i < cnt_persons; i++) { 
				if (aBougth.get(i) != 0) { 
					if (aPeoples.get(i) != GeneralValues.person._field_Id) {
						if (GeneralValues.typeDirectTree == 0) { // прямое дерево
							// A co-parent or spouse shares the row of the box it links to. The
							// curve runs along the lower box edge from this box's left side to the
							// right side of the previous box, and bows downward (direct false).
							if (aChilde.get(i) > -1) { // индекс
								if (aX2.get(i) > aX1.get(i)) {	// потомок в право
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i) + boxH, aX2.get(i) + boxW, aY1.get(i) + boxH,  resources.getColor(R.color.green), false);
								}
								else if (aX2.get(i) < aX1.get(i)) {	// потомок слева
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i) + boxH, aX2.get(i) + boxW, aY1.get(i) + boxH,  resources.getColor(R.color.green), false);
								}
							}
							else {
								if (aX2.get(i) > aX1.get(i)) {			// потомок в право
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i), aX2.get(i), aY2.get(i) + boxH,  resources.getColor(R.color.green), true);
								}
								else if (aX2.get(i) < aX1.get(i)) {		// потомок слева
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i), aX2.get(i), aY2.get(i) + boxH,  resources.getColor(R.color.green), true);
								}
								else {
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i), aX2.get(i), aY2.get(i) + boxH,  resources.getColor(R.color.green), true);
								}
							}
						}
						else {	// обратное дерево
							// In the flipped tree the rows are mirrored, so the same-row link runs
							// along the top edge and bows upward.
							if (aChilde.get(i) > -1) { // индекс
								if (aX2.get(i) > aX1.get(i)) {	// потомок в право
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i), aX2.get(i)  + boxW, aY1.get(i),  resources.getColor(R.color.green), true);
								}
								else if (aX2.get(i) < aX1.get(i)) {	// потомок слева
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i), aX2.get(i)  + boxW, aY1.get(i),  resources.getColor(R.color.green), true);
								}
							}
							else {
								// After the flip the parent row lies below the child, so the curve
								// leaves the child's bottom edge and ends at the parent's link y.
								if (aX2.get(i) > aX1.get(i)) {			// потомок в право
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i) + boxH, aX2.get(i), aY2.get(i),  resources.getColor(R.color.green), true);
								}
								else if (aX2.get(i) < aX1.get(i)) {		// потомок слева
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i) + boxH, aX2.get(i), aY2.get(i),  resources.getColor(R.color.green), true);
								}
								else {
									bezierDraw(canvas, paint, LinWidth, aX1.get(i), aY1.get(i) + boxH, aX2.get(i), aY2.get(i),  resources.getColor(R.color.green), true);
								}
							}
						}
					}
				}
			}
		}
		else if (GeneralValues.view_person == 2 || GeneralValues.view_person == 1 || GeneralValues.view_person == 0) {
			// The trunk-stub counters start from the number of trees on each side and count down
			// as LinkTree draws one stub per root.
			curL = cntL;
			curR = cntR;
			// Bougth has been incremented once per root tree, so the trunk is drawn only when at
			// least two trees were placed.
			if (GeneralValues.treeAllTree) {
				if (Bougth > 1) DrawTree(canvas);
			}

			for(int h = 0; h < cnt_persons; h++) {
				if (aBougth.get(h) != 0) {
					// A person with neither father nor mother is a root and is tied to the trunk
					// when connect_tree is set.
					if (GeneralValues.connect_tree) {
						if (aFather.get(h) == 0) {
							if (aMother.get(h) == 0) {
								LinkTree(canvas, h);
							}
						}
					}
					// For each father row, the parent through which the layout reached this person
					// (aProgen) gets a green link to that parent's box (aParent). Any other father
					// gets a yellow link. The connect_father and connect_mother flags pick between
					// the two link kinds, not the parent's gender.
					if (aFather.get(h) != 0) {
						List<DBFather> fList = dbHelper.getListFather(aPeoples.get(h));
						for (int f = 0; f < fList.size(); f++) {
							if (fList.get(f)._field_FatherId == aProgen.get(h)) { 
								if (GeneralValues.connect_father) {
									LinkFather(canvas, aParent.get(h), h);
								}
							}
							else {
								if (GeneralValues.connect_mother) {
									LinkMother(canvas, aPeoples.indexOf(fList.get(f)._field_FatherId), h);
								}
							}
						}
					}
					// Mother rows follow the same rule as father rows: the walk parent gets the
					// green link and any other mother the yellow one.
					if (aMother.get(h) != 0) {
						List<DBMother> mList = dbHelper.getListMother(aPeoples.get(h));
						for (int m = 0; m < mList.size(); m++) {
							if (mList.get(m)._field_MotherId == aProgen.get(h)) {
								if (GeneralValues.connect_father) {
									LinkFather(canvas, aParent.get(h), h);
								}
							}
							else {
								if (GeneralValues.connect_mother) {
									LinkMother(canvas, aPeoples.indexOf(mList.get(m)._field_MotherId), h);
								}
							}
						}
					}
				}
			}
		}

		// Only placed persons (y1 != -1) get a box; each one is read again from the database, so
		// drawing costs one query per box.
		for(int i = 0; i < cnt_persons; i++) { 
			int x1 = aX1.get(i), y1 = aY1.get(i);
			if (y1 != -1) {
				int p = aPeoples.get(i);
				DBPerson person = dbHelper.getPerson(p);
				Sex = person.getField_Gender();			
				String Name = person.getField_Name();
				String bDate = person.getField_Birth();
				String dDate = person.getField_Death();

				Log.v("===", "=== drawBranch() = " + x1 + "=" + y1 + "==" + Name);
				paint.setColor(Color.GREEN);
				paint.setStrokeWidth(3);
				paint.setStyle(Paint.Style.STROKE);		
				// A 220 by 70 rectangle with 10-pixel rounded corners is moved to the box origin.
				rect = new RectF(0f, 0f, boxW, boxH);
				rect.offset(aX1.get(i), aY1.get(i));
				canvas.drawRoundRect(rect, 10, 10, paint);

				Bitmap Photo = null;
				String fotoStr = GeneralValues.fotoPath + person._field_Id + ".jpg";
				File photo = new File(fotoStr);
				// A photo file named after the person id with a .jpg suffix under fotoPath is
				// scaled to the icon size. Without it, a gender avatar is used: 1 gives the man
				// icon, 2 the woman icon, anything else the generic one.
				if(photo.exists()) {
					Photo = GeneralImage.getResizedBitmap(fotoStr, sizeIcon, sizeIcon, 1); 
				}

				if(Photo == null) {
					if (Sex == 1) {
						paint.setColor(Color.CYAN);
						Photo = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_man16);
					}
					else if (Sex == 2) {
						paint.setColor(Color.MAGENTA);
						Photo = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_woman16);
					}
					else {
						paint.setColor(Color.WHITE);
						Photo = BitmapFactory.decodeResource(getResources(), R.drawable.avatar16);
					}
				}
				canvas.drawBitmap(Photo, x1 + 3, y1 + 3, paint);

				if (Sex == 1) paint.setColor(Color.CYAN);
				else if (Sex == 2) paint.setColor(Color.MAGENTA);
				else paint.setColor(Color.GRAY);

				paint.setStrokeWidth(1); 
				paint.setTextSize(12);
				String str = GeneralUtils.OneName(Name);
				canvas.drawText(str, x1 + 69, y1 + 15, paint);
				str = GeneralUtils.TwoName(Name);
				canvas.drawText(str, x1 + 69, y1 + 30, paint);
				str = GeneralUtils.TreName(Name);
				canvas.drawText(str, x1 + 69, y1 + 45, paint);
				str = GeneralUtils.DateName(bDate, dDate);
				canvas.drawText(str, x1 + 69, y1 + 60, paint);
			}
		}

		// The touch listener's matrix then pans and scales this bitmap inside the ImageView.
		treeImage.setImageBitmap(treeBitmap);
		Log.d(TAG, "=== treeBitmap 2= " + treeBitmap.getWidth() +  " : " + treeBitmap.getHeight());
	}
	/**
	 * Shares the static paint with the box drawing, so style, colour and width are set again on
	 * every call.
	 */
	private void lineDraw(Canvas canvas, int wh, int x1, int y1, int x2, int y2, int clr) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(clr);
		paint.setStrokeWidth(wh);
		canvas.drawLine(x1, y1, x2, y2, paint);    
	}
	/**
	 * Draws a cubic curve from (x1, y1) to (x2, y2), with control points 10 pixels beside the end
	 * points. For example, (100,50) to (400,50) with direct true uses controls (90,40) and
	 * (390,40), so a same-row link bows 10 pixels upward.
	 */
	private void bezierDraw(Canvas canvas, Paint pnt, int wh, int x1, int y1, int x2, int y2, int clr, boolean direct) {
		Path path = new Path();
		Point p[] = new Point [4];
		p[0] = new Point(x1, y1);
		p[1] = new Point(x2, y2);
		p[2] = new Point(x1, y1);
		p[3] = new Point(x2, y2);
		// For a vertical link the controls split 10 pixels right and left, giving a slight S. The
		// x1<x2 and x1>x2 cases both put each control 10 pixels left of its end point.
		if (x1 == x2) {	
			p[2].x = x1 + 10;
			p[3].x = x2 - 10;
		}
		else if (x1 < x2) {	
			p[2].x = x1 - 10;
			p[3].x = x2 - 10;
		}
		else { 
			p[2].x = x1 - 10;
			p[3].x = x2 - 10;
		}
		// On a shared row the controls move 10 pixels above (direct) or below the line, so the
		// curve arches instead of lying flat.
		if (y1 == y2) {	
			if (direct) {
				p[2].y = y1 - 10;
				p[3].y = y2 - 10;
			}
			else {
				p[2].y = y1 + 10;
				p[3].y = y2 + 10;
			}
		}
		else {
			p[2].y = y1; 
			p[3].y = y2; 
		}
		pnt.setStyle(Paint.Style.STROKE);
		pnt.setColor(clr);
		pnt.setStrokeWidth(wh);
		path.reset();
		path.moveTo(p[0].x, p[0].y);
		path.cubicTo(p[2].x, p[2].y, p[3].x, p[3].y, p[1].x, p[1].y);
		canvas.drawPath(path, pnt);
	}
	/**
	 * Records one placement at index idx. The box x is first moved off any overlapping box on the
	 * same row by CheckedX. The tree number, parent index and parent id come from the shared
	 * Bougth/Parens/Progen, and ch is stored in aChilde. Only the link point (x2, y2) grows
	 * GeneralValues.maxX/maxY.
	 */
	private void AddInfo(int idx, int x1, int y1, int x2, int y2, int ch) {
		x1 = CheckedX(x1, y1); 
		aX1.set(idx, x1); 
		aY1.set(idx, y1); 
		aX2.set(idx, x2); 
		aY2.set(idx, y2); 
		aBougth.set(idx, Bougth);
		aParent.set(idx, Parens);
		aProgen.set(idx, Progen);
		aChilde.set(idx, ch);
		if (x2 > GeneralValues.maxX) GeneralValues.maxX = x2;
		if (y2 > GeneralValues.maxY) GeneralValues.maxY = y2;
	}
	/**
	 * Moves xx away from zero in 225-pixel steps (a 220-pixel box plus 5 pixels of gap) until no
	 * box on row yy covers it. For example, xx 250 with a box at 240 becomes 475, and the scan
	 * restarts because the new spot may hit another box. Positive x moves right; zero or negative
	 * moves left, and the side extent is updated.
	 */
	private int CheckedX(int xx, int yy) {
		boolean run = true;
		while (run == true) {
			run = false;
			for(int d = 0; d < cnt_persons; d++) {
				if (aY1.get(d) == yy) {
					if (xx >= aX1.get(d) && xx < aX1.get(d) + 220) {
						if (xx > 0) {
							xx += 225;
							if(xx > XmaxR) XmaxR = xx;
						}
						else {
							xx -= 225;
							if(xx < XmaxL) XmaxL = xx;
						}
						run = true;
						break;
					}
				}
			}
		}
		return xx;
	}	
	/**
	 * Single-tree layout, recursive. It places person n at (x, y) linked to (x1, y1), puts each
	 * child's other parent on row y beside it, and lays out each child's subtree on row y + 110.
	 * Remaining spouses are appended after that. It returns the last x used, so the caller's next
	 * sibling continues beyond this subtree.
	 */
	private int ParentsChilds(int x, int y, int x1, int y1, int p, int n, boolean LR) {
		Log.v("===", "=== ParentsChilds = " + persons.get(n)._field_Name);
		level += 1; 
		ArrayList<Integer> t = new ArrayList<Integer>(); 
		// The low bit of h picks the side tried first: LR true starts at 0 (right first), LR false
		// starts at -1, whose low bit is 1 (left first). Each placed co-parent increments h, so
		// sides alternate.
		int h = (LR) ? 0:-1;
		// ch -1 marks this entry as a child placement for the connector drawing.
		AddInfo(n, x, y, x1, y1, -1); 
		List<DBFather> fList = dbHelper.getChildFather(p);
		for (int f = 0; f < fList.size(); f++) {
			t.add(fList.get(f)._field_PersonId); 
			int ppp = aPeoples.indexOf(fList.get(f)._field_PersonId);
		}
		List<DBMother> mList = dbHelper.getChildMother(p);
		for (int m = 0; m < mList.size(); m++) {
			t.add(mList.get(m)._field_PersonId); 
			int ppp = aPeoples.indexOf(mList.get(m)._field_PersonId);
		}
		// Spouses are gathered separately; any spouse who is also a co-parent is removed below so
		// it is not placed twice.
		ArrayList<Integer> s = new ArrayList<Integer>(); 
		List<DBSpouse> sList = dbHelper.getListSpouse(p);
		for (int z = 0; z < sList.size(); z++) {
			s.add(sList.get(z)._field_SpouseId);
			int ppp = aPeoples.indexOf(sList.get(z)._field_SpouseId);
		}
		// xXR and xXL hold the x of the last box placed right and left on this row, and each new
		// co-parent links back to it. nk is the last co-parent placed, so consecutive children
		// with the same other parent place that parent once.
		int xN = x, xXR = x, xXL = x, xLast = x, yR = y, stepR = 0, stepL = 0, nk = -1;
		boolean again = true, shift = false;
		for (int i = 0; i < t.size(); i++) {
			ArrayList<Integer> r = new ArrayList<Integer>(); 
			List<DBFather> rList = dbHelper.getListFather(t.get(i));
			for (int j = 0; j < rList.size(); j++) {
				r.add(rList.get(j)._field_FatherId); 
				int ppp = aPeoples.indexOf(rList.get(j)._field_FatherId);
			}
			List<DBMother> sMList = dbHelper.getListMother(t.get(i));
			for (int j = 0; j < sMList.size(); j++) {
				r.add(sMList.get(j)._field_MotherId); 
				int ppp = aPeoples.indexOf(sMList.get(j)._field_MotherId);
			}
			// второго родителя ребёнка ставлю справа или слева от свободного места
			for (int u = 0; u < r.size(); u++) {
				int pp = r.get(u);
				if (p != pp && nk != pp) {
					int y4 = s.indexOf(pp); 
					if (y4 > -1) {
						s.remove(y4);
					}
					// Right first: the next right slot is 240 × stepR from x. If the slot one step
					// further on this row is taken, it falls back to the left, scanning until the
					// slot one row below is empty. For example, x 30 gives 270; if a box already
					// starts at (510, y), it tries -210 next.
					if ((h & 1) == 0) {
						stepR++;
						xN = x + (stepR * 240); 
						if (!EmptyXY(xN + 240, y)) {
							stepR--; 
							do {
								stepL++;
								xN = x - (stepL * 240);
							} while (EmptyXY(xN, y + 110) == false);
							LR = false; 
						}
						else {
							LR = true; 
						}
					}
					else {
						stepL++;
						xN = x - (stepL * 240);
						if (EmptyXY(xN - 240, y)) {
							LR = false; 
						}
						else {
							stepL--; 
							do { 
								stepR++;
								xN = x + (stepR * 240);
							} while (EmptyXY(xN, y + 110) == false);
							LR = true; 
						}
					}
					h += 1; 
					// The co-parent goes on the same row, linked to the previous box on its side
					// (initially this person), with its own id in ch.
					if (LR) {
						int idxR = aPeoples.indexOf(pp); 
						AddInfo(idxR, xN, y, xXR, y, pp); 
						xXR = xN; 
					}
					else {
						int idxL = aPeoples.indexOf(pp); 
						AddInfo(idxL, xN, y, xXL, y, pp); 
						xXL = xN; 
					}
					nk = pp; 
					shift = false; 
					xLast = xN; 
				}
			}
			int b = aPeoples.indexOf(t.get(i)); 
			// yR moves down 110 only once, so all children of this person share one row.
			if (again) {
				yR += 110; 
				again = false; 
			}
			// The first child takes xN as it stands. Later children without a new co-parent move
			// 240 further in the current direction. Placing a co-parent clears shift, so the next
			// child lands under that co-parent.
			if (shift) {
				if (LR) xN += 240; 
				else xN -= 240;
			}
			else {
				shift = true;
			}
			// The child links to (xLast, y), the last co-parent placed or this person; the
			// returned x is where its subtree ended.
			xN = ParentsChilds(xN, yR, xLast, y, t.get(i), b, LR);
		} // по детям
		// Spouses who are not co-parents are chained 240 pixels apart beyond xN in the current
		// direction.
		for (int i = 0; i < s.size(); i++) {
			int r = s.get(i); 
			int y4 = aPeoples.indexOf(r); 
			if (LR) {
				xN += 240; 
				AddInfo(y4, xN, y, xXR, y, r); 
				xXR = xN; 
			}
			else {
				xN -= 240; 
				AddInfo(y4, xN, y, xXL, y, r); 
				xXL = xN; 
			}
		}
		if (XmaxL > xN) XmaxL= xN;
		if (xN > XmaxR) XmaxR = xN;
		if (y > YmaxR) YmaxR = y;
		level -= 1; 
		return xN;
	}
	/**
	 * Returns false only when some box starts exactly at (x, y); a box that merely overlaps the
	 * point still counts as empty.
	 */
	private boolean EmptyXY(int x, int y) {
		boolean b = true;
		for(int i = 0; i < cnt_persons; i++) {
			if (x == aX1.get(i) && y == aY1.get(i)) {
				b = false;
				break;
			}
		}
		return b;
	}
	/**
	 * Single-tree mode starts at the selected person with tree number 1 and the box at (30, 2).
	 * The root's own parent index is itself.
	 */
	private void treePerson() {
		int p = GeneralValues.person._field_Id;
		int n = aPeoples.indexOf(p);
		Bougth = 1;
		Parens = n;
		Progen = 0;
		level = 0;
		ParentsChilds(30, 2, 0, 0, p, n, true);
	}
	/**
	 * Each person with no stored father and mother (0 in both lists) whose gender passes the
	 * treeGender filter starts its own tree. Filter 0 accepts all; 1 and 2 require that gender
	 * value. Roots alternate sides: the first at (220, 10), the second at (-55, 10), the third at
	 * (220, 220), so each side's trees stack 210 pixels apart.
	 */
	private void treesPerson() {
		int p=-1, n = -1; 
		LeftRight = true;
		for(int i = 0; i < cnt_persons; i++) {
			if (aFather.get(i) == 0) {
				if (aMother.get(i) == 0) {
					genderMatch = false;
					if (GeneralValues.treeGender == 0)  {
						genderMatch = true;
					}
					else if (GeneralValues.treeGender == 1)  {
						if (persons.get(i)._field_Gender == 1) genderMatch = true;
					}
					else if (GeneralValues.treeGender == 2)  {
						if (persons.get(i)._field_Gender == 2) genderMatch = true;
					}
					if (genderMatch) {
						Bougth += 1;
						Parens = i;
						Progen = 0;
						p = aPeoples.get(i);
						n = i;

						if (LeftRight) {
							ParentsAlls(220, 10+(cntR * 210), p, n, LeftRight);
							cntR += 1;
							LeftRight =false; 
						}
						else {
							ParentsAlls(-55, 10+(cntL * 210), p, n, LeftRight);
							cntL += 1;
							LeftRight =true; 
						}
					}
				}
			}
		}
	}
	/**
	 * Places person n at (x, y), then each child 265 pixels further outward and 105 pixels lower,
	 * carrying x forward so siblings fan out. A person already placed returns 0 at once, so
	 * someone reachable through two parents or two roots stays in the first tree that reached
	 * them.
	 */
	private int ParentsAlls(int x, int y, int p, int n, boolean LR) { // одно отдельное дерево
		if (aBougth.get(n) > 0) return 0;
		if (LR) {
			if (x > XmaxR) XmaxR = x;
			if (y > YmaxR) YmaxR = y;
		}
		else {
			if (x < XmaxL) XmaxL = x;
			if (y > YmaxL) YmaxL = y;
		}
		// No link point is stored; the multi-tree connectors use aParent and aProgen instead.
		AddInfo(n, x, y, 0, 0, 0);

		ArrayList<Integer> t = new ArrayList<Integer>(); 
		List<DBFather> fList = dbHelper.getChildFather(p);
		for (int f = 0; f < fList.size(); f++) {
			t.add(fList.get(f)._field_PersonId); 
		}
		List<DBMother> mList = dbHelper.getChildMother(p);
		for (int m = 0; m < mList.size(); m++) {
			t.add(mList.get(m)._field_PersonId); 
		}
		int idx; 
		int xS = x;

		for (int i = 0; i < t.size(); i++) {
			idx = aPeoples.indexOf(t.get(i)); 
			// The recursion overwrites the shared Parens/Progen, so they are set again before
			// every child so AddInfo records this person as that child's parent.
			Parens = n;
			Progen = p;
			if (LR) { 
				x = ParentsAlls(x+265, y+105, t.get(i), idx, LR);
				// A child that was already placed returns 0; x then falls back to this person's x,
				// and CheckedX later moves any box that would overlap.
				if (x == 0) x = xS;
			}
			else { 
				x = ParentsAlls(x-265, y+105, t.get(i), idx, LR);
				if (x == 0) x = xS; 
			}
		}
		return x;
	}

	private static int treeHeight;

	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
		private String resp;
		ProgressDialog progressDialog; 
		private int cur;

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			aPeoples = new ArrayList<Integer>(); 
			aSexs = new ArrayList<Integer>(); 
			aFamilys = new ArrayList<Integer>(); 
			aFather = new ArrayList<Integer>();
			aMother = new ArrayList<Integer>();
			aSpouse = new ArrayList<Integer>();

			aX1 = new ArrayList<Integer>();
			aY1 = new ArrayList<Integer>();
			aX2 = new ArrayList<Integer>();
			aY2 = new ArrayList<Integer>();

			aBougth = new ArrayList<Integer>();
			aParent = new ArrayList<Integer>();
			aProgen = new ArrayList<Integer>();
			aChilde = new ArrayList<Integer>();

			// Static counters keep values from an earlier instance, so they are reset before the
			// layout reads them; the y extents start at 10, the top offset of the first root tree.
			Bougth = 0;
			Parens = 0;
			Progen = 0;
			XmaxR = 0;
			YmaxR = 10;
			XmaxL = 0;
			YmaxL = 10;
			cntR = 0;
			cntL = 0;

			// The helper is built on the worker thread; getListFamily loads the Family table and
			// getListPerson fills the static persons list that everything below reads.
			dbHelper = new DatabaseHelper(context);
			dbHelper.getListFamily(); // 1 открыв закрыть базу
			dbHelper.getListPerson(); // 2 становится массив персон

			cnt_persons = persons.size();

			if (GeneralValues.treeAllMother) counter += cnt_persons;
			if (GeneralValues.treeAllFather) counter += cnt_persons;
			if (GeneralValues.treeAllTree) counter += cnt_persons;

			Log.e(TAG, "//если нет ошибок строю древо");
			counter = (cnt_persons * 11);
			if (GeneralValues.treeAllMother) counter++;
			if (GeneralValues.treeAllFather) counter++;
			if (GeneralValues.treeAllTree) counter++;

			pos = 0;
			Log.e(TAG, "//заполняю элементы списка");
			// Fills one entry per person in every parallel list. Only the first Father, Mother and
			// Spouse row is kept, and 0 means none, which treesPerson and drawBranch read as
			// having no parent.
			for(int i = 0; i < cnt_persons; i++) { 
				pos++;
				aPeoples.add(persons.get(i)._field_Id); 
				aSexs.add(persons.get(i)._field_Gender); 
				aFamilys.add(persons.get(i)._field_FamilyId);  
				int p = persons.get(i)._field_Id;

				List<DBFather> fList = dbHelper.getListFather(p);
				if (fList.size() > 0) aFather.add(fList.get(0)._field_FatherId);
				else aFather.add(0);

				List<DBMother> mList = dbHelper.getListMother(p);
				if (mList.size() > 0) aMother.add(mList.get(0)._field_MotherId);
				else aMother.add(0);

				List<DBSpouse> sList = dbHelper.getListSpouse(p);
				if (sList.size() > 0) aSpouse.add(sList.get(0)._field_SpouseId);
				else aSpouse.add(0);

				// -1 marks a person as not yet placed; the drawing skips any box whose y stays -1.
				aX1.add(-1); 
				aY1.add(-1); 
				aX2.add(-1); 
				aY2.add(-1); 
				aBougth.add(0);
				aProgen.add(0);
				aParent.add(0);
				aChilde.add(-1);
			}

			Log.e(TAG, "// расчеты");
			if (GeneralValues.view_person == 3) { // одно дерево
				treePerson();
			}
			else if (GeneralValues.view_person == 2) {
				treesPerson();
			}
			else if (GeneralValues.view_person == 1) {
				treesPerson(); 
			}
			else if (GeneralValues.view_person == 0) {
				treesPerson();
			}

			Log.e(TAG, "// добавить");
			// Single-tree mode shifts every x so the leftmost box lands at 10. For example, XmaxL
			// -490 becomes -500, a box at -490 moves to 10 and a box at 30 to 530. Link points
			// shift too so curves stay attached.
			if (GeneralValues.view_person == 3) {
				XmaxL = XmaxL - 10;
				for (int t = 0; t < cnt_persons; t++) {
					int x = aX1.get(t) - XmaxL;
					aX1.set(t, x);
					x = aX2.get(t) - XmaxL;
					aX2.set(t, x);
				}
			}
			else if (GeneralValues.view_person == 2 || GeneralValues.view_person == 1 || GeneralValues.view_person == 0) {
				// Multi-tree mode moves every placed box right by the trunk offset, and spreads
				// each tree outward by 5 pixels per later tree to leave room for the trunk stubs.
				// For example, XmaxL -585, cntL 2 and cntR 2 give 680; a right box of tree 1 at
				// 220 moves to 220 + 680 + 15 = 915. The extra 200 fixes the trunk x.
				maxX = -XmaxL + 85 + (5 * cntL); 
				for (int t = 0; t < cnt_persons; t++) {
					if (aX1.get(t) != -1) {
						int dr = (cntL + cntR - aBougth.get(t)) * 5;
						int x = (aX1.get(t) > 0) ? (aX1.get(t) + maxX + dr) : (aX1.get(t) + maxX - dr);
						aX1.set(t, x);
					}
				}
				maxX += 200;
			}	

			Log.e(TAG, "// инверсия");
			// A reversed tree is mirrored vertically with y' = maxY − y; for example, maxY 430
			// sends a root at 10 to 420. Unplaced -1 values are left as they are.
			maxY = (YmaxL > YmaxR) ? YmaxL : YmaxR; 
			if (GeneralValues.typeDirectTree != 0) {
				for(int i = 0; i < cnt_persons; i++) {
					if (aY1.get(i) != -1) {		
						int y = maxY - aY1.get(i);
						aY1.set(i, y);
					}
					if (aY2.get(i) != -1) {
						int y = maxY - aY2.get(i);
						aY2.set(i, y);
					}
				}
			}
			return resp;
		}
		/**
		 * Runs on the UI thread after the layout: the total width of both sides and the deeper
		 * side are stored before drawBranch sizes its bitmap.
		 */
		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "onPostExecute");
			GeneralValues.runWork = false;
			GeneralValues.maxX = -XmaxL + XmaxR;
			if (GeneralValues.view_person != 3) GeneralValues.maxX += 85 + (5 * cntL) + (5 * (cntL + cntR));
			GeneralValues.maxY = (YmaxL > YmaxR) ? YmaxL : YmaxR; 		
			drawBranch();
			if (progressDialog.isShowing()) progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			GeneralValues.runWork = true;
			progressDialog = new ProgressDialog(TreeGAllActivity.this);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(context.getResources().getString(R.string.task_runing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}
		@Override
		protected void onProgressUpdate(String... text) {
			progressDialog.setProgress(Integer.parseInt(text[0])); 
		}
	}

	/**
	 * Opens the database file directly by path instead of through the open-helper getters, and its
	 * onCreate and onUpgrade do nothing, so the Family, Person, Father, Mother and Spouse tables
	 * must already exist. Every query opens, reads and closes the database. Errors are printed,
	 * and the method returns what was collected so far: an empty list or a null person.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		private SQLiteDatabase database = null;

		public DatabaseHelper(Context context) {
			super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
			// Replaces the activity's context field with the one passed in.
			TreeGAllActivity.this.context = context;
			Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		/**
		 * The path is resolved on every call; an open handle is reused, but since each query
		 * closes it, each query reopens the file.
		 */
		public void openDatabase() {
			GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();
			Log.d("LOG_TAG", "== openDatabase() == " + GeneralValues.dbPath);
			if (database != null && database.isOpen())
				return;
			database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
	    public void closeDatabase() {
	        Log.d("LOG_TAG", "== closeDatabase()");
	        if (database != null) database.close();
	    }
		public void getListFamily() {
			Log.d("LOG_TAG", "== getListFamily()");
			try {
				openDatabase();
				familys.clear();
				// Rows are mapped by column position, so the model constructors depend on the
				// table's column order.
				Cursor c = database.rawQuery("SELECT * FROM Family", null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBFamily family = new DBFamily(c.getInt(0), c.getString(1), c.getString(2), 
								c.getString(3), c.getString(4), c.getString(5), c.getString(6), 
								c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11));
						familys.add(family);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("LOG_TAG", "== doInBackground = " + familys.size());
		}
		public void getListPerson() {
			Log.d("LOG_TAG", "== getListPerson()");
			try {
				openDatabase();
				persons.clear();
				Cursor c = database.rawQuery("SELECT * FROM Person", null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBPerson person = new DBPerson(c.getInt(0), c.getInt(1), c.getString(2), 
								c.getInt(3), c.getString(4), c.getString(5), c.getString(6), 
								c.getString(7), c.getString(8), c.getString(9), c.getString(10), 
								c.getString(11), c.getString(12), c.getString(13), c.getString(14),  
								c.getString(15), c.getString(16), c.getString(17), c.getString(18),
								c.getString(19), c.getString(20), c.getString(21), c.getString(22),
								c.getString(23), c.getString(24), c.getString(25));
						persons.add(person);

					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keeps cnt_persons equal to the loaded list size, even after an error.
			cnt_persons = persons.size();
			Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
		}

		/**
		 * Returns null when no row has this id or the query fails.
		 */
		public DBPerson getPerson(int p) {
			DBPerson person = null;
			Cursor c = null;
			try {
				openDatabase();
				c = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + p, null);
				if (c.moveToFirst()) {
					person = new DBPerson(c.getInt(0), c.getInt(1), c.getString(2), 
							c.getInt(3), c.getString(4), c.getString(5), c.getString(6), 
							c.getString(7), c.getString(8), c.getString(9), c.getString(10), 
							c.getString(11), c.getString(12), c.getString(13), c.getString(14), 
							c.getString(15), c.getString(16), c.getString(17), c.getString(18),
							c.getString(19), c.getString(20), c.getString(21), c.getString(22),
							c.getString(23), c.getString(24), c.getString(25));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) c.close();
				closeDatabase();
			}
			return person;
		}
		/**
		 * Rows whose field_PersonId is p, i.e. the father records of person p; getChildFather
		 * instead matches field_FatherId and so yields p's children.
		 */
		public List<DBFather> getListFather(int p) {
			List<DBFather> fatherList = new ArrayList<DBFather>();
			try {
				openDatabase();
				Cursor c = database.rawQuery("SELECT * FROM Father WHERE field_PersonId=" + p, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBFather father = new DBFather(c.getInt(0), c.getInt(1), c.getInt(2));
						fatherList.add(father);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fatherList;
		} 
		public List<DBMother> getListMother(int p) {
			List<DBMother> mList = new ArrayList<DBMother>();
			try {
				openDatabase();
				Cursor c = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId=" + p, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBMother hh = new DBMother(c.getInt(0), c.getInt(1), c.getInt(2));
						mList.add(hh);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mList;
		}
		public List<DBFather> getChildFather(int p) {
			List<DBFather> fList = new ArrayList<DBFather>();
			try {
				openDatabase();
				Cursor c = database.rawQuery("SELECT * FROM Father WHERE field_FatherId=" + p, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBFather father = new DBFather(c.getInt(0), c.getInt(1), c.getInt(2));
						fList.add(father);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fList;
		}
		public List<DBMother> getChildMother(int p) {
			List<DBMother> mList = new ArrayList<DBMother>();
			try {
				openDatabase();
				Cursor c = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId=" + p, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBMother hh = new DBMother(c.getInt(0), c.getInt(1), c.getInt(2));
						mList.add(hh);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mList;
		}
		public List<DBSpouse> getListSpouse(int p) {
			List<DBSpouse> sList = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				Cursor c = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + p, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBSpouse spouse = new DBSpouse(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6));
						sList.add(spouse);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sList;
		}
		/**
		 * Returns only Spouse rows that link exactly this person and this spouse.
		 */
		public List<DBSpouse> getListSpouses(int p, int s) {
			List<DBSpouse> sList = new ArrayList<DBSpouse>();
			try {
				openDatabase();
				String nameTable = "Spouse";
				String pers = "field_PersonId";
				String spou = "field_SpouseId";
				Cursor c = database.rawQuery("SELECT * FROM " + nameTable + " WHERE " + pers + "=" + p + " AND " + spou + "=" + s, null);
				countView = c.getCount();
				if (c.moveToFirst()) {
					do {
						DBSpouse spouse = new DBSpouse(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6));
						sList.add(spouse);
					} while (c.moveToNext());
				}
				c.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sList;
		}
	}

	/**
	 * Draws the central trunk at maxX from the top down to maxY + boxH, half transparent.
	 */
	private void DrawTree(Canvas c) {
		lineDraw(c, LinWidth, maxX, 0, maxX, maxY + boxH, Color.argb(127, 205, 133, 63));
	}
	/**
	 * Ties one root box to the trunk with a vertical line at the root's own offset and a
	 * horizontal stub at the box's middle height. Boxes right of the trunk attach by their left
	 * edge, others by their right edge. In a direct tree the vertical line starts at the top; in a
	 * reversed tree it starts at the bottom, matching the flip.
	 */
	private void LinkTree(Canvas c, int h) {
		if (GeneralValues.typeDirectTree == 0) { // прямое дерево
			if (aX1.get(h) > maxX) {
				lineDraw(c, LinWidth, maxX + (curR * 5), 0, maxX + (curR * 5), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				lineDraw(c, LinWidth, maxX + (curR * 5), aY1.get(h) + halfBoxH, aX1.get(h), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				curR -= 1;
			}
			else {
				lineDraw(c, LinWidth, maxX - (curL * 5),0, maxX - (curL * 5), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				lineDraw(c, LinWidth, aX1.get(h) + boxW, aY1.get(h) + halfBoxH, maxX - (curL * 5), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				curL -= 1;
			}
		}
		else { // обратное дерево
			if (aX1.get(h) > maxX) {
				lineDraw(c, LinWidth, maxX + (curR * 5), maxY + boxH, maxX + (curR * 5), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				lineDraw(c, LinWidth, maxX + (curR * 5), aY1.get(h) + halfBoxH, aX1.get(h), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				curR -= 1;
			}
			else {
				lineDraw(c, LinWidth, maxX - (curL * 5), maxY + boxH, maxX - (curL * 5), aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				lineDraw(c, LinWidth, maxX - (curL * 5), aY1.get(h) + halfBoxH, aX1.get(h) + boxW, aY1.get(h) + halfBoxH, Color.argb(127, 205, 133, 63));
				curL -= 1;
			}
		}
	}	
	/**
	 * Green link from the walk parent at idx to child n. In a direct tree a parent right of the
	 * trunk links from its bottom-right corner to the child's top-left, and a parent left of it
	 * from its bottom-left to the child's top-right, since children grow outward. The reversed
	 * branch swaps the rows because the flip put parents below.
	 */
	private void LinkFather(Canvas c, int idx, int n) {
		if (GeneralValues.typeDirectTree == 0) { // прямое дерево
			if (aX1.get(idx) > maxX) {
				bezierDraw(c, paint, LinWidth, aX1.get(idx) + boxW, aY1.get(idx) + boxH, aX1.get(n), aY1.get(n),  resources.getColor(R.color.green), true);
			}
			else {
				bezierDraw(c, paint, LinWidth, aX1.get(idx), aY1.get(idx) + boxH, aX1.get(n) + boxW, aY1.get(n),  resources.getColor(R.color.green), true);
			}
		}
		else { // обратное дерево
			if (aX1.get(idx) > maxX) {
				bezierDraw(c, paint, LinWidth, aX1.get(n), aY1.get(n) + boxH, aX1.get(idx) + boxW, aY1.get(idx),  resources.getColor(R.color.green), false);
			}
			else {
				bezierDraw(c, paint, LinWidth, aX1.get(idx), aY1.get(idx), aX1.get(n) + boxW, aY1.get(n) + boxH,  resources.getColor(R.color.green), false);
			}
		}
	}
	/**
	 * Yellow link between top-left corners, drawn only when both boxes were placed.
	 */
	private void LinkMother(Canvas c, int idx, int n) {
		if (aX1.get(idx) != -1 && aY1.get(idx) != -1 && aX1.get(n) != -1 && aY1.get(n) != -1) {
			if (GeneralValues.typeDirectTree == 0) { // прямое дерево
				bezierDraw(c, paint, LinWidth, aX1.get(idx), aY1.get(idx), aX1.get(n), aY1.get(n),  resources.getColor(R.color.yellow), true);
			}
			else { // обратное дерево
				bezierDraw(c, paint, LinWidth, aX1.get(n), aY1.get(n), aX1.get(idx), aY1.get(idx),  resources.getColor(R.color.yellow), false);
			}
		}
	}
	private void LinkSpouse() {
		if (GeneralValues.typeDirectTree == 0) { // прямое дерево

		}
		else { // обратное дерево
	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}

	/**
	 * Below JELLY_BEAN_MR2 the condensed title is replaced by its plain String form before the
	 * default handling.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (item.getTitleCondensed() != null) {
				item.setTitleCondensed(item.getTitleCondensed().toString());
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Most actions first write the current bitmap to GeneralValues.fileJpeg and then hand that
	 * path to the chosen target.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_face:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			createFacebookIntent(GeneralValues.fileJpeg);
			return true;
		case R.id.menu_inst:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			createInstagramIntent(GeneralValues.fileJpeg);
			return true;
		case R.id.menu_jpeg:
			JpegDialog();
			return true;
		case R.id.menu_prin:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			sendPrintIntent(GeneralValues.fileJpeg);
			return true;
		case R.id.menu_send:
			SendDialog();
			return true;
		case R.id.menu_twit:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			share("com.twitter.android", GeneralValues.fileJpeg);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens FileBrowser with extras for the mode, the jpg mask, the start folder and a default
	 * name; the chosen file comes back to onActivityResult under request 104.
	 */
	public void JpegDialog() {
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		final String[] mask = { "jpg" };
		Intent intent = new Intent();
		intent.putExtra("type", FileBrowser.TypeSave); // выбор файлов
		intent.putExtra("mask", mask);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall.jpg");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 104);
	}
	public void SendDialog(){
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		if (createJPEG(GeneralValues.fileJpeg)) return;

		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse("file://" + GeneralValues.fileJpeg));

		final Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, "FamilyTree");
		if (uris.size() > 0) {
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(intent, "Email:"));
	}

	/**
	 * Only request 104 with RESULT_OK is handled; the target path comes from the "file" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String fileName = bundle.getString("file");
			switch (requestCode) {
			case 104:
				createJPEG(fileName);
				break;
			}
		}
	}
	/**
	 * Writes the bitmap as a JPEG at quality 90, deleting any existing file first. Returns false
	 * on success and true when there is no bitmap or writing failed; exceptions are logged.
	 */
	public boolean createJPEG(String fileJpeg) {
		toast(fileJpeg);
		boolean res = true;
		if (treeBitmap != null) {
			try {
				File file = new File(fileJpeg); 
				if (file.exists()) file.delete(); 
				OutputStream stream = new FileOutputStream(file);
				try {
					treeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					stream.flush();
				} finally {
					stream.close();
				}
				res = false;
			} catch (Exception ex) {
				Log.e(TAG, "createJPEG", ex);
			}
		}
		return res;
	}
	/**
	 * Passes the JPEG path as "foto" and an empty "video" extra to MyFacebook.
	 */
	public void createFacebookIntent(String fileJpeg) { 
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		Intent intent = new Intent();
		intent.putExtra("foto", fileJpeg); 
		intent.putExtra("video", ""); 
		intent.setClass(this, MyFacebook.class);
		startActivity(intent); 
	}
	/**
	 * If the target package can be launched, the JPEG is inserted into the system image store and
	 * that URI is sent to the package. Otherwise the store page for the package is opened.
	 */
	public void createInstagramIntent(String fileJpeg) {
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setPackage("com.instagram.android");
			try {
				String path2 = MediaStore.Images.Media.insertImage(getContentResolver(), fileJpeg, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market));
				if (path2 != null) share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			share.setType("image/*");
			startActivity(share);
		}
		else {
			Intent goToMarket = null;
			goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(goToMarket);
		}
	}
	/**
	 * Builds one ACTION_SEND per image-sharing activity whose package or class name contains s.
	 * The first becomes the chooser's base intent and the rest its initial intents. If none match,
	 * remove(0) throws and the outer catch shows the error as a toast.
	 */
	public void share(String s, String fileJpeg) {
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		try { 
			if (getPackageManager().getLaunchIntentForPackage(s) != null) {
				final List<Intent> targetedShareIntents = new ArrayList<Intent>();
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/*");
				final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
				if (!resInfo.isEmpty()){
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
						targetedShare.setType("image/*"); 
						if (info.activityInfo.packageName.toLowerCase().contains(s) || 
								info.activityInfo.name.toLowerCase().contains(s)) {
							targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
							targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileJpeg)));
							targetedShare.setPackage(info.activityInfo.packageName);
							targetedShareIntents.add(targetedShare);
						}
					}
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				}
			}
			else {
				Intent goToMarket = null;
				goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				goToMarket.setData(Uri.parse("market://details?id=" + s));
				startActivity(goToMarket);
			}
		} 
		catch (Exception e) { toast(e.toString()); }
	}
	/**
	 * Hands the JPEG URI and a "print" extra to PrintDialogActivity.
	 */
	public void sendPrintIntent(String fileJpeg) { 
		String mes = getResources().getString(R.string.task_runing);
		toast(mes);
		Uri uri = Uri.parse("file://" + fileJpeg);
		Intent printIntent = new Intent(TreeGAllActivity.this, PrintDialogActivity.class);
		printIntent.setDataAndType(uri, "text/html");
		printIntent.putExtra("print", "FamilyTree");
		startActivity(printIntent);
	}
	public void toast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Pans and pinch-zooms the image through one Matrix. Each gesture starts from savedMatrix, so
	 * moves replace rather than accumulate. Holding one finger for a second and lifting opens the
	 * options menu.
	 */
	private class treeTouch implements View.OnTouchListener {
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int mode = NONE;
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		public boolean onTouch(View v, MotionEvent rawEvent) {
			ImageView view = (ImageView) v;
			dumpEvent(rawEvent);
			Log.v("===", "=== onTouch.ACTION == " + rawEvent.getAction());
			switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The long-press timer starts on every first touch and is cancelled only on
				// ACTION_UP, so a drag held past one second also opens the menu when released.
				longPressHandler.postDelayed(longPressedRunnable, 1000);
				savedMatrix.set(matrix);
				start.set(rawEvent.getX(), rawEvent.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(rawEvent);
				// Zoom starts only when the two fingers are more than 10 pixels apart, which keeps
				// the scale ratio away from a tiny divisor.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, rawEvent);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_UP:
				longPressHandler.removeCallbacks(longPressedRunnable);
				// After a long press the menu opens and false is returned, skipping the matrix
				// update for this event.
				if(isLongPressHandlerActivated) {
					Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
					isLongPressHandlerActivated=false;
					openOptionsMenu();
					return false;
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(rawEvent.getX() - start.x, rawEvent.getY() - start.y);
				}
				else if (mode == ZOOM) {
					// The scale is the ratio of the current spacing to the starting spacing; for
					// example, fingers 100 pixels apart spreading to 150 scale by 1.5 about their
					// starting midpoint.
					float newDist = spacing(rawEvent);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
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
			String act = names[actionCode];
			int  p = 0;
			while (p < event.getPointerCount()) {
				int id = event.getPointerId(p);
				int x = (int)event.getX(p);
				int y = (int)event.getY(p);
				p += 1;
				int c = event.getPointerCount();
			}
		}

		/**
		 * Distance between the first two pointers; callers only use it once a second pointer is
		 * down.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float)Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

}
