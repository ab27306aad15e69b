/*
 * Shows family or person names as labels on a randomly grown tree that turns about a vertical
 * axis, redrawn frame by frame on a SurfaceView. onCreate picks the data set from
 * GeneralValues.view_person and loads it into static lists through the inner SQLite helper.
 * GrowTree then fills a set of parallel per-point lists (positions, orbit angles, radii, parents,
 * colours, levels) by recursion. The render thread started from onResume calls drawTree3D each
 * frame: it advances every orbit angle, projects points to screen coordinates, re-sorts the line
 * pairs by angle, and paints Bezier strokes and text labels. Taps and horizontal swipes set
 * whether and how fast the tree turns, and the runCalc and runDraw flags keep a rebuild and a
 * frame from overlapping.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TreeGAll3DActivity extends Activity {
	
		private Context	context;
	/**
	 * Display size in pixels, set in onCreate; the stroke, font and stem sizes are all derived
	 * from H.
	 */
	public	static int	W;
	public	static int	H;
	public	static int	centerX;
	public	static int	centerY;
	/**
	 * Sizes of the loaded family or person list, refreshed after each load.
	 */
	private	static int	cnt_familys;
	private	static int	cnt_persons;
	/**
	 * Recursion depth of the stem. onCreate sets 12, which yields 91 points: the root, 2 per stem
	 * level and level-1 per branch.
	 */
	public	static int	degree = 1;
	/**
	 * Row count of the helper's most recent query.
	 */
	private	static int	countView;

	private static int		offsetX = 40;
	private static int		offsetY = 40;
	private static int		maxX;
	private static int		maxY;
	private static int		level;

	/**
	 * incline caps the random tilt of each step, and onCreate sets it to π/3; rotate is a full
	 * turn and bounds the orbit and spin angles.
	 */
	public	static double	incline = Math.PI / 4;
	public	static double	rotate = Math.PI * 2;
	/**
	 * H is still 0 when the class loads, so this starts at -10. onCreate replaces it with the
	 * segment length H / degree + 10.
	 */
	public	static double	elements = H / 1 - 10;
	
    /**
     * Signed speed step (±1..±8); aspeed is the angle added to every orbit angle per frame.
     */
    int sspeed;
    double aspeed = -Math.PI * 2 / 8 / 16;
    public static boolean swing = false;;
	/**
	 * Touch positions from ACTION_DOWN and ACTION_UP, compared to tell a tap from a swipe.
	 */
	private float xx1, xx2, yy1, yy2;
	private static final String TAG = "===";

	/**
	 * A swipe must move at least this many pixels horizontally to change the speed.
	 */
	final int MIN_DISTANCE = 150;
	Random random = new Random();
	
    /**
     * The screen y offset is radius * pangle * cos(angle), so a circle of radius 100 becomes an
     * ellipse only 20 px high.
     */
    double pangle = 0.2;	// vertical flattening of the rotation
	
	/**
	 * Current stem, branch and spring recursion depth, copied into treeLevels, branchLevels and
	 * springLevels by saveLine; spring stays 0.
	 */
	private int tree, branch, spring;
	/**
	 * When no angle case in drawPerson matches, the previous label's size is kept.
	 */
	private int sz;		// larger font size
	/**
	 * Reset to 5 by GrowTree and cycled each frame by drawTree3D.
	 */
	private int rad;
	
	boolean update = false;
	
    private	DatabaseHelper dbHelper;
    /**
     * Static lists filled by DatabaseHelper and read by saveLine and drawPerson. Mode 0 uses
     * familys and the other modes use persons; they are static, so they outlive an activity
     * instance.
     */
    private static	List<DBFamily>	familys = new ArrayList<DBFamily>();
    private static	List<DBPerson>	persons = new ArrayList<DBPerson>();

    /**
     * Built in onCreate so that it exists before onResume calls resume().
     */
    TreeRenderView	renderView;

	/**  3D tree*/
	
	int tsize = 16;		// branch line size
	/**
	 * isize scales label size by angle in drawPerson; tsize times a point's level gives the widest
	 * stroke in lineDraw.
	 */
	int isize = 64;		// large font2 size
	int lsize = 16;		// large font1 size
	int fsize = 16;		// normal font size
	int wsize = 16;		// max branch line size
	int hsize = 100;		// old tree stem
    
	// Create coordinate arrays
	List<Integer>	itemIds = new ArrayList<Integer>();
	/**
	 * One pair per point, at first (i-1, i). sortTreeII moves the two halves of a pair together,
	 * so an end id is always its start id plus one.
	 */
	List<Integer>	startPointIds = new ArrayList<Integer>();		// start point 
	List<Integer>	endPointIds = new ArrayList<Integer>();
	/**
	 * Depth counters as they stood when each point was saved.
	 */
	List<Integer>	treeLevels = new ArrayList<Integer>();			// recursion level
	List<Integer>	branchLevels = new ArrayList<Integer>();
	List<Integer>	springLevels = new ArrayList<Integer>();
	/**
	 * Computed positions. Projection reads pointY of every point but pointX only for the root at
	 * index 0.
	 */
	List<Integer>	pointX = new ArrayList<Integer>();				// real start coordinates
	List<Integer>	pointY = new ArrayList<Integer>();
	/**
	 * Orbit angle of each point. drawTree3D keeps it within [0, rotate] by wrapping.
	 */
	List<Double>	pointAngles = new ArrayList<Double>();			// angles start Z point
	/**
	 * Random start in [0, rotate), then advanced every frame by drawTree3D.
	 */
	List<Double>	spinAngles = new ArrayList<Double>();			// angles for begin point
	/**
	 * Distance of the point from the vertical axis through centerX.
	 */
	List<Integer>	radii = new ArrayList<Integer>();
	/**
	 * -1 means the point is projected from its own radius and angle. A value of 0 or more copies
	 * the screen position of that earlier point; the root stores 0.
	 */
	List<Integer>	parentIndexes = new ArrayList<Integer>();
	List<Integer>	colors = new ArrayList<Integer>();
	/**
	 * Recursion level of each point; times tsize it gives the widest stroke of its line.
	 */
	List<Integer>	lineLevels = new ArrayList<Integer>();
	/**
	 * Screen positions, recomputed every frame while spin is on. Entry 0 is the root's fixed
	 * position.
	 */
	List<Integer>	screenX = new ArrayList<Integer>();				// screen coordinates, calculated from parameters
	List<Integer>	screenY = new ArrayList<Integer>();
	List<Boolean>	drawnFlags = new ArrayList<Boolean>();			// start, finish path painted status

    /**
     * Toggled by a tap. While false, drawTree3D skips the angle update and the sort and repaints
     * the same picture.
     */
    boolean	spin = true;
    /**
     * Index and angle of the point with the largest orbit angle in the latest frame.
     */
    private int		index;
    double	turn = 0;						// check main angle
    /**
     * runCalc is set while GrowTree rebuilds, and drawTree3D skips drawing during it. runDraw is
     * set while a frame draws, and GrowTree returns without work during it. runPaint asks
     * drawTree3D to rebuild once a frame ends.
     */
    boolean	runCalc = false, runDraw = false, runPaint = false;
	
    
	/**
	 * Data must be loaded before GrowTree runs, because saveLine decides which points get labels
	 * from the list sizes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "=== onCreate =1= ");

		/*
		 * Create GUI for application to view data
		 */

		context = this;
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	/* screen orientation (portret/landscape) */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// full screen
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Example: with H = 2000, tsize 6, isize 20, lsize 20, fsize 40, wsize 400 and hsize 200,
		// so the stem base sits at y 1800.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		W = metrics.widthPixels;
		H = metrics.heightPixels;
		centerX = W / 2;
		centerY = H / 2;

		sspeed = 8;
		// π/128 is about 0.0245 rad per frame, so a full orbit takes 256 frames.
		aspeed = Math.PI / (sspeed * 16);
		swing = false;;
		rotate = Math.PI * 2;
		incline = Math.PI / 3;
		degree = 12;
		// Integer division comes first: 2000 / 12 = 166, plus 10 gives 176 px per segment.
		elements = H / degree + 10;

		tsize = H/300;		// branch line size
		isize = H/100;		// large font2 size
		lsize = H/100;		// large font1 size
		fsize = H/50;		// normal font size
		wsize = H/5;		// max branch line size
		hsize = H/10;		// old tree stem

		offsetX = 0;
		offsetY = 0;
		maxX = -200;
		maxY = 0;
    
		dbHelper = new DatabaseHelper(this);
		
		familys.clear();
		persons.clear();

		// Mode 3: the selected person first, then each father and each mother found through the
		// link tables. Parents that getPerson cannot read (null) are left out.
		if(GeneralValues.view_person == 3) {
			persons.add(GeneralValues.person);
			int id = GeneralValues.person._field_Id;
			
			List<DBFather>	_DBFathers = dbHelper.getListFather(id);
			for(int i=0; i<_DBFathers.size(); i++) {
				DBPerson p = dbHelper.getPerson(_DBFathers.get(i)._field_FatherId);
				if(p != null) persons.add(p);
			}
			List<DBMother>	_DBMothers = dbHelper.getListMother(id);
			for(int i=0; i<_DBMothers.size(); i++) {
				DBPerson p = dbHelper.getPerson(_DBMothers.get(i)._field_MotherId);
				if(p != null) persons.add(p);
			}
			cnt_persons = persons.size();
		}else if(GeneralValues.view_person == 2) {
			// Modes 1 and 2 do the same thing: getListPerson fills persons itself, filtered by
			// family when selectFamilyId is above 0.
			dbHelper.getListPerson(GeneralValues.selectFamilyId);
			cnt_persons = persons.size();
		}else if(GeneralValues.view_person == 1) {
			dbHelper.getListPerson(GeneralValues.selectFamilyId);
			cnt_persons = persons.size();
		}else if(GeneralValues.view_person == 0) {
			// Any other mode value leaves both lists empty, so every itemIds entry becomes -1 and
			// no labels are drawn.
			dbHelper.getListFamily();
			cnt_familys = familys.size();
		}
        
		// The tree is built before the view exists; the render thread only starts in onResume.
		GrowTree();
		
		renderView = new TreeRenderView(this);
		setContentView(renderView);
	}

	//  Resume render animation
	@Override
	protected void onResume() {
		Log.v(TAG, "=== onResume ...");
		super.onResume();
		// Each resume starts a new render thread and each pause joins it, so the two calls must
		// alternate.
		renderView.resume();
	}
	
	//  Pause render animation
	@Override
	protected void onPause() {
		Log.v(TAG, "=== onPause ...");
		super.onPause();
		renderView.pause();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "=== onDestroy ...");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "=== onStop ...");
		super.onStop();
	}
	
	/*  ================ 3D tree function ================= */
	
	
	
	/* ==========================  build tree ===============================*/
	public void GrowTree()
	{
		// Rebuilds every parallel list from nothing: a root point at the stem base, then the
		// recursive stem. Returns at once while a frame is being drawn.
		Log.v(TAG, "=== GrowTree ..." + persons.size());
		
		if(runDraw == true) return;
		runCalc = true;
		
		itemIds.clear();
		
		startPointIds.clear();
		endPointIds.clear();
		pointX.clear();
		pointY.clear();
		pointAngles.clear();
		spinAngles.clear();
		radii.clear();
		lineLevels.clear();
		parentIndexes.clear();
		colors.clear();

		treeLevels.clear();
		
		branchLevels.clear();
		springLevels.clear();
		screenX.clear();
		screenY.clear();
		drawnFlags.clear();
		
		tree = 0;
		branch = 0;
		spring = 0;
		
		// old stem begin
		rad = 5;
		// The root has radius 0 and parent 0, which points at itself. Saved first, it gets start
		// id -1, which is why the sort and draw loops begin at position 1.
		saveLine(degree, centerX, (H - hsize), incline, 0, 0, Color.argb(127, 102, 51, 0));
		
		treeDraw(degree, centerX, (H - hsize), incline, 0);
		runCalc = false;
	}
	
	/*  Saving all point coordinates  */
	private void saveLine(int level, int x, int y, double z, 
			int r, int n, int p) {
		
		// Appends one entry to every parallel list so they stay the same length. Entry k gets item
		// id k-1 while k is at most the list size, else -1; with 3 persons, entries 0..4 get -1,
		// 0, 1, 2, -1.
		if(GeneralValues.view_person == 0) {
			Log.v(TAG, "=== saveLine ..." + itemIds.size() + "+" + familys.size());
			if(itemIds.size() <= familys.size() )
				itemIds.add(itemIds.size()-1);
			else
				itemIds.add(-1);									// no item
		}else {
			Log.v(TAG, "=== saveLine ..." + itemIds.size() + "+" + persons.size());
			if(itemIds.size() <= persons.size() )
				itemIds.add(itemIds.size()-1);
			else
				itemIds.add(-1);									// no item
		}
		
		pointX.add(x);
		pointY.add(y);
		pointAngles.add(z);
		radii.add(r);
		lineLevels.add(level);
		parentIndexes.add(n);
		colors.add(p);
		
		treeLevels.add(tree);
		branchLevels.add(branch);
		springLevels.add(spring);
		screenX.add(0);
		screenY.add(0);
		drawnFlags.add(false);
		// The line runs from the previously saved point to this one; the root gets -1.
		startPointIds.add(pointX.size()-2);			// start from begin pointX
		endPointIds.add(pointX.size()-1);

		double random_rotate = random.nextDouble() * rotate;
		
		spinAngles.add(random_rotate);
	}

	/*
	 * Sort all lines by the angle of their end point
	 */
	private void sortTreeII() {
		
		// Bubble sort of positions 1..size-1 into ascending orbit angle of the end point; position
		// 0 is never moved. With 91 entries that is 4005 comparisons per frame.
		Log.v(TAG, "=== sortTreeII ...");
		
		int i, j;
		int lineIndex, lineIndex2;
		double angle1, angle2;
		int size = endPointIds.size();
		
		for (i = 1; i < size - 1; i++) {
			for (j = 1; j < (size - i); j++) {
				lineIndex = endPointIds.get(j);
				lineIndex2 = endPointIds.get(j+1);
				angle1 = pointAngles.get(lineIndex);
				angle2 = pointAngles.get(lineIndex2);
				
				if (angle1 > angle2) {
					int temp = startPointIds.get(j);
					startPointIds.set(j, startPointIds.get(j+1));
					startPointIds.set(j+1, temp);
					
					temp = endPointIds.get(j);
					endPointIds.set(j, endPointIds.get(j+1));
					endPointIds.set(j+1, temp);
				}
			}
		}
	}

	/**
	 * Create tree stem
	 */
	private void treeDraw(int level, int X, int Y, double Z, double R)
	{
		// At each level: save a stem point with parent -1, grow the rest of the stem from it, then
		// save a copy whose parent is that point, then grow a branch. The Z and R arguments are
		// not read, and recursion stops at level 0.
		Log.v(TAG, "=== treeDraw ...");
		int x,y;
		double z, r;
		int m;
		
		if (level == 0) return;
		tree++;
		
		// Each step moves right by elements * sin and up by elements * cos of a separate random
		// tilt. With incline π/3 and elements 176, the rise is 88 to 176 px.
		x = X + (int)(Math.sin(random.nextDouble() * incline) * elements);
		y = Y - (int)(elements * Math.cos(random.nextDouble() * incline));
		
		// This first z only sets the radius, rise * sin(z), which ranges up to 0.87 of the rise. z
		// is then replaced by a random orbit angle.
		z = random.nextDouble() * incline;
		r = (Y - y) * Math.sin(z);
		m = (int) r;
		z = random.nextDouble() * rotate;
		
		saveLine(level, x, y, z, m, -1, Color.argb(127, 102, 51, 0));
		
		// The copy saved after the recursion refers back to this index. It is saved just before
		// the branch's first point, so the branch line starts at this stem point's screen
		// position.
		int parent = parentIndexes.size()-1;
		
		treeDraw(level-1, x, y, z, m);
		
		saveLine(level, x, y, z, m, parent, Color.argb(127, 102, 51, 0));
		branchDraw(level-1, x, y, z, m);
		
		tree--;
	}
	
	/**
	 * Create tree branch
	 */
	private void branchDraw(int level, int X, int Y, double Z, double R)
	{
		// Saves a chain of points, each with parent -1, that all keep the stem point's orbit angle
		// Z so the branch turns as one piece. Stops at level 0.
		Log.v(TAG, "=== branchDraw ...");
		int x,y;
		double z, r;
		
		if (level == 0) return;
		branch++;
		
		// With the values above, each step goes 88 to 176 px right and 0 to 152 px up.
		x = X + (int)(Math.cos(random.nextDouble() * incline) * elements);
		y = Y - (int)(Math.sin(random.nextDouble() * incline) * elements);
		z = Z;
		
		r = elements * Math.sin(random.nextDouble() * incline);
		
		// The parent radius R is added when the branch starts right of centre and subtracted
		// otherwise.
		if(X > centerX)
			r += R;
		else
			r -= R;
		
		int m = -1;
		saveLine(level, x, y, z, (int)r, m, Color.argb(127, 102, 51, 0));
		
		m = parentIndexes.size()-1;
		
		branchDraw(level-1, x, y, z, (int)r);
	
		branch--;
	}
	
	// Message to user
	private void toast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}


	/** =============================  GUI ====================================*/
	// View to reder canvas
	public class TreeRenderView extends SurfaceView implements Runnable {
		/**
		 * run() executes on renderThread. running is volatile so the thread sees the false written
		 * by pause.
		 */
		Thread renderThread = null;
		SurfaceHolder holder;
		volatile boolean running = false;
		
		public TreeRenderView(Context context) {
			super(context);
			Log.v(TAG, "=== in render");
			holder = getHolder();
			paint = new Paint();
			this.context = context;
		}
		
		/**
		 * Start render
		 */
		
		public void resume() {
			// Creates a fresh thread on every call; it must be paired with pause before the next
			// resume.
			Log.v(TAG, "=== in resume");
			running = true;
			renderThread = new Thread(this);
			renderThread.start();
		}
		
		/**
		 * Render tree
		 */
		
		@Override
		public void run() {
			
			Log.v(TAG, "=== in running");
			
			while (running) {

				// While the surface is not ready the loop retries at once without waiting, until
				// the surface becomes valid or running turns false.
				if(!holder.getSurface().isValid()) continue;
			    Canvas canvas = holder.lockCanvas();
			    
			    // The whole tree is repainted, so each frame starts from black.
			    canvas.drawColor(Color.BLACK);
			    
				drawTree3D(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}
		
		/**
		 * Stop render
		 */
		
		public void pause() {
			// Waits until the render thread leaves its loop, retrying the join after interrupts,
			// so no frame is drawn after onPause returns. renderThread must already have been set
			// by resume.
			running = false;
			Log.v(TAG, "in pause");
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
					Log.v(TAG, "in pause end");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * isLongPressHandlerActivated is set by the runnable 1000 ms after ACTION_DOWN unless the
		 * press is cancelled first.
		 */
		private boolean isLongPressHandlerActivated = false;
		private boolean isActionMoveEventStored = false;
		private float lastActionMoveEventBeforeUpX;
		private float lastActionMoveEventBeforeUpY;
		
		/**
		 * Bound to the looper of the thread that constructs the view, so the runnable runs there.
		 */
		final Handler longPressHandler = new Handler();

		Runnable longPressedRunnable = new Runnable() {
		    public void run() {
		    	isLongPressHandlerActivated = true;
		    }
		};
		
	    private DiscretePathEffect discretePathEffect;
	    
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.v(TAG, "=== MotionEvent.ACTION_DOWN == " + event.getX() + ":" + event.getY());
				xx1 = event.getX();
				yy1 = event.getY();
				longPressHandler.postDelayed(longPressedRunnable, 1000);
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
				// The first move event stores a reference point; later moves are measured from it,
				// not from the ACTION_DOWN position.
				if (!isActionMoveEventStored) {
					Log.v(TAG, "===1 Long Press detected; halting propagation of motion event");
					isActionMoveEventStored = true;
					lastActionMoveEventBeforeUpX = event.getX();
					lastActionMoveEventBeforeUpY = event.getY();
				} else {
					Log.v(TAG, "===2 Long Press detected; halting propagation of motion event");
					float currentX = event.getX();
					float currentY = event.getY();
					double distance = Math.sqrt(
							(currentY-lastActionMoveEventBeforeUpY)*(currentY-lastActionMoveEventBeforeUpY) 
							+ 
							(currentX-lastActionMoveEventBeforeUpX)*(currentX-lastActionMoveEventBeforeUpX));
					// Moving more than 20 px from that reference cancels the pending long press.
					if (distance > 20) {
						longPressHandler.removeCallbacks(longPressedRunnable);
					}
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				xx2 = event.getX();
				yy2 = event.getY();
				float DeltaX = xx2 - xx1;
				float DeltaY = yy2 - yy1;
				isActionMoveEventStored = false;
				longPressHandler.removeCallbacks(longPressedRunnable);
				// A long press changes neither spin nor speed, and the event is reported as not
				// handled.
				if (isLongPressHandlerActivated) {
					Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
					isLongPressHandlerActivated = false;
					return false;
				}

				// A tap is under 10 px of travel on both axes, and it toggles spin.
				if (Math.abs(DeltaX) < 10 && Math.abs(DeltaY) < 10) {
					// click
					Log.v(TAG, "=== Click detected = 1 =; halting propagation of motion event");
					// rotate
					spin = !spin;
					if (spin == true && update == true)
						update = false;
					
				} else if (Math.abs(DeltaX) > MIN_DISTANCE) {
					
					// Only horizontal travel beyond 150 px counts as a swipe; travel between 10
					// and 150 px, or vertical travel, changes nothing.
					Log.v(TAG, "=== Click detected = 2 =; halting propagation of motion event");
					spin = true;
					
					// A right swipe steps a positive sspeed 8, 7, … 1 and then back to 8, and
					// jumps to 8 from a negative value. aspeed then goes from -π/128 at 8 to -π/16
					// at 1; from the start value 8 the first right swipe gives 7 and reverses the
					// direction.
					if (xx2 > xx1) {
						if (sspeed > 0) {
							if (sspeed == 1)
								sspeed = 8;
							else
								sspeed--;
						} else
							sspeed = 8;
						aspeed = - Math.PI / (sspeed * 16);
					} else if (xx2 < xx1) {
						// A left swipe mirrors this through -8 … -1, which gives a positive
						// aspeed.
						if (sspeed < 0) {
							if (sspeed == -1)
								sspeed = -8;
							else
								sspeed++;
						} else
							sspeed = -8;
						aspeed = - Math.PI / (sspeed * 16);
					}
				}
			}
			
			return true;
		}

		/**
		 *  New tree draw
		 */
		
		private void drawTree3D(Canvas canvas) {
			// Runs on the render thread and skips the frame while GrowTree is rebuilding. With
			// spin on, it advances the angles, projects the points and sorts before drawing.
			Log.v(TAG, "=== drawTree3D(Canvas canvas) ..beg.");
			
			if(runCalc == true) return;
			
			runDraw = true;
			
			int i,j=0;
			int lineIndex;

			// With lsize 20, rad counts 5, 6, … 11 and then returns to 5.
			if (rad > lsize/2) 
				rad = lsize/4;
			else
				rad++;
			
			if (spin) {
				double A, AddA;
				turn = 0;
				A = 0;
				AddA = 0;
				
				AddA = aspeed;
				
				// The root is never projected; it stays at its saved position.
				screenX.set(0, pointX.get(0));
				screenY.set(0, pointY.get(0));

				int lX = 0, lY = 0;

		    	// The two loops differ only in direction. A positive step wraps angles past rotate
		    	// back to 0; a negative step wraps angles below 0 up to rotate.
		    	if(aspeed > 0) {
		            // hscroll right
					for (i = 1; i < pointX.size(); i++) {
						A = pointAngles.get(i);
						
						if (A + AddA > rotate)
							pointAngles.set(i, (double) 0);
						else
							pointAngles.set(i, A + AddA);
	
						if (turn < pointAngles.get(i)) {
							index = i;
							turn = pointAngles.get(i);
						}
						
							// A parent always has a lower index, so its screen position has
							// already been updated this frame.
							if(parentIndexes.get(i) >= 0) {
								lX = screenX.get(parentIndexes.get(i));
								lY = screenY.get(parentIndexes.get(i));
								 screenX.set(i, lX);
								screenY.set(i, lY);
							}else {
								// Example with radius 100: angle 0 gives (centerX, pointY + 20)
								// and angle π/2 gives (centerX + 100, pointY).
								lX = (int) (radii.get(i) * Math.sin(pointAngles.get(i))) + centerX;
								lY = pointY.get(i) + (int) (radii.get(i) * pangle * Math.cos(pointAngles.get(i)));
								
								screenX.set(i, lX);
								screenY.set(i, lY);
							}
							
							// With a positive step, a value that passes π jumps to -π, climbs to 0
							// and keeps rising, so it cycles within [-π, π].
							A = spinAngles.get(i);
							if(A > 0) {
								if (A + AddA > (Math.PI))
									spinAngles.set(i, -Math.PI);
								else
									spinAngles.set(i, A + AddA);
							}else if(A < 0) {
								if (A + AddA > 0)
									spinAngles.set(i, 0.0);
								else
									spinAngles.set(i, A + AddA);
							}else
								spinAngles.set(i, A + AddA);
					}
		    	}else {
		            // hscroll left
					for (i = 1; i < pointX.size(); i++) {
						A = pointAngles.get(i);
						
						if (A + AddA < 0)
							pointAngles.set(i, rotate);
						else
							pointAngles.set(i, A + AddA);
	
						if (turn < pointAngles.get(i)) {
							index = i;
							turn = pointAngles.get(i);
						}
						
							if(parentIndexes.get(i) >= 0) {
								lX = screenX.get(parentIndexes.get(i));
								lY = screenY.get(parentIndexes.get(i));
								 screenX.set(i, lX);
								screenY.set(i, lY);
							}else {
								lX = (int) (radii.get(i) * Math.sin(pointAngles.get(i))) + centerX;
								lY = pointY.get(i) + (int) (radii.get(i) * pangle * Math.cos(pointAngles.get(i)));
								
								screenX.set(i, lX);
								screenY.set(i, lY);
							}
							
							A = spinAngles.get(i);
							if(A > 0) {
								if (A + AddA > (Math.PI))
									spinAngles.set(i, -Math.PI);
								else
									spinAngles.set(i, A + AddA);
							}else if(A < 0) {
								if (A + AddA > 0)
									spinAngles.set(i, 0.0);
								else
									spinAngles.set(i, A + AddA);
							}else
								spinAngles.set(i, A + AddA);
					}
		    	}
				
		    	// Sorting after projection makes the drawing order follow this frame's angles.
		    	sortTreeII();
				
			}
			
			Log.v(TAG, "=== DrawTree ==");
			
			// draw lines alternately from both ends of the sorted list towards the middle

			int min=1, max=pointAngles.size()-1;
			// Draws alternately from both ends towards the middle; with positions 1..4 the order
			// is 1, 4, 2, 3. Entries in the middle of the angle order are painted last, on top.
			boolean draw = true;

			for (i = min, j=max; draw;)
			{
				if (i <= j) {
					lineIndex = endPointIds.get(i);
					// Copies with a parent index are not drawn themselves; they only serve as
					// start points.
					if (parentIndexes.get(lineIndex) < 0) {
						drawPerson(canvas, startPointIds.get(i), lineIndex);
					}
					i++;
				} else {
					draw = false;
				}
				
				if (draw && j >= i) {
					lineIndex = endPointIds.get(j);
					if (parentIndexes.get(lineIndex) < 0) {
						drawPerson(canvas, startPointIds.get(j), lineIndex);
					}
					j--;
				} else {
					draw = false;
				}
			}
			
			runDraw = false;
			
			// runDraw is already false here, so GrowTree goes ahead with the rebuild.
			if(runPaint == true) {
				Log.v(TAG, "=== GrowTree() ==");
				GrowTree();
				spin = true;
				runPaint = false;
			}
		}
		
		private	Paint paint;
		Context context;
		
        /**
         * Draws the line from the start to the end screen position using the end point's colour
         * and level. If the start point has an item, its label is placed at the end point.
         * Example: the line ending at point 3 starts at point 2, whose item id 1 selects
         * persons.get(1).
         */
        private void drawPerson(Canvas canvas, int startPoint, int endPoint) {

            int x1 = screenX.get(startPoint);
			int y1 = screenY.get(startPoint);
			int x2 = screenX.get(endPoint);
			int y2 = screenY.get(endPoint);
			
			Double sAngle = spinAngles.get(endPoint);;
			if(sAngle < 0) sAngle = -sAngle;
			
			lineDraw(canvas, paint, lineLevels.get(endPoint) , x1, y1, x2, y2, colors.get(endPoint));
			paint.setColor(colors.get(endPoint));
			paint.setStyle(Paint.Style.FILL);
			
			String personName = "";
			int gender = 0;
			
			// Label size is min(a, 2π−a) * isize / 2 + 10, truncated to int before halving; with
			// isize 20 and a = π/2 it is 31 / 2 + 10 = 25. An angle of exactly π matches no case.
			if(itemIds.get(startPoint) != -1) {
				if(pointAngles.get(endPoint) > Math.PI*3/2) {
					sz = (int)((Math.PI*2 - pointAngles.get(endPoint)) * isize)/2 + 10;
				}else if(pointAngles.get(endPoint) < Math.PI/2) {
					 sz = (int)(pointAngles.get(endPoint) * isize)/2 + 10;
				}else if(pointAngles.get(endPoint) > Math.PI) {
					 sz = (int)((Math.PI*2 - pointAngles.get(endPoint)) * isize)/2 + 10;
				}else if(pointAngles.get(endPoint) < Math.PI) {
					 sz = (int)(pointAngles.get(endPoint) * isize)/2 + 10;
				}
				
				// Family labels are always gray. Person labels are cyan for gender 1, magenta for
				// gender 2 and gray otherwise.
				if(GeneralValues.view_person == 0) {
					personName = familys.get(itemIds.get(startPoint))._field_Name;
					gender = 0;
				} else {
					personName = persons.get(itemIds.get(startPoint))._field_Name;
					gender = persons.get(itemIds.get(startPoint))._field_Gender;
				}

				Log.v(TAG, "=== drawPerson ... " + personName + "=" + startPoint + "=" + endPoint + "=" + itemIds.get(startPoint) + "=" + itemIds.get(endPoint));
				
				if(gender == 1) paint.setColor(Color.CYAN); //255, 0, 255, 255
				else if(gender == 2) paint.setColor(Color.MAGENTA); //255, 255, 0, 255
				else paint.setColor(Color.GRAY); //255, 136, 136, 136
				paint.setStrokeWidth(1);
				paint.setTextSize(sz);

				canvas.drawText(personName, x2, y2, paint);
			}

        }
		
	    /**
	     * Bezier+lighter lines draw
	    *
	    @param canvas
	    @param paint
	    @param level									level bolder lines
	    @param x1
	    @param y1
	    @param x2
	    @param y2
	    @param p
	    */
		private void lineDraw(Canvas canvas, Paint paint, int level, int x1, int y1, int x2, int y2, int p)
		{
	        // Create a path and add segments that connect the points
	        Path path = new Path();
	    
	        // Cubic Bezier whose control points are pulled inward by a quarter of the larger axis
	        // distance. From (0,0) to (100,40) the offset is 25, giving controls (25,25) and
	        // (75,15); the +level start values are always overwritten.
	        Point p1 = new Point(x1,y1);
	        Point p2 = new Point(x2,y2);

	        int offsets;
	        int offlineX,offlineY;
	        
	        if(x1>x2) offlineX = (x1-x2);
	        else offlineX = (x2-x1);
	        
	        if(y1>y2) offlineY = (y1-y2);
	        else offlineY = (y2-y1);
	        
	        if(offlineX > offlineY) offsets = offlineX/4;
	        else offsets = offlineY/4;
	        
	        Point p3 = new Point(x1+level,y1+level);
	        Point p4 = new Point(x2+level,y2+level);

	        if(x1>x2) {
	            p3.x = x1-offsets;
	            p4.x = x2+offsets;
	        }else {
	            p3.x = x1+offsets;
	            p4.x = x2-offsets;
	        }
			
	        if(y1>y2) {
		        p3.y = y1-offsets;
		        p4.y = y2+offsets;
	        }else {
		        p3.y = y1+offsets;
		        p4.y = y2-offsets;
	        }
	        
	        // Set the paint's style to Stroke
	        paint.setStyle(Paint.Style.STROKE);
	        
	        // Strokes go from widest to narrowest. Level 12 with tsize 6 draws widths 72 down to
	        // 2, 71 passes, each 1% lighter, so the core of the line is the lightest. A product of
	        // 1 or less draws nothing.
	        int level2 = level*tsize;
	        
	        for(int i=level2;i>1;i--) {
	            paint.setColor(p);
	            paint.setStrokeWidth(i);
	            path.reset();
	            // Specify the beginning point
	            path.moveTo(p1.x,p1.y);
	            path.cubicTo(p3.x,p3.y,p4.x,p4.y,p2.x,p2.y);
	            // Draw the path in the Canvas
	            canvas.drawPath(path, paint);
	            
	            // HSVToColor without an alpha argument returns an opaque colour, so only the
	            // first, widest pass keeps the saved alpha of 127.
	            p = lighten(p, 1);
	        }
	    }    

		public int getLightness(int p) {
			return ColorUtils.XYZToColor(Color.red(p), Color.green(p), Color.blue(p+1));
		}

		 /**
	     * Darker color calculate 
	    *
	    @param p	- base color
	    @param i	- lightness decrease in percent
	    @return darker color	
	    */
		int darken(int p, int i) {
	        // Converts to HSL, lowers lightness by i percent, floors it at 0 and converts back
	        // through HSV. Alpha is lost the same way as in lighten.
	        float[] hsv = new float[3];
	        Color.colorToHSV(p, hsv);
	        float[] hsl = hsv2hsl(hsv);
	        hsl[2] -= i/100.0F;
	        if(hsl[2] < 0) hsl[2]=0;
	        return Color.HSVToColor(hsl2hsv(hsl));
	    }

	    /**
	     *  Lighter color calculate
	    *
	    @param p	- base color
	    @param i	- lightness increase in percent
	    @return lighter color
	    */
		int lighten(int p, int i) {
	        // Example: brown (102,51,0) is HSV (30,1,0.4) and HSL (30,1,0.2). Adding 1% gives
	        // lightness 0.21, which is HSV (30,1,0.42).
	        float[] hsv = new float[3];
	        Color.colorToHSV(p, hsv);
	        float[] hsl = hsv2hsl(hsv);
	        hsl[2] += i/100.0F;
	        if(hsl[2] > 1) hsl[2]=1;
	        return Color.HSVToColor(hsl2hsv(hsl));
	    }

		/**
		 *  HSV to HSL
		*
		@param hsv	- loaded color
		@return	HSL without alpha
		*/
	    float[] hsv2hsl(float[] hsv) {
	        // L = (2−s)·v / 2. S = s·v divided by (2−s)·v, or by 2 minus that when it is 1 or
	        // more, then capped at 1.
	        float h = hsv[0];
	        float s = hsv[1];
	        float v = hsv[2];
	        float newL = (2 - s) * v;
	        s *= v;
	        s /= (newL < 1) ? newL : 2 - newL;
	        newL /= 2;
	        return new float[]{h, s > 1 ? 1 : s, newL};
	    }

		/**
		 *  HSL to HSV
		*
		@param hsl	- loaded color
		@return	HSV without alpha
		*/
		float[] hsl2hsv(float[] hsl) {
	        // Inverse of hsv2hsl: with m = s·min(l, 1−l), V = l + m and S = 2m / V. For
	        // (30,1,0.21) this gives m 0.21, V 0.42, S 1.
	        float h = hsl[0];
	        float s = hsl[1];
	        float l = hsl[2];
	        float newV = s * (l < 0.5 ? l : 1 - l);
	        return new float[]{h, 2 * newV / (l + newV), l + newV};
	    }
	}
	
	/**
	 * The SQLiteOpenHelper base is only constructed. Queries open FamilyTree.s3db directly by
	 * path, so the file must already exist: opening without the create flag fails otherwise, and
	 * onCreate builds no tables. Each query method opens, reads by column position and closes.
	 */
	public	class DatabaseHelper extends SQLiteOpenHelper{

		private Context context;
        private	SQLiteDatabase	database = null;

		public DatabaseHelper(Context context) {
	        super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
	        this.context = context;
	            
	        Log.d("LOG_TAG", "== DatabaseHelper(Context context)");
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
	        Log.d("LOG_TAG", "== onCreate(SQLiteDatabase db)");
		}

		@Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		}
		
		//  Open the database if it is not open yet
		public void openDatabase() {
	        // The path is resolved on every call and published in GeneralValues.dbPath; a handle
	        // that is still open is reused.
	        GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();
	        Log.d("LOG_TAG", "== openDatabase() == "+ GeneralValues.dbPath );
	        if(database == null || !database.isOpen())
	        	database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		
		public void closeDatabase() {
	        Log.d("LOG_TAG", "== closeDatabase()");
	        if(database != null)
	            database.close();
		}
		
		//  Read Family for fill list
		public void getListFamily() {
			
	        // Replaces the outer familys list rather than returning rows: an int id, then 11
	        // strings per row. On an exception the trace is printed and the rows read so far are
	        // kept.
	        Log.d("LOG_TAG", "== getListFamily()");
			Cursor cursor = null;
			try {
		        openDatabase();

		        familys.clear();
				cursor = database.rawQuery("SELECT * FROM Family", null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				/* create arrays */
				while (cursor.isAfterLast() == false) {
					DBFamily sa = new DBFamily(
							cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), 
							cursor.getString(10), cursor.getString(11));
					familys.add(sa);
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

	        Log.d("LOG_TAG", "== doInBackground = " + familys.size());
		}

		//  Read Person for fill list
		public void getListPerson(int familyId) {
			
	        // A familyId above 0 filters by family; 0 or less reads every person. Replaces persons
	        // and updates cnt_persons even when the read fails.
	        Log.d("LOG_TAG", "== getListPerson()");
			Cursor cursor = null;
			try {
		        openDatabase();

				String query = null;
				query = "SELECT * FROM Person";
				if(familyId > 0) {
					query = "SELECT * FROM Person WHERE field_FamilyId=" + familyId;
				}
				
		        persons.clear();
				cursor = database.rawQuery(query, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBPerson sa = new DBPerson(
							cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), 
							cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), 
							cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
							cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), 
							cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getString(23), cursor.getString(24), 
							cursor.getString(25));
					persons.add(sa);
					
					cursor.moveToNext();
				}

				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			cnt_persons = persons.size();
	        Log.d("LOG_TAG", "== getListPerson() = " + persons.size());
		}

		//	Read Person's parents or child
		public DBPerson getPerson(int personId) {
			// Reads one row by id. If no row matches, reading the empty cursor throws, the
			// exception is caught and null is returned; finally closes the cursor and the database
			// in both cases.
			DBPerson item = null;
			
			Cursor cursor = null;
			try {
				openDatabase();

				cursor = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + personId, null);
				cursor.moveToFirst();

				//  Create arrays
				item = new DBPerson(
						cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), 
						cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), 
						cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
						cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), 
						cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getString(23), cursor.getString(24), 
						cursor.getString(25));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
				closeDatabase();
			}

			return item;
		}

		//	Read Person's Father
		public List<DBFather> getListFather(int personId) {
			
			// Rows of Father linked to this person; each row is read as three ints, and onCreate
			// takes the father id from them. No rows or a failure gives an empty list.
			Cursor cursor = null;
			List<DBFather> items = new ArrayList<DBFather>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Father WHERE field_PersonId=" + personId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBFather item = new DBFather(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		//	Read Person's Mother
		public List<DBMother> getListMother(int personId) {
			
			// Same as getListFather but reads the Mother table.
			Cursor cursor = null;
			List<DBMother> items = new ArrayList<DBMother>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId=" + personId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBMother item = new DBMother(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		//	Read Father's children
		public List<DBFather> getChildFather(int personId) {
			
			// Father rows where this person is the father, one row per child.
			Cursor cursor = null;
			List<DBFather> items = new ArrayList<DBFather>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Father WHERE field_FatherId=" + personId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBFather item = new DBFather(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		//	Read Mother's children
		public List<DBMother> getChildMother(int personId) {
			
			// Mother rows where this person is the mother.
			Cursor cursor = null;
			List<DBMother> items = new ArrayList<DBMother>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId=" + personId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBMother item = new DBMother(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		//	Read spouses for person
		public List<DBSpouse> getListSpouse(int personId) {
			
			// Spouse rows of one person: three ints, then four strings.
			Cursor cursor = null;
			List<DBSpouse> items = new ArrayList<DBSpouse>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + personId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBSpouse item = new DBSpouse(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

		//	Read spouses for select persons
		public List<DBSpouse> getListSpouses(int personId, int spouseId) {
			
			// Only the Spouse rows that link these two ids in this order.
			Cursor cursor = null;
			List<DBSpouse> items = new ArrayList<DBSpouse>();
			
			try {
				openDatabase();
				cursor = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId=" + personId + " AND field_SpouseId=" + spouseId, null);
				countView = cursor.getCount();
				cursor.moveToFirst();

				//  Create arrays
				while (cursor.isAfterLast() == false) {
					DBSpouse item = new DBSpouse(
							cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
					items.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

	}
	
}
