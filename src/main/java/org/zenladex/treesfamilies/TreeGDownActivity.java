/*
 * Loads the family database on a background thread and lays every person out as boxes on a grid.
 * It draws those boxes and the curves between them into one bitmap and shows it in an image that
 * can be panned and pinch-zoomed, with a menu to export or share it. AsyncTaskRunner reads
 * families and people through DatabaseHelper. The recursive ParentsChilds or ParentpChilds walk
 * then goes down from the root people and appends one entry per box to the parallel a* lists
 * through AddInfo. onPostExecute then runs drawBranch on the UI thread, which reads those lists
 * back in order; the menu actions need treeBitmap, which exists only after that, and a long press
 * on the image opens the same menu.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.graphics.Paint.Style;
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
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TreeGDownActivity extends Activity {
	private DatabaseHelper dbHelper;
	private String mProgressMessage;
	private IProgressTracker mProgressTracker;
	private Boolean mResult;
	private static String TAG = "=====";
	/**
	 * Filled by DatabaseHelper.getListFamily and getListPerson on the background thread; being
	 * static, they are shared by every instance of this screen and are cleared at the start of
	 * each load.
	 */
	private static List<DBFamily> familys = new ArrayList<DBFamily>();
	private static List<DBPerson> persons = new ArrayList<DBPerson>();
	private static SharedPreferences mSettings;
	private static Integer countView;
	/**
	 * Number of rows read by getListPerson; branchsPerson walks exactly this many entries of
	 * persons.
	 */
	private static int cnt_persons;
	private Context context;
	private Resources resources;
	private static ImageView treeImage;
	private static Bitmap treeBitmap;
	private static Paint paint;
	private static RectF rect;
	/**
	 * Gender of the person whose box drawBranch is drawing at the moment: 1 and 2 pick the two
	 * coloured avatars and text colours, any other value the neutral ones.
	 */
	private static int Sex = 0;
	/**
	 * Set by longPressedRunnable once a finger has stayed down for a second; ACTION_UP reads and
	 * clears it to decide between opening the menu and ending a gesture.
	 */
	private boolean isLongPressHandlerActivated = false;
	final Handler longPressHandler = new Handler();
	Runnable longPressedRunnable = new Runnable() {
		@Override
		public void run() {
			isLongPressHandlerActivated = true;
		}
	};
	/**
	 * Parallel lists with one index per drawn box: person id, three relation slots (all -1 for a
	 * person's own box, 0 in one slot for a partner box) and two corner points used for the box
	 * and its connector. AddInfo is the only method that appends to the person, relation and
	 * coordinate lists, so those lists always have equal length.
	 */
	private static ArrayList<Integer> aPerson;
	private static ArrayList<Integer> aSexs;
	private static ArrayList<Integer> aFather;
	private static ArrayList<Integer> aMother;
	private static ArrayList<Integer> aSpouse;
	private static ArrayList<Integer> aX1, aX2;
	private static ArrayList<Integer> aY1, aY2;
	private static ArrayList<Integer> aYes;
	/**
	 * Layout cursor shared by the recursive walks: iY2 is the top of the next free row and iX2 the
	 * next partner column. Each recursion reads and advances them, so the order of the calls
	 * decides every position.
	 */
	private static int iX2, iY2;
	/**
	 * Extents of this class's own layout, used to place each new root to the right of everything
	 * before it. They are distinct from GeneralValues.maxX/maxY, which AddInfo raises and
	 * drawBranch uses for the bitmap size.
	 */
	private static int maxX, maxY;
	private static int level;
	/**
	 * Box size in pixels; the spacing steps derive from it, such as boxW + 22 = 242 between
	 * columns and boxH + 25 = 95 between rows.
	 */
	private static int boxW = 220;
	private static int boxH = 70;
	private static int deltaW = 15;
	private static int deltaH = 15;
	/**
	 * Edge of the square photo or avatar drawn at a box's top-left corner; the text starts at x +
	 * 69 to clear it.
	 */
	private static int sizeIcon = 64;
	private static boolean ons;
	private static String summary = "";
	private static String html = "";
	private static boolean testError = false;
	public static File f = null;
	public static FileWriter writer;

	private AdView adView;
	private AsyncTaskRunner task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tree_view);

		context = this;
		resources = getResources();
		// treeImage is static and replaced on every onCreate, so drawBranch always targets the
		// view of the newest instance.
		treeImage = (ImageView) findViewById(R.id.imageView1);
		treeImage.setOnTouchListener(new treeTouch());

		// Starts the load; drawing happens later in onPostExecute, so nothing may read the a*
		// lists or treeBitmap before then.
		task = new AsyncTaskRunner();
		task.execute();

		// Create an ad.
		adView = new AdView(this);
		// The banner is built in code and appended to the layout's LinearLayout after the load has
		// started; its unit id comes from a string resource.
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/// Called when returning to the activity
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/// Called when leaving the activity
	@Override
	public void onPause() {
		// The banner is paused before the activity pauses and resumed after it resumes, so its
		// work follows the screen's visibility.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/// Called before the activity is destroyed
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		if (task != null) {
			task.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * Renders the finished layout into a new bitmap and sets it on treeImage; it must run on the
	 * UI thread after the layout lists are complete.
	 */
	private void drawBranch()
	{
		Log.d(TAG, "=== drawBranch() = " + GeneralValues.maxX + " : " + GeneralValues.maxY);
		// The width leaves 1.5 box widths beyond the rightmost box corner and the height two box
		// heights below the lowest top; for example maxX 1000 and maxY 500 give a 1330 x 640
		// bitmap.
		int W = GeneralValues.maxX + (int) (boxW * 1.5);
		int H = boxH * 2 + GeneralValues.maxY;
		treeBitmap = null;
		Boolean test = true;
		// shrink the width until the bitmap fits into memory
		while (test) {
			try {
				test = false;
				treeBitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
				Log.d(TAG, test + "=== treeBitmap 1= " + treeBitmap.getWidth() + " : " + treeBitmap.getHeight());
			} catch (java.lang.OutOfMemoryError e) {
				// Each OutOfMemoryError trims 100 px off the width and retries; once W is no longer
				// positive the loop stops with treeBitmap still null.
				W = W - 100;
				if ((W < 1) || (H < 0)) {
					test = false;
				} else
					test = true;
			}
		}
		if (treeBitmap == null) return;
		Canvas canvas = new Canvas(treeBitmap);
		int left;
		paint = new Paint();
		canvas.drawColor(Color.WHITE);
		// A non-zero typeDirectTree flips the picture vertically: maxY grows by 90 and every y
		// becomes maxY - y - boxH. For example maxY 300 becomes 390, and a root top of 5 maps to
		// 390 - 5 - 70 = 315. This changes the shared GeneralValues.maxY and the lists in place,
		// so running drawBranch again on the same layout would flip them once more.
		if (GeneralValues.typeDirectTree != 0) {
			GeneralValues.maxY = GeneralValues.maxY + 90;
			for (int i = 0; i < aPerson.size(); i++) {
				left = GeneralValues.maxY - aY1.get(i) - boxH;
				aY1.set(i, left);
				left = GeneralValues.maxY - aY2.get(i) - boxH;
				aY2.set(i, left);
			}
		}

		// Entries are drawn in the order AddInfo appended them, so later boxes and lines paint
		// over earlier ones.
		for (int i = 0; i < aPerson.size(); i++) {
			int PersonId = aPerson.get(i);
			int FatherId = aFather.get(i);
			int MotherId = aMother.get(i);
			int SpouseId = aSpouse.get(i);
			int x1 = aX1.get(i);
			int y1 = aY1.get(i);
			int x2 = aX2.get(i);
			int y2 = aY2.get(i);

			// One database query per box; getPerson returns null when the row is missing.
			DBPerson person = dbHelper.getPerson(PersonId);
			Sex = person.getField_Gender();
			String Name = person.getField_Name();
			String Birth = person.getField_Birth();
			String Death = person.getField_Death();
			Log.d(TAG, "=== onDraw = " + Sex + Name + " : " + x1 + " : " + y1 + " : " + x2 + " : " + y2);
			// Mode 3 is the single-person layout from ParentpChilds, where a box sits at (x1, y1);
			// the other modes come from ParentsChilds, which place the box at (x2, y1), so the
			// connector endpoints differ.
			if (GeneralValues.view_person == 3) {
				// вертикальная линия
				if (GeneralValues.typeDirectTree != 0) {
					// Only an entry whose three relation slots are all -1, a person's own box,
					// gets a line towards its parent's row; partner entries carry 0 in one slot
					// and get the horizontal link below.
					if ((FatherId == -1) && (MotherId == -1) && (SpouseId == -1) && (y2 != -1)) {
						bezierDraw(canvas, paint, 3, x1, y1, x2, y2,
								Color.argb(127, 153, 102, 51), true);
					}
				} else {
					if ((FatherId == -1) && (MotherId == -1) && (SpouseId == -1) && (y2 != -1)) {
						bezierDraw(canvas, paint, 3, x1, y1, x2, y2 + sizeIcon,
								Color.argb(127, 153, 102, 51), true);
					}
				}

				// горизонтальная
				if ((FatherId != -1) || (MotherId != -1) || (SpouseId != -1)) {
					// When the two x values differ, the partner is linked by an arc along the
					// row's top edge (flipped) or bottom edge (unflipped) that ends at the right
					// edge of the box at x2. Equal x values get a short arc whose ends are offset
					// by fractions of the 64 px icon.
					if (GeneralValues.typeDirectTree != 0) {
						if (x1 != x2) {
							bezierDraw(canvas, paint, 3, x1, y1, x2 + boxW, y1,
									Color.argb(127, 153, 102, 51), false);
						} else {
							bezierDraw(canvas, paint, 3, x1, y1 + (int) (sizeIcon * 0.25),
									x2 - sizeIcon,
									y2 + (int) (sizeIcon * 0.5),
									Color.argb(127, 153, 102, 51), true);
						}
					} else {
						if (x1 != x2) {
							bezierDraw(canvas, paint, 3, x1, y1 + boxH, x2 + boxW,
									y1 + boxH, Color.argb(127, 153, 102, 51),
									false);
						} else {
							bezierDraw(canvas, paint, 3, x1, (int) (sizeIcon * 0.25),
									x2 - (int) (sizeIcon * 0.5),
									y2 + (int) (sizeIcon * 0.5),
									Color.argb(127, 153, 102, 51), true);
						}
					}
				}
			} else {
				// вертикальная линия
				if (GeneralValues.typeDirectTree != 0) {
					// Root entries carry y2 = -45 from branchsPerson, so the y2 > 0 test leaves
					// roots without an upward line.
					if ((FatherId == -1) && (MotherId == -1) && (SpouseId == -1) && (y2 > 0)) {
						bezierDraw(canvas, paint, 3, x2 - deltaW - deltaH, y2,
								x1, y1 + boxH, Color.argb(127, 153, 102, 51),
								true);
					}
				} else {
					if ((FatherId == -1) && (MotherId == -1) && (SpouseId == -1) && (y2 > 0)) {
						bezierDraw(canvas, paint, 3, x2 - deltaW - deltaH, y2
								+ boxH, x1, y1, Color.argb(127, 153, 102, 51),
								true);
					}
				}

				// горизонтальная
				if ((FatherId != -1) || (MotherId != -1) || (SpouseId != -1)) {
					// In these modes the partner link runs from one box width left of x1 to (x2,
					// y2), along the top edge when flipped and along the bottom edge otherwise.
					if (GeneralValues.typeDirectTree != 0) {
						bezierDraw(canvas, paint, 3, x1 - boxW, y1, x2, y2,
								Color.argb(127, 153, 102, 51), true);
					} else {
						bezierDraw(canvas, paint, 3, x1 - boxW, y1 + boxH, x2,
								y2 + boxH, Color.argb(127, 153, 102, 51), false);
					}
				}
			}

			// Outside mode 3 the box is drawn at the entry's second x and first y, matching the
			// coordinates ParentsChilds gives each person.
			if (GeneralValues.view_person != 3) {
				x1 = aX2.get(i);
				y1 = aY1.get(i);
			}

			// графики рисуем
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(3);
			paint.setStyle(Style.STROKE);
			// A rounded 220 x 70 outline with 10 px corners, moved to the box's top-left corner.
			rect = new RectF(0, 0, boxW, boxH);
			rect.offset(x1, y1);
			canvas.drawRoundRect(rect, 10, 10, paint);

			Bitmap bitmap = null;
			// A photo named after the person's id in GeneralValues.fotoPath replaces the avatar
			// when it exists and can be loaded at 64 x 64; otherwise a drawable chosen by gender
			// is used.
			String path = GeneralValues.fotoPath + person._field_Id + ".jpg";
			File file = new File(path);
			if (file.exists())
				bitmap = GeneralImage.getResizedBitmap(path, sizeIcon, sizeIcon,
						1);
			if (bitmap == null) {
				if (Sex == 1) {
					paint.setColor(Color.CYAN);
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_man16);
				} else if (Sex == 2) {
					paint.setColor(Color.MAGENTA);
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_woman16);
				} else {
					paint.setColor(Color.WHITE);
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.avatar16);
				}
			}
			canvas.drawBitmap(bitmap, x1 + 3, y1 + 3, paint);

			// Text colour follows gender: cyan for 1, magenta for 2, grey for anything else.
			if (Sex == 1) {
				paint.setColor(Color.CYAN);
			} else if (Sex == 2) {
				paint.setColor(Color.MAGENTA);
			} else {
				paint.setColor(Color.GRAY);
			}

			paint.setStrokeWidth(1);

			paint.setTextSize(12);
			// Four 12 px lines at 15 px steps fit inside the 70 px box: the three name parts from
			// GeneralUtils, then the birth and death dates.
			canvas.drawText(GeneralUtils.OneName(Name), x1 + 69, y1 + 15, paint);
			canvas.drawText(GeneralUtils.TwoName(Name), x1 + 69, y1 + 30, paint);
			canvas.drawText(GeneralUtils.TreName(Name), x1 + 69, y1 + 45, paint);
			canvas.drawText(GeneralUtils.DateName(Birth, Death), x1 + 69, y1 + 60, paint);
		}
		treeImage.setImageBitmap(treeBitmap);
		Log.d(TAG, "=== treeBitmap 2= " + treeBitmap.getWidth() + " : " + treeBitmap.getHeight());
	}

	/**
	 * Draws one cubic curve from (x1, y1) to (x2, y2) with stroke width type and colour clr,
	 * placing the control points 10 px off the ends. For a level run (y1 == y2) both controls move
	 * 10 px up when direct is true and down otherwise, which gives a shallow arch. For example
	 * (100, 50) to (300, 50) with direct false has controls (90, 60) and (290, 60), so the middle
	 * of the curve sags by 7.5 px. Any other run keeps the endpoints' y values for the controls,
	 * which bends the curve into an S.
	 */
	private void bezierDraw(Canvas canvas, Paint paint, int type, int x1, int y1, int x2, int y2, int clr, boolean direct) {
		Path path = new Path();
		Point pt1p = new Point(x1, y1);
		Point pt2p = new Point(x2, y2);
		Point ct1p = new Point(x1, y1);
		Point ct2p = new Point(x2, y2);
		// With equal x the controls sit at x1 + 10 and x2 - 10; with different x both controls are
		// shifted 10 px left.
		if (x1 == x2) {
			ct1p.x = x1 + 10;
			ct2p.x = x2 - 10;
		} else {
			if (x1 < x2) {
				ct1p.x = x1 - 10;
				ct2p.x = x2 - 10;
			} else {
				ct1p.x = x1 - 10;
				ct2p.x = x2 - 10;
			}
		}

		if (y1 == y2) {
			if (direct) {
				ct1p.y = y1 - 10;
				ct2p.y = y2 - 10;
			} else {
				ct1p.y = y1 + 10;
				ct2p.y = y2 + 10;
			}
		} else {
			ct1p.y = y1;
			ct2p.y = y2;
		}
		paint.setStyle(Style.STROKE);
		paint.setColor(clr);
		paint.setStrokeWidth(type);
		path.reset();
		path.moveTo(pt1p.x, pt1p.y);
		path.cubicTo(ct1p.x, ct1p.y, ct2p.x, ct2p.y, pt2p.x, pt2p.y);
		canvas.drawPath(path, paint);
	}

	/**
	 * Starts a branch for every loaded person who passes GeneralValues.treeGender (0 admits
	 * everyone) and has no father or mother rows, that is, every root. Each root is placed right
	 * of everything laid out so far at x1 = maxX + boxW + 51; with the initial maxX of -200 the
	 * first root gets x1 = 71, x2 = 81 and top 5. Its parent y of -45 keeps drawBranch from
	 * drawing an upward line.
	 */
	private void branchsPerson() {
		int nId = 0;

		Log.d(TAG, "branchsPerson = " + cnt_persons);
		for (int i = 0; i < cnt_persons; i++) {
			if ((GeneralValues.treeGender == 0) || (GeneralValues.treeGender == persons.get(i)._field_Gender)) {
				nId = persons.get(i)._field_Id;
				List<DBFather> listF = dbHelper.getListFather(nId);
				List<DBMother> listM = dbHelper.getListMother(nId);
				// start a new branch at every person without parents
				if ((listF.size() == 0)
						&& (listM.size() == 0)) {
					iX2 = maxX + boxW + 22;
					iY2 = 5;
					ParentsChilds(persons.get(i)._field_Id,
							persons.get(i)._field_Gender, maxX + boxW + 51,
							iY2, maxX + boxW + 61, -45);
				}
			}
		}
	}

	/**
	 * Lays out only the descendants of GeneralValues.person, starting at x 11 and top 5;
	 * ParentpChilds then grows the rows downward in one indented column.
	 */
	private void branchPerson() {
		iY2 = 5;
		ParentpChilds(GeneralValues.person._field_Id,
				GeneralValues.person._field_Gender, 11, iY2 , 21, -45);
	}

	/**
	 * Adds nId's own box, then walks its children depth-first: for dSex 1 they come from Father
	 * rows naming nId, for 2 from Mother rows, and any other value adds only the box. Whenever a
	 * child's other parents differ from the previous child's, those parents are drawn as partner
	 * boxes to the right and struck from the spouse list so they appear once; spouses left over
	 * without a shared child are appended at the end. Rows advance by 95 px and columns by 242 px
	 * through the shared iX2, iY2 and maxX.
	 */
	private void ParentsChilds(int nId, int dSex, int x1, int y1, int x2, int y2) {
		int maxY2 = iY2;
		level++;
		if (maxX < x1)
			maxX = x1;
		if (maxY < y1)
			maxY = y1;
		AddInfo(nId, -1, -1, -1, x1, y1, x2, y2);
		if (dSex == 1) {
			List<DBFather> listF = dbHelper.getChildFather(nId);
			List<DBSpouse> listS = dbHelper.getListSpouse(nId);
			int varY2 = y1;
			String lastId = "";
			for (int i = 0; i < listF.size(); i++) {
				List<DBMother> listM = dbHelper.getListMother(listF.get(i)._field_PersonId);
				String thisId = "";
				// The other parents' ids are concatenated into a key; consecutive children with
				// the same key share one partner group, so three children of the same mother add
				// her box only once.
				for (int j = 0; j < listM.size(); j++) {
					thisId = thisId + listM.get(j)._field_MotherId;
				}
				if (!thisId.equals(lastId)) {
					iX2 = x2 + boxW + 12;
					for (int j = 0; j < listM.size(); j++) {
						for (int k = 0; k < listS.size(); k++) {
							if (listS.get(k)._field_SpouseId == listM.get(j)._field_MotherId) {
								listS.remove(k);
								break;
							}
						}
						// The first child's partners fix the row varY2 that later groups reuse;
						// later groups go back to that row and move x2 to the current maxX, so
						// each new partner starts right of all boxes drawn so far.
						if (i == 0) {
							varY2 = iY2;
						} else {
							iY2 = varY2;
							x2 = maxX;
						}
						x2 = x2 + boxW + 22;
						int nMother = listM.get(j)._field_MotherId;
						// The 0 in the mother slot marks this as a partner entry, which drawBranch
						// links horizontally.
						AddInfo(nMother, -1, 0, -1, iX2, iY2, x2, iY2);
						iX2 = x2 + boxW + 22;
					}
				}

				lastId = thisId;
				// The child goes one row (95 px) lower and 15 px past the last partner's x2, with
				// varY2 as the row it connects back to.
				iY2 = iY2 + boxH + 25;

				DBPerson person = dbHelper.getPerson(listF.get(i)._field_PersonId);
				ParentsChilds(person._field_Id, person._field_Gender, x2
						+ 15, iY2, x2 + 25, varY2);
				if (maxY2 < iY2) {
					maxY2 = iY2;
				}
			}
			// Spouses that no child linked to follow the children, each 242 px further right, with
			// SpouseId 0 marking them as partner entries.
			if (listS.size() > 0) {
				for (int i = 0; i < listS.size(); i++) {
					x2 = x2 + boxW + 22;
					int nMother = listS.get(i)._field_SpouseId;
					int type = 0;
					AddInfo(nMother, -1, -1, type, x1 + boxW + 22, iY2, x2, y1);
					if (maxX < x2)
						maxX = x2;
					iX2 = x2 + boxW - 2;
				}
			}
		} else if (dSex == 2) {
			// The same walk with the roles swapped: children come from Mother rows and partners
			// from the children's Father rows; here maxX is also raised after each partner group.
			List<DBMother> listM = dbHelper.getChildMother(nId);
			List<DBSpouse> listS = dbHelper.getListSpouse(nId);
			int varY2 = y1;
			String lastId = "";
			for (int i = 0; i < listM.size(); i++) {
				List<DBFather> listF = dbHelper.getListFather(listM.get(i)._field_PersonId);
				String thisId = "";
				for (int j = 0; j < listF.size(); j++) {
					thisId = thisId + listF.get(j)._field_FatherId;
				}
				if (!thisId.equals(lastId)) {
					iX2 = x2 + boxW + 12;
					for (int j = 0; j < listF.size(); j++) {
						for (int k = 0; k < listS.size(); k++) {
							if (listS.get(k)._field_SpouseId == listF.get(j)._field_FatherId) {
								listS.remove(k);
								break;
							}
						}
						if (i == 0) {
							varY2 = iY2;
						} else {
							iY2 = varY2;
							x2 = maxX;
						}
						int type = 0;
						x2 = x2 + boxW + 22;
						int nFather = listF.get(j)._field_FatherId;
						AddInfo(nFather, -1, type, -1, iX2, iY2, x2, y1);
						iX2 = x2 + boxW + 22;
					}
				}
				lastId = thisId;
				if (maxX < x2)
					maxX = x2;
				iY2 = iY2 + boxH + 25;
				DBPerson person = dbHelper.getPerson(listM.get(i)._field_PersonId);
				ParentsChilds(person._field_Id, person._field_Gender,
						x2 + 15, iY2, x2 + 25, varY2);
				if (maxY2 < iY2) {
					maxY2 = iY2;
				}
			}
			if (listS.size() > 0) {
				for (int i = 0; i < listS.size(); i++) {
					x2 = x2 + boxW + 22;
					int nFather = listS.get(i)._field_SpouseId;
					int type = 0;
					AddInfo(nFather, -1, -1, type, x1 + boxW + 22, iY2, x2, y1);
					if (maxX < x2)
						maxX = x2;
					iX2 = x2 + boxW - 2;
				}
			}
		}
		level--;
	}

	/**
	 * Single-column form used for one person's descendants: each child sits 15 px further right
	 * and 95 px lower, and partners line up to the right of the parent in 242 px steps. When a
	 * later child has a different other parent, the parent's box is repeated on a new row, with
	 * the same nId and y2 = y1, so each partner group starts beside a copy of the parent. Leftover
	 * spouses follow in 247 px steps. Example: a root at x 11 and top 5 gets its first child at x1
	 * = 26 and top 100.
	 */
	private void ParentpChilds(int nId, int dSex, int x1, int y1, int x2, int y2) {
		level++;
		if (maxX < x2)
			maxX = x2;
		if (maxY < y2)
			maxY = y2;
		AddInfo(nId, -1, -1, -1, x1, y1, x1, y2);
		if (dSex == 1) {
			List<DBFather> listF = dbHelper.getChildFather(nId);
			List<DBSpouse> listS = dbHelper.getListSpouse(nId);
			int varY2 = y1;
			String lastId = "";
			for (int i = 0; i < listF.size(); i++) {
				List<DBMother> listM = dbHelper.getListMother(listF.get(i)._field_PersonId);
				String thisId = "";
				int varX2 = x1;
				for (int j = 0; j < listM.size(); j++) {
					thisId += listM.get(j)._field_MotherId;
				}
				if (!thisId.equals(lastId)) {
					for (int j = 0; j < listM.size(); j++) {
						for (int k = 0; k < listS.size(); k++) {
							if (listS.get(k)._field_SpouseId == listM.get(j)._field_MotherId) {
								listS.remove(k);
								break;
							}
						}
						// For every child after the first this runs once per partner, so a child
						// with two listed partners adds two new rows, each with its own copy of
						// the parent's box.
						if (i != 0) {
							iY2 = iY2 + boxH + 25;
							AddInfo(nId, -1, -1, -1, x1, iY2, x1, y1);
							varY2 = iY2;
						}
						int type = 0;
						varX2 = varX2 + boxW + 22;
						int nMother = listM.get(j)._field_MotherId;
						AddInfo(nMother, -1, type, -1, varX2 + 5, iY2, x1, y1);
					}
				}
				lastId = thisId;
				if (maxX < varX2)
					maxX = varX2;
				iY2 = iY2 + boxH + 25;
				DBPerson person = dbHelper.getPerson(listF.get(i)._field_PersonId);
				ParentpChilds(person._field_Id, person._field_Gender, x1 + 15, iY2, x1 + 25, varY2);
			}
			if (listS.size() > 0) {
				int varX2 = x1 + 5;
				for (int i = 0; i < listS.size(); i++) {
					varX2 = varX2 + boxW + 27;
					int nMother = listS.get(i)._field_SpouseId;
					int type = 0;
					AddInfo(nMother, -1, -1, type, varX2 - 5, iY2, x1, y1);
					if (maxX < varX2)
						maxX = varX2;
				}
			}
		} else if (dSex == 2) {
			List<DBMother> listM = dbHelper.getChildMother(nId);
			List<DBSpouse> listS = dbHelper.getListSpouse(nId);
			int varY2 = y1;
			String lastId = "";
			for (int i = 0; i < listM.size(); i++) {
				List<DBFather> listF = dbHelper.getListFather(listM.get(i)._field_PersonId);
				String thisId = "";
				int varX2 = x1;
				for (int j = 0; j < listF.size(); j++) {
					thisId = thisId + listF.get(j)._field_FatherId;
				}
				if (!thisId.equals(lastId)) {
					for (int j = 0; j < listF.size(); j++) {
						for (int k = 0; k < listS.size(); k++) {
							if (listS.get(k)._field_SpouseId == listF.get(j)._field_FatherId) {
								listS.remove(k);
								break;
							}
						}
						if (i != 0) {
							iY2 = iY2 + boxH + 25;
							AddInfo(nId, -1, -1, -1, x1, iY2, x1, y1);
							varY2 = iY2;
						}
						varX2 = varX2 + boxW + 22;
						int nFather = listF.get(j)._field_FatherId;
						AddInfo(nFather, -1, 0, -1, varX2 + 5, iY2, x1, y1);
					}
				}
				lastId = thisId;
				if (maxX < varX2)
					maxX = varX2;
				iY2 = iY2 + boxH + 25;
				DBPerson person = dbHelper.getPerson(listM.get(i)._field_PersonId);
				ParentpChilds(person._field_Id, person._field_Gender, x1 + 15, iY2, x1 + 25, varY2);
			}
			if (listS.size() > 0) {
				int varX2 = x1 + 5;
				for (int i = 0; i < listS.size(); i++) {
					varX2 = varX2 + boxW + 27;
					int nFather = listS.get(i)._field_SpouseId;
					int type = 0;
					AddInfo(nFather, -1, -1, type, varX2 - 5, iY2, x1, y1);
					if (maxX < varX2) {
						maxX = varX2;
					}
				}
			}
		}
		level--;
	}

	/**
	 * Appends one entry to every parallel list, so index i always means the same box across them.
	 * It also raises GeneralValues.maxX/maxY to the largest x1 and y1 seen, which drawBranch uses
	 * for the bitmap size. Only the first corner is counted, so drawBranch's margin has to cover a
	 * whole box beyond it.
	 */
	private void AddInfo(int PersonId, int FatherId, int MotherId, int SpouseId,
			int X1, int Y1, int X2, int Y2) {
		aPerson.add(PersonId);
		aFather.add(FatherId);
		aMother.add(MotherId);
		aSpouse.add(SpouseId);
		aX1.add(X1);
		aY1.add(Y1);
		aX2.add(X2);
		aY2.add(Y2);
		if (X1 > GeneralValues.maxX)
			GeneralValues.maxX = X1;
		if (Y1 > GeneralValues.maxY)
			GeneralValues.maxY = Y1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Before API 18, a non-null condensed title is replaced by its String form before the item
		// is passed on.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_send:
			SendDialog();
			return true;
		case R.id.menu_jpeg:
			JpegDialog();
			return true;

		case R.id.menu_face:
			// Each share target first encodes the current tree into GeneralValues.fileJpeg and
			// then passes that path on, so the order of the two calls matters. A failed write
			// stops there, so no target is launched.
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			createFacebookIntent(GeneralValues.fileJpeg);
			return true;
		case R.id.menu_inst:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			createInstagramIntent(GeneralValues.fileJpeg);
			return true;
		case R.id.menu_twit:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			share("com.twitter.android", GeneralValues.fileJpeg);
			return true;

		case R.id.menu_prin:
			if (createJPEG(GeneralValues.fileJpeg)) return true;
			sendPrintIntent(GeneralValues.fileJpeg);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// show save to Jpeg
	public void JpegDialog() {
		toast(getResources().getString(R.string.task_runing));
		String mask[] = new String[1];
		mask[0] = "jpg";

		// Asks FileBrowser (mode 2, jpg mask, starting in GeneralValues.dlgPath, default name
		// treeall.jpg) for a target file; the answer arrives in onActivityResult under request
		// code 104.
		Intent intent = new Intent();
		intent.putExtra("type", FileBrowser.TypeSave);
		intent.putExtra("mask", mask);
		intent.putExtra("path", GeneralValues.dlgPath);
		intent.putExtra("temp", "treeall.jpg");
		intent.setClass(TreeGDownActivity.this, FileBrowser.class);
		startActivityForResult(intent, 104);
	}

	public void SendDialog() {
		toast(getResources().getString(R.string.task_runing));
		if (createJPEG(GeneralValues.fileJpeg)) return;

        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.parse("file://" + GeneralValues.fileJpeg));

		String subj = "FamilyTree"; // title
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj);
		if (uris != null && uris.size() > 0) {
			emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putParcelableArrayListExtra(
					android.content.Intent.EXTRA_STREAM, uris);
		}
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are read; for request 104 the "file" extra returned by
		// FileBrowser is where the tree is saved.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String file = b.getString("file");
			if (requestCode == 104) {
				createJPEG(file);
			}
		}
	}

	// create jpeg image
	public boolean createJPEG(String path) {
		toast(path);
		// Returns true on failure and false on success: true when no tree has been drawn yet or
		// when opening, compressing or closing the file throws. An existing file at path is
		// deleted first, and the bitmap is written at JPEG quality 90.
		boolean err = true;

		if (treeBitmap != null) {
			try {
				File mFile = new File(path);
				if (mFile.exists())
					mFile.delete();
				OutputStream fOut = new FileOutputStream(mFile);
				try {
					treeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				err = false;
			} catch (Exception e) {
				Log.e(TAG, "createJPEG", e);
			}
		}
		return err;
	}

	public void createFacebookIntent(String photo) {
		toast(getResources().getString(R.string.task_runing));
		Intent intent = new Intent();
		intent.putExtra("foto", photo);
		intent.putExtra("video", "");
		intent.setClass(TreeGDownActivity.this, MyFacebook.class);
		startActivity(intent);
	}

	/**
	 * If the named package has a launch intent, the photo is copied into the system image store
	 * with the app's name and store text as title and description, and the returned content URI is
	 * sent to that package; otherwise the store page for the package opens. If the file is
	 * missing, the stream extra is left out but the share still starts.
	 */
	public void createInstagramIntent(String photo) {
		toast(getResources().getString(R.string.task_runing));
		final String type = "image/*";
		PackageManager packageManager = getPackageManager();
		Intent test = packageManager
				.getLaunchIntentForPackage("com.instagram.android");
		if (test != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.instagram.android");
			try {
				String path2 = MediaStore.Images.Media.insertImage(
								getContentResolver(), photo, getResources()
										.getString(R.string.app_name),
								getResources().getString(R.string.app_market));
				if (path2 != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			shareIntent.setType(type);
			startActivity(shareIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.instagram.android"));
			startActivity(intent);
		}
	}

	/**
	 * Builds a chooser from the activities that accept an image share and whose lowercased package
	 * or class name contains applications; the first match becomes the main intent and the rest
	 * extra choices. If the package has no launch intent, its store page opens instead. When no
	 * activity matches, remove(0) throws and the catch-all shows the error as a toast.
	 */
	public void share(String applications, String photo) {
		toast(getResources().getString(R.string.task_runing));
		try {
			PackageManager packageManager = getPackageManager();
			Intent proverka = packageManager.getLaunchIntentForPackage(applications);
			if (proverka != null) {
				List<Intent> targetShareIntents = new ArrayList<Intent>();
				Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				List<ResolveInfo> resInfos = getPackageManager()
						.queryIntentActivities(shareIntent, 0);
				if (!resInfos.isEmpty()) {
					for (ResolveInfo resInfo : resInfos) {
						Intent intent = new Intent(
								android.content.Intent.ACTION_SEND);
						intent.setType("image/*");
						if (resInfo.activityInfo.packageName.toLowerCase()
								.contains(applications)
								|| resInfo.activityInfo.name.toLowerCase()
										.contains(applications)) {
							intent.putExtra(Intent.EXTRA_SUBJECT,
									getResources().getString(R.string.app_name));
							intent.putExtra(Intent.EXTRA_TEXT, getResources()
									.getString(R.string.app_market));
							intent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(new File(photo)));
							intent.setPackage(resInfo.activityInfo.packageName);
							targetShareIntents.add(intent);
						}
					}
					Intent chooserIntent = Intent
							.createChooser(
									targetShareIntents.remove(0),
									getResources().getString(R.string.app_name));
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetShareIntents.toArray(new Parcelable[] {}));
					startActivity(chooserIntent);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + applications));
				startActivity(intent);
			}
		} catch (Exception e) {
			toast(e.toString());
		}
	}

	/**
	 * Hands the JPEG path to PrintDialogActivity as a file URI typed text/html, with a "print"
	 * extra naming the job.
	 */
	public void sendPrintIntent(String photo) {
		toast(getResources().getString(R.string.task_runing));
		Uri uri = Uri.parse("file://" + photo);
		Intent intent = new Intent(TreeGDownActivity.this,
				PrintDialogActivity.class);
		intent.setDataAndType(uri, "text/html");
		intent.putExtra("print", "FamilyTree");
		startActivity(intent);
	}

	public void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Reads the existing FamilyTree.s3db from the app's database directory; onCreate and onUpgrade
	 * do nothing, so the Person, Family, Father, Mother and Spouse tables must already exist.
	 * Every query method opens the database, reads rows by column position, closes it again and
	 * logs any exception. Callers therefore get an empty list or null instead of an error, and
	 * each query stores its row count in the shared countView.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		private static final String LOG_TAG = "LOG_TAG";
		private static final String DATABASE_NAME = "FamilyTree.s3db";
		private static final int DATABASE_VERSION = 3;
		private SQLiteDatabase database = null;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Sets the outer activity's context, which openDatabase uses to find the file path.
			TreeGDownActivity.this.context = context;
			Log.d(LOG_TAG, "== DatabaseHelper(Context context)");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG_TAG, "== onCreate(SQLiteDatabase db)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		// open database
		public void openDatabase() {
			GeneralValues.dbPath = TreeGDownActivity.this.context
					.getDatabasePath(DATABASE_NAME).getPath();
			Log.d(LOG_TAG, "== openDatabase() == " + GeneralValues.dbPath);
			// The path is also published in GeneralValues.dbPath; a new handle is opened only when
			// none is open, and every query closes it again afterwards.
			if ((database == null) || (database.isOpen() == false)) {
				database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		}

		// close database
		public void closeDatabase() {
			Log.d(LOG_TAG, "== closeDatabase()");
			if (database != null) {
				database.close();
			}
		}

		public void getListFamily() {
			Log.d(LOG_TAG, "== getListFamily()");
			try {
				DBFamily f;
				openDatabase();
				familys.clear();
				final String SQL = "SELECT * FROM Family";
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				// SELECT * is read by position, so the table's column order has to line up with
				// the DBFamily constructor: an int id followed by eleven strings.
				while ((cursor.isAfterLast() == false)) {
					f = new DBFamily(
								cursor.getInt(0),
								cursor.getString(1),
								cursor.getString(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6) ,
								cursor.getString(7),
								cursor.getString(8) ,
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11));
					familys.add(f);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Log.d(LOG_TAG, "== doInBackground = " + familys.size());
		}

		public void getListPerson() {
			Log.d(LOG_TAG, "== getListPerson()");
			try {
				DBPerson p;
				openDatabase();
				persons.clear();
				final String SQL = "SELECT * FROM Person";
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					p = new DBPerson(
								cursor.getInt(0),
								cursor.getInt(1),
								cursor.getString(2),
								cursor.getInt(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16),
								cursor.getString(17),
								cursor.getString(18),
								cursor.getString(19),
								cursor.getString(20),
								cursor.getString(21),
								cursor.getString(22),
								cursor.getString(23),
								cursor.getString(24),
								cursor.getString(25)
								);
					persons.add(p);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// cnt_persons is set even after an exception, so branchsPerson walks only the rows
			// actually read.
			cnt_persons = persons.size();
			Log.d(LOG_TAG, "== getListPerson() = " + persons.size());
		}

		public DBPerson getPerson(int PersonId) {
			DBPerson p = null;
			try {
				openDatabase();
				Cursor cursor = database.rawQuery("SELECT * FROM Person WHERE field_Id=" + PersonId, null);
				// With no matching row moveToFirst fails, the following getInt throws, and the
				// method returns null.
				try {
				cursor.moveToFirst();
				p = new DBPerson(cursor.getInt(0),
								cursor.getInt(1),
								cursor.getString(2),
								cursor.getInt(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6),
								cursor.getString(7),
								cursor.getString(8),
								cursor.getString(9),
								cursor.getString(10),
								cursor.getString(11),
								cursor.getString(12),
								cursor.getString(13),
								cursor.getString(14),
								cursor.getString(15),
								cursor.getString(16),
								cursor.getString(17),
								cursor.getString(18),
								cursor.getString(19),
								cursor.getString(20),
								cursor.getString(21),
								cursor.getString(22),
								cursor.getString(23),
                            	cursor.getString(24),
                            	cursor.getString(25)
								);
				} finally {
					cursor.close();
					closeDatabase();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return p;
		}

		public List<DBFather> getListFather(int PersonId) {
			List<DBFather> list = new ArrayList<DBFather>();
			try {
				DBFather c;
				openDatabase();

				final String SQL = "SELECT * FROM Father WHERE field_PersonId=" + PersonId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}

		public List<DBMother> getListMother(int PersonId) {
			List<DBMother> list = new ArrayList<DBMother>();
			try {
				DBMother c;
				openDatabase();

				final String SQL = "SELECT * FROM Mother WHERE field_PersonId=" + PersonId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}

		/**
		 * Father rows that name PersonId as the father, i.e. that person's children; getListFather
		 * instead looks up rows where PersonId is the child.
		 */
		public List<DBFather> getChildFather(int PersonId) {
			List<DBFather> list = new ArrayList<DBFather>();
			try {
				DBFather c;
				openDatabase();

				final String SQL = "SELECT * FROM Father WHERE field_FatherId=" + PersonId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}

		/**
		 * Mother rows that name PersonId as the mother, i.e. that person's children, read in the
		 * same way as getChildFather.
		 */
		public List<DBMother> getChildMother(int PersonId) {
			List<DBMother> list = new ArrayList<DBMother>();
			try {
				DBMother c;
				openDatabase();

				final String SQL = "SELECT * FROM Mother WHERE field_MotherId=" + PersonId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}

		public List<DBSpouse> getListSpouse(int PersonId) {
			List<DBSpouse> list = new ArrayList<DBSpouse>();
			try {
				DBSpouse c;
				openDatabase();

				final String SQL = "SELECT * FROM Spouse WHERE field_PersonId=" + PersonId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBSpouse(cursor.getInt(0),
								cursor.getInt(1),
								cursor.getInt(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6)
								);
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}
		/**
		 * Like getListSpouse but limited to one PersonId and SpouseId pair; an empty list means no
		 * such link.
		 */
		public List<DBSpouse> getListSpouses(int PersonId, int SpouseId) {
			List<DBSpouse> list = new ArrayList<DBSpouse>();
			try {
				DBSpouse c;
				openDatabase();

				final String SQL = "SELECT * FROM Spouse WHERE field_PersonId=" + PersonId +
						" AND field_SpouseId=" + SpouseId;
				Cursor cursor = database.rawQuery(SQL, null);
				countView = cursor.getCount();
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false)) {
					c = new DBSpouse(cursor.getInt(0),
								cursor.getInt(1),
								cursor.getInt(2),
								cursor.getString(3),
								cursor.getString(4),
								cursor.getString(5),
								cursor.getString(6)
								);
					list.add(c);
					cursor.moveToNext();
				}
				cursor.close();
				closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * tree touch
	 *
	 */
	private class treeTouch implements View.OnTouchListener {
		/**
		 * Pan and zoom state: matrix is what the image shows and savedMatrix the state when a
		 * gesture began, so each move is applied to the gesture's starting matrix instead of
		 * adding up.
		 */
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();

		// We can be in one of these 3 states
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		int mode = NONE;

		// Remember some things for zooming
		PointF start = new PointF();
		PointF mid = new PointF();
		float oldDist = 1f;
		/**
		 * Turns touches into a translation or scale of the image matrix and sets it on the view
		 * after every event; returning true keeps the rest of the gesture coming to this listener.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			dumpEvent(event);
			Log.v("===", "=== onTouch.ACTION == " + event.getAction());
			// Handle touch events here...

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// If no UP arrives within 1000 ms the runnable sets the flag; moving does not
				// cancel it, so a drag held for over a second also opens the menu on release.
				longPressHandler.postDelayed(longPressedRunnable, 1000);
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// A second finger closer than 10 px is ignored, so the zoom ratio never divides by
				// a near-zero spacing.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
				longPressHandler.removeCallbacks(longPressedRunnable);
				if(isLongPressHandlerActivated) {
					Log.v(TAG, "=== Long Pressss's detected; halting propagation of motion event");
					isLongPressHandlerActivated = false;
					// The long press opens the options menu and stops here without applying the
					// matrix to the view.
					openOptionsMenu();
					return false;
				}
				// no break here, pass along to the next case
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// The offset is measured from where the finger went down and applied on top of
					// savedMatrix.
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The scale is the ratio of finger spacings: 100 px at the start and 150
						// px now give 1.5, centred on the midpoint captured at POINTER_DOWN.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;

			}

			view.setImageMatrix(matrix);
			return true;
		}

		/**
		 * dump Event
		 * @param event
		 */
		private void dumpEvent(MotionEvent event) {
			String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
					"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };

			StringBuilder sb = new StringBuilder();
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			String temp = names[actionCode];
			sb.append("event ACTION_").append(temp);
			sb.append("[");
			for (int i = 0; i < event.getPointerCount(); i++) {
				sb.append("#").append(i);
				sb.append("(pid ").append(event.getPointerId(i));
				sb.append(")=").append((int) event.getX(i));
				sb.append(",").append((int) event.getY(i));
				if (i + 1 < event.getPointerCount())
					sb.append(";");
			}
			sb.append("]");
		}

		/**
		 * Straight-line distance between the first two pointers, e.g. offsets of 30 and 40 give
		 * 50; it is only called while two or more pointers are down, at POINTER_DOWN and during
		 * ZOOM moves.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/// Calculate the mid point of the first two fingers
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	/**
	 * Runs the database load and layout off the UI thread and the drawing on it;
	 * GeneralValues.runWork stays true from onPreExecute until onPostExecute.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String resp;
		ProgressDialog progressDialog;
		private int cur;

		@Override
		protected String doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			// Fresh lists and a reset cursor before the walk starts; the layout methods only
			// append, so entries left from an earlier visit would otherwise be drawn again.
			aPerson = new ArrayList<Integer>();
			aSexs = new ArrayList<Integer>();
			aFather = new ArrayList<Integer>();
			aMother = new ArrayList<Integer>();
			aSpouse = new ArrayList<Integer>();
			aX1 = new ArrayList<Integer>();
			aY1 = new ArrayList<Integer>();
			aX2 = new ArrayList<Integer>();
			aY2 = new ArrayList<Integer>();
			aYes = new ArrayList<Integer>();
			ons = false;
			iX2 = 0;
			iY2 = 0;
			// Starting at -200 makes the first root's x1 in branchsPerson equal to -200 + 220 + 51 =
			// 71.
			maxX = -200;
			maxY = 0;
			GeneralValues.maxX = 0;
			GeneralValues.maxY = 0;
			level = 0;
			dbHelper = new DatabaseHelper(TreeGDownActivity.this.context);
			dbHelper.getListFamily();
			dbHelper.getListPerson();
			cnt_persons = persons.size();
			// view_person 3 lays out one person's descendants, and 0, 1 and 2 all lay out every
			// root; any other value leaves the lists empty, so drawBranch paints only the white
			// background.
			if (GeneralValues.view_person == 3) {
				branchPerson();
			} else if (GeneralValues.view_person == 2) {
				branchsPerson();
			} else if (GeneralValues.view_person == 1) {
				branchsPerson();
			} else if (GeneralValues.view_person == 0) {
				branchsPerson();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "onPostExecute");
			GeneralValues.runWork = false;
			// The dialog is dismissed only after drawing, because drawBranch runs on this thread.
			drawBranch();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "onPreExecute");
			GeneralValues.runWork = true;
			progressDialog = new ProgressDialog(TreeGDownActivity.this);
			// Cancelling the dialog only closes it; no listener is set, so the task keeps running.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(TreeGDownActivity.this.context.getResources().getString(R.string.task_runing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// The first value has to be a decimal string for the progress bar.
			progressDialog.setProgress(Integer.parseInt(text[0]));
		}
	}
}
