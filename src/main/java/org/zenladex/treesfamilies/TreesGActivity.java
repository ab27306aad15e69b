/*
 * Shows a family tree as one large bitmap and lets the user pan, zoom, save and share it. On
 * creation a background task loads every family and person from the local SQLite database through
 * the inner DatabaseHelper. It lays them out as a single column of boxes, each family box followed
 * by its members, and records ids and coordinates in four parallel static lists. Back on the UI
 * thread drawBranch sizes a bitmap from the person count and the lowest box, draws each box in
 * list order, and joins each person to fathers on the left and mothers on the right with stepped
 * green lines. A touch listener drags and pinch-zooms through the ImageView matrix, a one-second
 * press opens the options menu, and the menu items write the bitmap to a JPEG before handing it to
 * a save dialog, mail, social apps or a print activity.
 */
package org.zenladex.treesfamilies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout and drawing state lives in static fields, so it is shared by every instance of this
 * activity and outlives a recreated one until the next task resets the layout lists and cursor.
 */
@SuppressLint({ "ClickableViewAccessibility", "SdCardPath" })
public class TreesGActivity extends Activity {
	private AdView adView;
	private AsyncTaskRunner task;
	// Created inside the background task, so it stays null until doInBackground starts; the
	// drawing and link methods query through it only after the task has run.
	private DatabaseHelper dbHelper;
	// Set to the activity in onCreate and assigned again by the DatabaseHelper constructor;
	// openDatabase resolves the database path through it.
	private	Context 	context;
	private	Resources 	resources;
	private String mProgressMessage;
	private Boolean mResult;
	private IProgressTracker mProgressTracker;	
	private static String TAG = "=====";
	// The rendered tree; being static, createJPEG and the share actions save whatever the last
	// drawBranch produced, and it is null until the first draw finishes.
	private static Bitmap 	treeBitmap;
	// One Paint shared by every drawing helper; each helper changes its colour, stroke width,
	// style or text size, and whatever it leaves behind carries into the next draw call.
	private static Paint 	paint;
	private static RectF 	rect;
	private static ImageView treeImage;
	private static String   summary = "";
	
	private static SharedPreferences mSettings;

    public static FileWriter writer;
    public static File f;

	// Used both for the margin on each side of the box column (cnt_persons * delta) and for the
	// gap between successive parent-link columns.
	private static int delta    = 8; // шаг между узлами веток
	// Counts father links drawn so far in one drawBranch pass; each link gets its own column one
	// delta further left, so lines to different parents don't overlap; cmother does the same on
	// the right.
	private static int cfather  = 0;// счетчик места по X
	private static int cmother  = 0;
	private static int ofset  	= 0;// офсет
	private static int boxW     = 220;// ширина блока
	private static int boxH     = 70;// высота блока (70)
	private static int sizeIcon = 64; // размер иконки
	private static int index    = 0; // индекс прорисовки
	// Fixed at class initialisation from boxH's starting value, 70 / 2 = 35; link lines meet boxes
	// at this height, and it won't follow later changes to boxH.
	private static int cH       = boxH / 2; // центр-линия
	// Layout cursor for the next box: ParentFamily adds iX2 to the left margin and moves iY2 down
	// one boxH per box; the task zeroes both before a load.
	private static int iX2		= 0; //.текущая координата 
	private static int iY2		= 0; //.текущая координата 
	// Raised by longPressedRunnable once a finger has been down for a second; ACTION_UP reads and
	// clears it.
	private boolean isLongPressHandlerActivated = false;
	final Handler longPressHandler = new Handler();

    // aFamilys, aPersons, aX1 and aY1 are parallel lists with one entry per box, always appended
    // together by AddInfa. A person id of 0 marks a family box, otherwise the entry is a member of
    // that family; the list position is both the draw order and the index indexPerson returns.
    private static ArrayList<Integer> 	aFamilys;
	private static ArrayList<Integer> 	aPersons;
	private static ArrayList<Integer>   aX1; //. координаты X
	private static ArrayList<Integer>   aY1; //. координаты Y
	
	// Filled by DatabaseHelper: familys holds every Family row, while persons is cleared and
	// refilled by each person query, so after layout it holds only the members of the last family.
	private static List<DBFamily>	 		familys = new ArrayList<DBFamily>();
	private static List<DBPerson> 			persons = new ArrayList<DBPerson>();
	// Total person count taken from the full Person query; it sets the left and right margins and
	// so the bitmap width.
	private static int cnt_persons = 0;// кол-во записей профилей
	private static Integer countView;
	
	// Wires the view and touch handling, then starts the background load; AsyncTaskRunner makes the
	// layout lists fresh and zeroes iX2/iY2 first, since ParentFamily only appends. The ad
	// banner is set up after the task starts and does not depend on it.
	@Override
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
		
        // setup ADs ...
	    adView = new AdView(this); 
	    // Builds a banner with the publisher id from resources, adds it to the layout and requests
	    // an ad; the lifecycle methods below pause, resume and destroy this same view.
	    adView.setAdSize(AdSize.BANNER);//ADSIZE 320x50
	    adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
	    layout.addView(adView);// Add to Top || Bottom
		AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
	}
		
	@Override
	public void onResume() {
	    super.onResume();
	    // Resume the AdView.
	    if (adView != null) {
	    adView.resume();}
	}
		
	// The banner is paused before super.onPause and destroyed before super.onDestroy, while resume
	// runs after super.onResume.
	@Override
	public void onPause() {
	    // Pause the AdView.
	    if (adView != null) {
	    adView.pause();}
	    super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
	    // Destroy the AdView.
	    if (adView != null) {
	    adView.destroy();}
	    if (task != null) {
	    task.cancel(false);}
	    super.onDestroy();
	}

	//============================================
	private void drawBranch() {
			// Renders the whole layout into a new bitmap and shows it; it must run after the lists
			// are filled and on the UI thread, since it sets treeImage.
			Log.d(TAG,"=== drawBranch() = "+GeneralValues.maxX+" : "+GeneralValues.maxY);
			//.максимальная ширина ветки 
			int w = (cnt_persons * delta) * 2 + boxW; 
			int h = GeneralValues.maxY + (boxH*2);
			treeBitmap = null;
			Boolean retry = true;
			// create bitmap, shrinking the width on out-of-memory
			while (retry) { 
				try  {
					retry = false;
					treeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Log.d(TAG,retry+ "=== treeBitmap 1= "+treeBitmap.getWidth()+" : "+treeBitmap.getHeight());
				} catch (OutOfMemoryError e) {
					w -= 100;
					retry = true;
					if ((w < 1)||(h < 0))
					retry = false; 			
				}
			}
			if (treeBitmap == null) return;
			Canvas treeCanvas = new Canvas(treeBitmap);
			paint = new Paint();
			// The background is painted white before any box, so gaps between boxes and lines are
			// white on screen and in the saved JPEG.
			treeCanvas.drawColor(Color.WHITE);
			// Link column counters restart for each pass, so the first father and mother links sit
			// one delta away from the boxes.
			cfather = 0;// счетчик места по X
			cmother = 0;
			index = 0;
			ofset = delta * (aFamilys.size()); // офсет
			// index is a field rather than a local because DrawFamilyBMP, DrawPersonBMP and
			// LinkFamilyBMP read the current entry through it, so those calls must stay inside
			// this loop; a person's links are drawn right after its box.
			while (index < aFamilys.size()) {
			if (aPersons.get(index) == 0) {
			DrawFamilyBMP(treeCanvas); //.дата-параметры
			}
			else {
			DrawPersonBMP(treeCanvas); //.фото-имя-дата-параметры
			LinkFamilyBMP(treeCanvas); //.связь/ветки
			}
			index++;
			}
			treeImage.setImageBitmap(treeBitmap); 
	}

	// рисуем линию
	private void lineDraw(Canvas c,int siz,int x1,int y1,int x2,int y2,int clr) {
			// Leaves the shared paint as a stroke in the given colour and width for whatever draws
			// next.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(clr);
			paint.setStrokeWidth(siz);
			c.drawLine( x1, y1, x2, y2, paint);
	}
		
	// рисуем кривую
	private void bezierDraw(Canvas c, Paint p,int siz,int x1,int y1,int x2,int y2,int clr,boolean inout) {
			// Draws one cubic curve from (x1,y1) to (x2,y2) with both control points 10 px off
			// their endpoints: when x1 == x2 the first bends right and the second left, otherwise
			// both sit 10 px to the left. With equal y values inout lifts both control points 10
			// px, otherwise drops them 10 px; with different y values they keep their endpoint's
			// y.
			Path mPath = new Path();
			Point mPointB = new Point(x1, y1);
			Point mPointE = new Point(x2, y2);
			Point mPointC1 = new Point(x1, y1);
			Point mPointC2 = new Point(x2, y2);
			if (x1 == x2) {
			mPointC1.x = x1 + 10;
			mPointC2.x = x2 - 10;
			}
			else {
			if (x1 < x2){
			mPointC1.x = x1 - 10;
			mPointC2.x = x2 - 10;
			}
			else {
			mPointC1.x = x1 - 10;
			mPointC2.x = x2 - 10;
			}}
			if (y1 == y2) {
			if (inout) {
			mPointC1.y = y1 - 10;
			mPointC2.y = y2 - 10;
			}
			else {
			mPointC1.y = y1 + 10;
			mPointC2.y = y2 + 10;
			}}
			else {
			mPointC1.y = y1;
			mPointC2.y = y2;
			}
			p.setStyle(Paint.Style.STROKE);
			p.setColor(clr);
			p.setStrokeWidth(siz);
			mPath.reset();
			mPath.moveTo(mPointB.x, mPointB.y);
			mPath.cubicTo(mPointC1.x, mPointC1.y, mPointC2.x, mPointC2.y, mPointE.x, mPointE.y);
			c.drawPath(mPath, p);
	}

	// 
	 private void ParentFamily(DBFamily family) { 
		 		dbHelper.getListPersonF(family._field_Id);
		 		AddInfa(family._field_Id,0,iX2+(cnt_persons*delta),iY2);iY2+=boxH;
				for(int i=0; i < persons.size();i++) {
					AddInfa(family._field_Id,persons.get(i)._field_Id,iX2+(cnt_persons*delta),iY2);iY2+=boxH;
					}//end for
	}
		 				
	// Appends one box to all four parallel lists in one step so their indices stay aligned, and
	// raises GeneralValues.maxX and maxY when the new corner lies beyond them; drawBranch takes
	// its height from maxY.
	private void AddInfa(int idF, int idP,int x1,int y1) {
        aFamilys.add(idF);
        aPersons.add(idP);
        aX1.add(x1);
        aY1.add(y1);
		
        if (x1 > GeneralValues.maxX)
			GeneralValues.maxX = x1;

		if (y1 > GeneralValues.maxY)
			GeneralValues.maxY = y1;

		}

	// Draws the family box at the current index: a green rounded frame, the family icon or a
	// placeholder at a 3 px margin, and two text lines, the name and a date line from the birth
	// and death fields; it costs one database query per box.
	private void DrawFamilyBMP(Canvas c) { // рисуем рамку-фото-флаги
        int idE= aFamilys.get(index);
        int x0= aX1.get(index);
        int y0= aY1.get(index);
		DBFamily dbElem = dbHelper.getFamily(idE);
		// draw box 1
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		// The rect is built at the origin and then shifted, so (x0, y0) is the box's top-left
		// corner.
		rect = new RectF(0, 0, boxW, boxH); // левый верхний - ширина(x,y)
		rect.offset(x0, y0); // смещение к координатам
		c.drawRoundRect(rect, 10, 10, paint);
		// draw foto
		String filename = GeneralValues.iconPath+ dbElem._field_Id + ".jpg";
        Bitmap bm = null;
        File file = new File(filename);
        if (file.exists())  // check image exists 
		bm = GeneralImage.getResizedBitmap(filename, sizeIcon, sizeIcon, 1);
		
		// draw or not
		if (bm == null) { 
        paint.setColor(Color.WHITE);   	
		bm = BitmapFactory.decodeResource(getResources(),R.drawable.empty);
		}
			
		c.drawBitmap(bm,x0+3,y0+3,paint);// margin
		// set text style
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setTextSize(12);
		// draw text //..фамилия
		String name =  dbElem._field_Name;
		// Text starts at x0 + 69, just right of the 3 px margin and 64 px icon, with baselines 15
		// px apart.
		c.drawText(name,x0+69,y0+15,paint);// x,y-Position				
		//..дата
		String text = GeneralUtils.DateName(dbElem._field_Birth, dbElem._field_Death);
		c.drawText(text,x0+69,y0+30,paint);// x,y-Position				
		} 
	
	// Draws the person box at the current index, framed by gender code: 1 cyan, 2 magenta,
	// anything else gray. Beside the photo or a gender avatar come three name lines that
	// GeneralUtils splits from the full name and a fourth line of dates, at baselines 15, 30, 45
	// and 60 inside the 70 px box.
	private void DrawPersonBMP(Canvas c) { // рисуем рамку-фото-флаги
        int idE= aPersons.get(index);
        int x0= aX1.get(index);
        int y0= aY1.get(index);
		DBPerson dbElem = dbHelper.getPerson(idE);
		// draw box 
		int puf = dbElem.getField_Gender();
		String fam = dbElem.getField_Name();
		String birth = dbElem.getField_Birth();
		String dead = dbElem.getField_Death();

		if (puf == 1) {
		paint.setColor(Color.CYAN);} // male CYAN
		else {
		if (puf == 2) {
		paint.setColor(Color.MAGENTA);} // female MAGENTA
		else {
		paint.setColor(Color.GRAY);}}
		
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		rect = new RectF(0, 0, boxW, boxH); // левый верхний - ширина(x,y)
		rect.offset(x0, y0); // смещение к координатам
		c.drawRoundRect(rect, 10, 10, paint);
		// draw foto
		String filename = GeneralValues.fotoPath+ dbElem._field_Id + ".jpg";
        Bitmap bm = null;
        File file = new File(filename);
        if (file.exists())  // check image exists 
		bm = GeneralImage.getResizedBitmap(filename, sizeIcon, sizeIcon, 1);
		
		// draw or not
		if (bm == null) { 
        if (puf == 1) {//avatar_man
        paint.setColor(Color.CYAN);   	
		bm = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_man16);}
		else {         //avatar_woman
		if (puf == 2) {
        paint.setColor(Color.MAGENTA);
        bm = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_woman16);}
		else {         //avatar
        paint.setColor(Color.WHITE);   	
		bm = BitmapFactory.decodeResource(getResources(),R.drawable.avatar16);}
		}}
			
		c.drawBitmap(bm,x0+3,y0+3,paint);// margin

		// set text style
		paint.setStrokeWidth(1);
		paint.setTextSize(12);
		// draw text //..фамилия
		String text = GeneralUtils.OneName(fam);
		c.drawText(text,x0+69,y0+15,paint);// x,y-Position				
		text = GeneralUtils.TwoName(fam);
		c.drawText(text,x0+69,y0+30,paint);// x,y-Position				
		text = GeneralUtils.TreName(fam);
		c.drawText(text,x0+69,y0+45,paint);// x,y-Position				
		//..дата
		text = GeneralUtils.DateName(birth, dead);
		c.drawText(text,x0+69,y0+60,paint);// x,y-Position				
		} 

	// Returns the list position of the first box holding person idP, or -1 for ids below 1 (family
	// boxes carry 0) and for ids with no box. Because idP is an int, == unboxes the Integer and
	// compares values, and the null check before it keeps the unboxing from throwing.
	private int indexPerson(int idP) { 
			int ret = -1;
			if (idP < 1) return ret;
			for(int i=0; i < aPersons.size();i++) {
				if (aPersons.get(i) != null)
				if (aPersons.get(i) == idP)
				return i;
				}
			return ret;
			}
		
	// Connects the person at the current index to each recorded father and mother. A father link
	// runs from the box's left edge at mid-height out to a column (cfather * delta + delta) px
	// further left, along that column to the father's row and back into the father's box; mothers
	// mirror this on the right edge. With x0 = 40 and delta = 8 the first father column is at x 32
	// and the next at 24, and the first mother column at 40 + 220 + 8 = 268. The returned string
	// is always empty.
	private String LinkFamilyBMP(Canvas c) { // объединяем ветки
			String ret = "";	
	        int idE= aPersons.get(index);
	        int x0= aX1.get(index);
	        int y0= aY1.get(index);
			DBPerson dbElem = dbHelper.getPerson(idE);
			List<DBFather> fathers = dbHelper.getListFather(dbElem._field_Id);
			//.дорисовка веток--------------------------
			if (fathers.size() > 0) {	
			ret = "";
			for (int j=0; j < fathers.size(); j++) { //.список родителей
			// Father ids map back to layout positions through indexPerson, which scans the whole
			// list once per link; a parent with no box gets no link.
			int idPneo = indexPerson(fathers.get(j)._field_FatherId);
			if (idPneo < 0) continue;
	        int x1= aX1.get(idPneo);
	        int y1= aY1.get(idPneo);
			lineDraw(c,3,x0-((cfather*delta)+delta),y0+cH,x0,y0+cH,Color.GREEN); //.горизонтальная линия
			lineDraw(c,3,x0-((cfather*delta)+delta),y0+cH,x1-((cfather*delta)+delta),y1+cH,Color.GREEN); //.вертикальная линия
			lineDraw(c,3,x1-((cfather*delta)+delta),y1+cH,x1,y1+cH,Color.GREEN); //.горизонтальная линия
			cfather++;
			}}
			List<DBMother> mothers = dbHelper.getListMother(dbElem._field_Id);
			if (mothers.size() > 0) {	
			for (int j=0; j < mothers.size(); j++) { //.список родителей
			int idPneo = indexPerson(mothers.get(j)._field_MotherId);
			if (idPneo < 0) continue;
	        int x1= aX1.get(idPneo);
	        int y1= aY1.get(idPneo);
			lineDraw(c,3,x0+boxW+((cmother*delta)+delta),y0+cH,x0+boxW,y0+cH,Color.GREEN);//.горизонтальная линия
			lineDraw(c,3,x0+boxW+((cmother*delta)+delta),y0+cH,x1+boxW+((cmother*delta)+delta),y1+cH,Color.GREEN);//.вертикальная линия
			lineDraw(c,3,x1+boxW+((cmother*delta)+delta),y1+cH,x1+boxW,y1+cH,Color.GREEN);//.горизонтальная линия
			cmother++;}}
			return ret;
			}
	 	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tree, menu);
		return true;
	}
	
    // Below SDK 18 it replaces the item's condensed title with a plain String copy of itself
    // before normal dispatch; on 18 and later the item passes through untouched. Being final,
    // subclasses can't change this step.
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (Build.VERSION.SDK_INT>=18) {
        } else { 
            if (item.getTitleCondensed()==null) {
            } else {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
        }
        return super.onMenuItemSelected(featureId,item);
    }

	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 // Every share item first writes the current bitmap to GeneralValues.fileJpeg and then passes
	 // that path on; the save item instead asks for a file name and writes on return.
	 switch (item.getItemId()) { 
	 case R.id.menu_jpeg: 
		 JpegDialog(); 
		 return true; 
	 case R.id.menu_send: 
		 SendDialog(); 
		 return true; 
	 case R.id.menu_face: 
		 if (createJPEG(GeneralValues.fileJpeg)) return true; 
		 createFacebookIntent(GeneralValues.fileJpeg); 
		 return true; 
	 case R.id.menu_inst: 
		 if (createJPEG(GeneralValues.fileJpeg)) return true; 
		 createInstagramIntent(GeneralValues.fileJpeg); 
		 return true; 
	 case R.id.menu_twit: 
		 if (createJPEG(GeneralValues.fileJpeg)) return true; 
		 share("com.twitter.android",GeneralValues.fileJpeg); 
		 return true; 
	 case R.id.menu_prin: 
		 if (createJPEG(GeneralValues.fileJpeg)) return true; 
		 sendPrintIntent(GeneralValues.fileJpeg); 
		 return true; 
	}
	 return super.onOptionsItemSelected(item);
	 }
	
	// Opens FileBrowser for a target file, passing type 2, a jpg mask, the start folder and a
	// default name; request code 104 ties its answer to onActivityResult, which writes the JPEG to
	// the chosen path.
	public void JpegDialog() { // choose a file to save the tree as jpeg
		toast(getResources().getString(R.string.task_runing));
		String[] mask = {"jpg"}; 
		String tempJpeg = "treeall.jpg"; 
		Intent src = new Intent(); 
		src.putExtra("type", FileBrowser.TypeSave); 
		src.putExtra("mask", mask); 
		src.putExtra("path", GeneralValues.dlgPath); 
		src.putExtra("temp", tempJpeg); 
		src.setClass(this, FileBrowser.class);
		startActivityForResult(src, 104);
		} 

	// Writes the tree to GeneralValues.fileJpeg and offers it as an attachment through the system
	// chooser. The list always holds that one file URI, so the action is always switched to
	// ACTION_SEND_MULTIPLE with the list as EXTRA_STREAM.
	public void SendDialog() { 
		toast(getResources().getString(R.string.task_runing));
		if (createJPEG(GeneralValues.fileJpeg)) return; 
		ArrayList<Uri> uris = new ArrayList<Uri>(); 
		uris.add(Uri.parse("file://"+GeneralValues.fileJpeg)); 

		Intent sendIntent = new Intent(Intent.ACTION_SEND); 
		sendIntent.setType("text/html"); 
		String subject = "FamilyTree"; 
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject); 
		if (uris.size()>0) { 
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE); 
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris); 
		}
		startActivity(Intent.createChooser(sendIntent, "Email:")); 
		}

	// Only a RESULT_OK answer to request 104 is acted on; the chosen path comes back in the file
	// extra.
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		if (resultCode == RESULT_OK) { 
			Bundle res = intent.getExtras(); 
			String fileJpg = res.getString("file"); 
			switch(requestCode) { 
			case 104: { 
				createJPEG(fileJpg); 
				break; 
			 }
			} //switch(requestCode) {
		}
	}

	// Deletes any existing file at mediaFile and writes treeBitmap there as JPEG at quality 90.
	// The result is inverted: false means the file was written, true means there was no bitmap yet
	// or writing threw, and the exception is logged; the share actions stop on a true result.
	public boolean createJPEG(String mediaFile) {
		toast(mediaFile);
		boolean ret = true;
		if (treeBitmap != null) { //create stream jpeg
			try { 
				File f1 = new File(mediaFile);
				if (f1.exists()) { f1.delete(); };
				OutputStream outStream1 = new FileOutputStream(f1);
				try {
					treeBitmap.compress(Bitmap.CompressFormat.JPEG,90,outStream1);
					outStream1.flush();
				} finally {
					outStream1.close();
				}
	 			ret = false;
				} 
		 	catch (Exception e) { Log.e(TAG, "createJPEG", e); }
		}
		return ret;
	}
	
	// Starts MyFacebook with the image path in the foto extra and an empty video extra.
	public void createFacebookIntent(String text) {
		toast(getResources().getString(R.string.task_runing));
		Intent foto = new Intent(); 
		foto.putExtra("foto", text); 
		foto.putExtra("video", ""); 
		foto.setClass(this, MyFacebook.class); 
		startActivity(foto); 
	}
	
	// If Instagram has a launchable activity, copies the image into the media store, titled with
	// the app name and described with the market string, and sends the returned content URI
	// straight to that package; otherwise opens its Play Store page. insertImage throws
	// FileNotFoundException when the file isn't there, and the intent is then sent without a
	// stream.
	public void createInstagramIntent(String media) {
		toast(getResources().getString(R.string.task_runing));
			if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
				Intent share = new Intent();
	    		share.setAction(android.content.Intent.ACTION_SEND); 
	    		share.setPackage("com.instagram.android");
    			try {
    				String path2 = MediaStore.Images.Media.insertImage(getContentResolver(), media,getResources().getString(R.string.app_name), getResources().getString(R.string.app_market)); 
    				if (path2 != null) share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path2)); 
    			  }
    			catch (FileNotFoundException e) {
    					e.printStackTrace();
    				}
    			share.setType("image/*"); 
    			
				startActivity(share);
			} 
			else 
			{// launch market play
	    		Intent market = new Intent(Intent.ACTION_VIEW); 
	            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            market.setData(Uri.parse("market://details?id=com.instagram.android"));
	            startActivity(market);
			}
	} 
	
	public void share(String partname, String media) {
		toast(getResources().getString(R.string.task_runing));
		String package_name = partname;
		try{
		if (getPackageManager().getLaunchIntentForPackage(package_name) != null) {
		        final List<Intent> targetedShareIntents = new ArrayList<Intent>();        
		        Intent share = new Intent(android.content.Intent.ACTION_SEND);
		        share.setType("image/*");
		        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		        if(!resInfo.isEmpty()){
		            for (ResolveInfo info : resInfo) {
		                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
		                targetedShare.setType("image/*");
		                if (info.activityInfo.packageName.toLowerCase().contains(partname) || 
		                    info.activityInfo.name.toLowerCase().contains(partname)) {
		                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		                    targetedShare.putExtra(Intent.EXTRA_TEXT,    getResources().getString(R.string.app_market));
		                    Uri mimeUri = Uri.fromFile(new File(media));
		                    targetedShare.putExtra(Intent.EXTRA_STREAM,mimeUri);
		                    targetedShare.setPackage(info.activityInfo.packageName);
		                    targetedShareIntents.add(targetedShare);
		                }
		            }
		            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
		            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		            startActivity(chooserIntent);
		        }
			} 
			else
			{// launch market play
	    		Intent market = new Intent(Intent.ACTION_VIEW); 
	            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            market.setData(Uri.parse("market://details?id=" + package_name)); 
	            startActivity(market);
			}	}
			//.error
			catch (Exception e) { 
				toast(e.toString());
	} 
	}
	
	public void sendPrintIntent(String text) {
		toast(getResources().getString(R.string.task_runing));
		Uri mediaUri = Uri.parse("file://"+text);
        Intent printIntent = new Intent(this, PrintDialogActivity.class);
        printIntent.setDataAndType(mediaUri, "text/html");
        printIntent.putExtra("print","FamilyTree");
        startActivity(printIntent);
	}
	
	// Pans and pinch-zooms the tree with two matrices: savedMatrix snapshots the transform when a
	// gesture starts and matrix is rebuilt from it on every move, so each move applies the full
	// offset or scale since the start instead of compounding small steps. mode records whether one
	// finger drags, two fingers zoom, or neither.
	private class treeTouch implements View.OnTouchListener{

	    Matrix matrix = new Matrix();
	    Matrix savedMatrix = new Matrix();
	    static final int NONE = 0;
	    static final int DRAG = 1;   
	    static final int ZOOM = 2;
	    int mode = NONE;
		PointF start = new PointF();
		PointF mid = new PointF();
	    /**
	     * Finger spacing when the zoom began; each move's scale is measured against it.
	     */
	    float oldDist = 1f;
		/**
		 * Updates matrix for the event and applies it to the view, returning true to keep
		 * receiving the gesture, except when a long press ends.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        ImageView view = (ImageView) v;
	        dumpEvent(event);
			Log.v("===", "=== onTouch.ACTION == "+event.getAction());
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
				// Schedules the long-press flag one second ahead; only ACTION_UP removes it, so
				// moving the finger does not cancel it and a drag held past a second opens the
				// menu on release.
				longPressHandler.postDelayed(longPressedRunnable, 1000);	        	
	            savedMatrix.set(matrix);
	            start.set(event.getX(), event.getY());
	            mode = DRAG;
	            break;
	        case MotionEvent.ACTION_UP:
				longPressHandler.removeCallbacks(longPressedRunnable);   
				if (isLongPressHandlerActivated) {
					Log.v(TAG,  "=== "+"Long Pressss's detected; halting propagation of motion event");
					isLongPressHandlerActivated = false;
					// A completed long press opens the options menu and returns before the matrix
					// is reapplied.
					openOptionsMenu();  
					return false;
	            } else {
	        	mode = NONE;
	            }
				break;
	        case MotionEvent.ACTION_POINTER_UP:
	            mode = NONE;
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            oldDist = spacing(event);
	            // Fingers closer than 10 px don't start a zoom, which keeps later scales from
	            // being divided by a near-zero spacing.
	            if (oldDist > 10f) {
	                savedMatrix.set(matrix);
	                midPoint(mid, event);
	                mode = ZOOM;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (mode == DRAG) { 
	                matrix.set(savedMatrix);
	                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); 
	            }
	            else if (mode == ZOOM) { 
	                float newDist = spacing(event);
	                if (newDist > 10f) {
	                    matrix.set(savedMatrix);
	                    // Example: fingers 100 px apart at the second touch and 150 px apart now
	                    // give scale 1.5 around the midpoint saved at that touch.
	                    float scale = (newDist / oldDist); 
	                    matrix.postScale(scale, scale, mid.x, mid.y);
	                }
	            }
	            break;
	     }
	        view.setImageMatrix(matrix);
	        return true; 
	    }
	 
	    	private void dumpEvent(MotionEvent event) {
	    	String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
	    	"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	    	int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
	    	String name = names[actionCode];
	    	for (int i = 0; i < event.getPointerCount(); i++) {
	    	event.getPointerId(i);
	    	event.getX(i);
	    	event.getY(i);
	    	}
	    	}
	    
	    // math
	    private float spacing(MotionEvent event) {
	        // Straight-line distance between the first two pointers; points (0,0) and (30,40) give
	        // 50. The event must carry at least two pointers.
	        float x = event.getX(0) - event.getX(1);
	        float y = event.getY(0) - event.getY(1);
	        return (float) Math.sqrt(x * x + y * y);
	    }
	 
	    private void midPoint(PointF point, MotionEvent event) {
	        // Stores the average of the first two pointers' positions in point.
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);
	        point.set(x / 2, y / 2);
	    }	 
	}
	
	// Runs on the main thread through longPressHandler; it only raises the flag, and ACTION_UP
	// acts on it.
	Runnable longPressedRunnable = new Runnable() { 
		@Override
		public void run() {
			isLongPressHandlerActivated = true;
			}};

	// Shows text as a short toast using the application context.
	public void toast(String text) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		}
	 
	// Loads and lays out the tree off the UI thread, then draws it on the UI thread. onPreExecute
	// raises GeneralValues.runWork and shows a spinner, doInBackground fills familys, persons and
	// the layout lists, and onPostExecute clears runWork, calls drawBranch and dismisses the
	// spinner.
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
	 
	      private String resp;
	      private int cur;
	      ProgressDialog progressDialog;
	 
	      @Override
	      protected String doInBackground(String... params) {
				Log.d(TAG, "doInBackground");
				// Fresh lists and a reset cursor before the layout starts; ParentFamily only
				// appends, so entries left from an earlier visit would otherwise be drawn again.
				aFamilys = new ArrayList<Integer>();
				aPersons = new ArrayList<Integer>();
				aX1 = new ArrayList<Integer>();
				aY1 = new ArrayList<Integer>();
				iX2 = 0;
				iY2 = 0;
				GeneralValues.maxX = 0;
				GeneralValues.maxY = 0;

				// The helper goes into the activity field so the drawing methods can query per box
				// later. Families and all persons load first because cnt_persons, which sets every
				// box's x, must come from the full person list before each family's members
				// replace it.
				dbHelper = new DatabaseHelper(context);
				 dbHelper.getListFamily();
				 dbHelper.getListPerson();
				 cnt_persons = persons.size();// кол-во записей профилей
				 for (int i=0; i < familys.size(); i++) // родители
	 	 			ParentFamily(familys.get(i));
				 	 
				return resp;
	      }
	 
	      @Override
	      protected void onPostExecute(String result) {
	    	Log.d(TAG,"onPostExecute");
			GeneralValues.runWork = false;
			drawBranch();
			if(progressDialog.isShowing()) progressDialog.dismiss();
	      }
	 
		  @Override
	      protected void onPreExecute() {
	    	Log.d(TAG,"onPreExecute");
			GeneralValues.runWork = true;
				progressDialog = new ProgressDialog(TreesGActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(context.getResources().getString(R.string.task_runing));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(false);
				progressDialog.setProgress(0);
	      		progressDialog.show();
	      }
	 
	      @Override
	      protected void onProgressUpdate(String... text) {
	    	  // Expects the first progress value to be a decimal integer; Integer.parseInt throws
	    	  // otherwise.
	    	  int prog = Integer.parseInt(text[0]);
				progressDialog.setProgress(prog);
	      }
	}
	
    // Reads families, persons, parent links and spouses from the FamilyTree.s3db database. Each
    // query opens the file directly, reads all rows into new objects and closes it again; a
    // failure is printed and leaves an empty list or a null result. Because openDatabase uses
    // SQLiteDatabase.openDatabase rather than the helper's own getters, these queries never reach
    // the empty onCreate and onUpgrade, and the file must already exist.
    @SuppressLint("SdCardPath")
	public class DatabaseHelper extends SQLiteOpenHelper {
    	
    /**
     * Single handle reused by all queries; openDatabase reopens it whenever it has been closed.
     */
    private SQLiteDatabase database = null;
    	
    public DatabaseHelper(Context context) {
    super(context, GeneralConst.DB_NAME, null, GeneralConst.DB_VERSION);
        // Also overwrites the outer activity's context field with the one passed in.
        TreesGActivity.this.context= context;
		Log.d("LOG_TAG","== DatabaseHelper(Context context)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		Log.d("LOG_TAG","== onCreate(SQLiteDatabase db)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase()  {
    	// Resolves the path in the app's database folder and stores it in GeneralValues.dbPath on
    	// every call; the file is opened read-write only when no open handle exists.
    	GeneralValues.dbPath = context.getDatabasePath("FamilyTree.s3db").getPath();
		Log.d("LOG_TAG","== openDatabase() == "+GeneralValues.dbPath);
    	if (database == null || !database.isOpen())  {
    		database = SQLiteDatabase.openDatabase(GeneralValues.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }
        
    public void closeDatabase()  {
		Log.d("LOG_TAG","== closeDatabase()");
        if (database != null) database.close();
    }
    
    /**
     * Returns the Family row with the given id built from its first twelve columns, or null when
     * the query fails; with no matching row the cursor read throws and is caught, so that also
     * yields null.
     */
    public DBFamily getFamily(int idE)  {
    DBFamily dbElem = null;
    	try {
    	openDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM Family WHERE field_Id="+idE,null);
	    cursor.moveToFirst();
	        dbElem = new DBFamily(cursor.getInt(0),
	        	cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 
				cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
				cursor.getString(9), cursor.getString(10), cursor.getString(11));
            cursor.close();
       closeDatabase();
       	} catch (Exception e) {
       		e.printStackTrace();
       	}
    	return dbElem;
    }
    
    /**
     * Replaces the static familys list with every Family row in cursor order; countView takes the
     * row count.
     */
    public void getListFamily() {
		Log.d("LOG_TAG","== getListFamily()");
	    try  {
	    DBFamily dbElem;
	    openDatabase();
	    familys.clear();
	    Cursor cursor = database.rawQuery("SELECT * FROM Family",null);
		countView = cursor.getCount();
		cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		       dbElem = new DBFamily(cursor.getInt(0),
		       		cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
					cursor.getString(9), cursor.getString(10), cursor.getString(11));
		       familys.add(dbElem);
		       cursor.moveToNext();
		    }
		    	cursor.close();
		  closeDatabase();
	    } catch (Exception e) {
		   	 e.printStackTrace();
		    }
			Log.d("LOG_TAG","== doInBackground = "+familys.size());
	}
		    				
    /**
     * Replaces the static persons list with the members of family idE; columns 1 and 3 are read as
     * integers and columns 0 and 2 to 25 otherwise, in DBPerson constructor order. Anything
     * needing all persons must reload them afterwards, since the list is cleared here.
     */
    public void getListPersonF(int idE)  {
	    try  {
	    DBPerson dbElem;
        openDatabase();
	    persons.clear();
	    String strSQL = "SELECT * FROM Person WHERE field_FamilyId="+idE;
        Cursor cursor = database.rawQuery(strSQL,null);
		countView = cursor.getCount();
		cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		       dbElem = new DBPerson(cursor.getInt(0),
		       		cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), 
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
					cursor.getString(9), cursor.getString(10), cursor.getString(11),cursor.getString(12), 
					cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), 
					cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), 
					cursor.getString(21), cursor.getString(22), cursor.getString(23),cursor.getString(24), 
					cursor.getString(25));
		       persons.add(dbElem);
		       cursor.moveToNext();
		    }
		    cursor.close();
		 closeDatabase();
	    } catch (Exception e) {
		   	e.printStackTrace();
		    }
	}
		    				
    /**
     * Loads every Person row into persons and sets cnt_persons from the list size even when the
     * query fails, in which case it counts whatever the list then holds.
     */
    public void getListPerson()  {
		Log.d("LOG_TAG","== getListPerson()");
	    try  {
	    DBPerson dbElem;
        openDatabase();
	    persons.clear();
	    Cursor cursor = database.rawQuery("SELECT * FROM Person",null);
		countView = cursor.getCount();
		cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		       dbElem = new DBPerson(cursor.getInt(0),
		       		cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), 
					cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
					cursor.getString(9), cursor.getString(10), cursor.getString(11),cursor.getString(12), 
					cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), 
					cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), 
					cursor.getString(21), cursor.getString(22), cursor.getString(23),cursor.getString(24), 
					cursor.getString(25));
		       persons.add(dbElem);
		       cursor.moveToNext();
		    }
		    	cursor.close();
			 closeDatabase();
	    } catch (Exception e) {
		   	e.printStackTrace();
		    }
			cnt_persons = persons.size();
			Log.d("LOG_TAG","== getListPerson() = "+persons.size());
	}
	    				
    /**
     * Same single-row read as getFamily for one Person by id; null when missing or on error.
     */
    public DBPerson getPerson(int idE)  {
    DBPerson dbElem = null;
    	try {
          	openDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM Person WHERE field_Id="+idE,null);
    	    cursor.moveToFirst();
    	    dbElem = new DBPerson(cursor.getInt(0),
    	       		cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), 
    				cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), 
    				cursor.getString(9), cursor.getString(10), cursor.getString(11),cursor.getString(12), 
    				cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), 
    				cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20), 
    				cursor.getString(21), cursor.getString(22), cursor.getString(23),cursor.getString(24), 
    				cursor.getString(25));
                cursor.close();
           closeDatabase();
       	} catch (Exception e) {
       		e.printStackTrace();
       	}
    	return dbElem;
    }
    
	/**
	 * Lists the Father rows for child idE, each built from its first three integer columns;
	 * LinkFamilyBMP takes the father id from each to find the parent's box. An empty list means no
	 * father recorded or a failed query.
	 */
	public List<DBFather> getListFather(int idE) {
	    List<DBFather> all = new ArrayList<DBFather>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_PersonId="+idE,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	/**
	 * Mother counterpart of getListFather, keyed on the child's id.
	 */
	public List<DBMother> getListMother(int idE) {
	    List<DBMother> all = new ArrayList<DBMother>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_PersonId="+idE,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	/**
	 * Reverse lookup: the Father rows whose father is idE, that is, that person's children on the
	 * father side.
	 */
	public List<DBFather> getChildFather(int idE) {
	    List<DBFather> all = new ArrayList<DBFather>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Father WHERE field_FatherId="+idE,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBFather(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	/**
	 * Reverse lookup on the Mother table: rows whose mother is idE.
	 */
	public List<DBMother> getChildMother(int idE) {
	    List<DBMother> all = new ArrayList<DBMother>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Mother WHERE field_MotherId="+idE,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBMother(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	/**
	 * All Spouse rows for person idE, each built from three integer columns followed by four
	 * strings.
	 */
	public List<DBSpouse> getListSpouse(int idE) {
	    List<DBSpouse> all = new ArrayList<DBSpouse>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Spouse WHERE field_PersonId="+idE,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBSpouse(cursor.getInt(0), cursor.getInt(1), 
       	 					cursor.getInt(2), cursor.getString(3), 
       	 					cursor.getString(4), cursor.getString(5), 
       	 					cursor.getString(6)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	/**
	 * Spouse rows matching both person idS and spouse idK, read the same way as getListSpouse.
	 */
	public List<DBSpouse> getListSpouses(int idS, int idK) {
	    List<DBSpouse> all = new ArrayList<DBSpouse>();
	    try {
		    openDatabase();		
	       	Cursor cursor = database.rawQuery("SELECT * FROM Spouse"+
	       			" WHERE field_PersonId="+idS+
	       			" AND field_SpouseId="+idK,null);
            countView = cursor.getCount();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
       	 			all.add(new DBSpouse(cursor.getInt(0), cursor.getInt(1), 
   	 					cursor.getInt(2), cursor.getString(3), 
   	 					cursor.getString(4), cursor.getString(5), 
   	 					cursor.getString(6)));
                   	cursor.moveToNext();
		            }
	            	cursor.close();
               closeDatabase();
	        } catch (Exception e) {
	       		e.printStackTrace();
        }
         return all;
        }

	}
}
