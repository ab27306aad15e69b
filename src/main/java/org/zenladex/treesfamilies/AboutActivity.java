/*
 * Shows a full-screen animated view on the about screen: a clock of concentric pie sectors for
 * month, day, hour, minute and second, an Earth sprite and twelve zodiac sprites that bounce off
 * the view edges, and a ring of month names. AboutActivity only installs AnimatedView as its
 * content. AnimatedView redraws itself by posting a Runnable that calls invalidate 30 ms after
 * every onDraw, so each draw schedules the next. Sprite positions and velocities live in fields
 * and advance one step per frame. A RotateAnimation started on the first draw also turns the whole
 * view back and forth.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Random;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The view is built in code and gets the activity as its Context, which it later uses to
        // load the sprite drawables.
        setContentView(new AnimatedView(this));
    }


/**
 * Inner (non-static) class, so each instance holds a reference to the enclosing AboutActivity.
 */
public class AnimatedView extends ImageView {
    private Context mContext;
    /**
     * Stays null until the first onDraw creates it; the null check there keeps the rotation from
     * being restarted on every frame.
     */
    private RotateAnimation rotate;

    private Paint paint;
    private RectF oval;
    private Path path;
    private Handler h;

    /**
     * One generator shared by nextInt and nextFloat for star positions and sizes.
     */
    private Random random = new Random();

    // Planet
    private int x = -1;
    /**
     * Both coordinates start at -1, which drawEarth treats as not yet placed and replaces with the
     * view centre on the first frame.
     */
    private int y = -1;
    /**
     * Pixels moved per frame; the sign flips when the sprite reaches a view edge.
     */
    private int xVelocity = 10;
    private int yVelocity = 5;
    // Zodiac
    // Aqua
    int x1 = -1;
    /**
     * Same -1 sentinel as the planet: each zodiac pair is positioned on the first drawZodiac call.
     */
    int y1 = -1;
    // Aries
    int x2 = -1;
    int y2 = -1;
    // Cancer
    int x3 = -1;
    int y3 = -1;
    // capricorn
    int x4 = -1;
    int y4 = -1;
    // gemini
    int x5 = -1;
    int y5 = -1;
    // leo
    int x6 = -1;
    int y6 = -1;
    // libra
    int x7 = -1;
    int y7 = -1;
    // pisces
    int x8 = -1;
    int y8 = -1;
    // sagittarius
    int x9 = -1;
    int y9 = -1;
    // scorpio
    int x10 = -1;
    int y10 = -1;
    // taurus
    int x11 = -1;
    int y11 = -1;
    // virgo
    int x12 = -1;
    int y12 = -1;
    // Velocity
    // Aqua
    int xV1 = 1;
    /**
     * Each zodiac sprite gets a different per-frame step (x from 1 to 12, y from 5 to 16), so
     * sprites that start at the same point drift apart.
     */
    int yV1 = 5;
    // Aries
    int xV2 = 2;
    int yV2 = 6;
    // Cancer
    int xV3 = 3;
    int yV3 = 7;
    // capricorn
    int xV4 = 4;
    int yV4 = 8;
    // gemini
    int xV5 = 5;
    int yV5 = 9;
    // leo
    int xV6 = 6;
    int yV6 = 10;
    // libra
    int xV7 = 7;
    int yV7 = 11;
    // pisces
    int xV8 = 8;
    int yV8 = 12;
    // sagittarius
    int xV9 = 9;
    int yV9 = 13;
    // scorpio
    int xV10 = 10;
    int yV10 = 14;
    // taurus
    int xV11 = 11;
    int yV11 = 15;
    // virgo
    int xV12 = 12;
    int yV12 = 16;


    /**
     * Delay in milliseconds between one onDraw and the next invalidate, not a count of frames per
     * second.
     */
    private final int FRAME_RATE = 30;
    /**
     * Recomputed in every onDraw from the current view size and then read by drawSecond.
     */
    float center_x, center_y, radius_mont;
    /**
     * timeStrokeWidth is the width of each clock ring; minuta keeps the minute angle seen on the
     * last draw, so stars are drawn only when it changes.
     */
    int timeStrokeWidth = 30, minuta = 0;
    float radius_days, radius_hour, radius_minu, radius_sec;

    public AnimatedView(Context context) {
        super(context);
        Log.v("TEST", "AnimatedView");
        mContext = context;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        path = new Path();
        oval = new RectF();
        // The no-argument Handler binds to the looper of the constructing thread, here the UI
        // thread, where the redraw Runnable then runs.
        h = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the previous frame; everything below is drawn again from scratch each time.
        canvas.drawColor(Color.BLACK);
        float screenWidth = this.getWidth();
        float screenHeigth = this.getHeight();

        // The outer clock radius is a third of the shorter side: 1080 x 1920 gives 360, so the
        // outline at 390 still fits inside the 540 px half-width.
        if (screenWidth > screenHeigth) {
            radius_mont = screenHeigth / 3.0f;
        } else {
            radius_mont = screenWidth / 3.0f;
        }
        center_x = screenWidth / 2.0f;
        center_y = screenHeigth / 2.0f;

        // Each inner ring is 30 px smaller: with radius_mont 360 the day, hour, minute and second
        // radii are 330, 300, 270 and 240.
        radius_days = radius_mont - timeStrokeWidth;
        radius_hour = radius_days - timeStrokeWidth;
        radius_minu = radius_hour - timeStrokeWidth;
        radius_sec = radius_minu - timeStrokeWidth;

        Paint textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLUE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.translate(0, 0);
        canvas.drawText("http://www.clan-records.example", 50, 50, textPaint);

        // The call order sets the layering: clock sectors first, then the Earth and zodiac sprites
        // over them, then the outline and month names on top.
        drawSecond(canvas);
        drawEarth(canvas);
        drawZodiac(canvas);

        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.BLUE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2.0f);
        circlePaint.setAntiAlias(true);

        Paint txtPaint = new Paint();
        txtPaint.setTextSize(56);
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.WHITE);

        Path path = new Path();

        // The outline sits one ring width outside the month sector; the same path is reused as the
        // baseline for the month names.
        path.addCircle(center_x, center_y, radius_mont + timeStrokeWidth, Path.Direction.CW);
        canvas.drawPath(path, circlePaint);

        // The text follows the circle clockwise from the path's start point, shifted 28 px off the
        // path by the vertical offset.
        canvas.drawTextOnPath("January February March April May June July August September October November December", path, 0, 28, txtPaint);

        // The animation takes its pivot from the canvas size, so it is created here on the first
        // draw rather than in the constructor.
        if (rotate == null) {
            createAnimation(canvas);
        }

        // Schedules r, whose invalidate triggers the next onDraw about FRAME_RATE ms later, which
        // posts r again and keeps the loop running.
        h.postDelayed(r, FRAME_RATE);
    }

    private Runnable r = new Runnable() {
        @Override
        public void run() {
            // invalidate only requests a redraw; onDraw runs later on the UI thread.
            invalidate();
        }
    };

    private void createAnimation(Canvas canvas) {
        // The pivot is the canvas centre in whole pixels because of integer division. The view
        // turns 360 degrees in 10 seconds, then back again because of REVERSE, endlessly, slowing
        // at both ends.
        rotate = new RotateAnimation(0.0f, 360.0f, canvas.getWidth() / 2, canvas.getHeight() / 2);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(10000L);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(rotate);
    }

    public void drawSecond(Canvas canvas) {

        // Reads the current local time on every frame.
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives a zero-width month sector and December
        // gives 330 degrees.
        int Month = calendar.get(Calendar.MONTH);
        int Days = calendar.get(Calendar.DAY_OF_MONTH);
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
        int Minute = calendar.get(Calendar.MINUTE);
        int Second = calendar.get(Calendar.SECOND);

        // Integer angles in degrees: 14:45:30 on day 15 gives hour 210, minute 270, second 180 and
        // day 180.
        int Montha = Month * 360 / 12;
        int Daysd = Days * 360 / 30;
        int Hourh = Hour * 360 / 24;
        int Minutem = Minute * 360 / 60;
        int Secons = Second * 360 / 60;

        // True only when the minute angle differs from the previous frame's; minuta starts at 0,
        // so during minute 0 no stars are drawn until the minute changes.
        if (minuta != Minutem){
            drawStars(canvas);
            minuta = Minutem;
        }

        // Each sector starts at -90 degrees (12 o'clock) and sweeps clockwise. useCenter=true
        // fills it as a pie slice, and each smaller slice drawn after a larger one covers its
        // middle, leaving a visible band 30 px wide.
        RectF oval = new RectF(center_x - radius_mont, center_y - radius_mont, center_x + radius_mont, center_y + radius_mont); // setup the Oval
        paint.setColor(Color.parseColor("#364aa5"));
        canvas.drawArc(oval, -90, Montha, true, paint); // Draw the Mounth


        oval = new RectF(center_x - radius_days, center_y - radius_days, center_x + radius_days, center_y + radius_days); // setup the Oval
        paint.setColor(Color.parseColor("#6d8659"));
        canvas.drawArc(oval, -90, Daysd, true, paint); // Draw the Days

        oval = new RectF(center_x - radius_hour, center_y - radius_hour, center_x + radius_hour, center_y + radius_hour); // setup the Oval
        paint.setColor(Color.parseColor("#40593b"));
        canvas.drawArc(oval, -90, Hourh, true, paint); // Draw the Hour

        oval = new RectF(center_x - radius_minu, center_y - radius_minu, center_x + radius_minu, center_y + radius_minu); // setup the Oval
        paint.setColor(Color.parseColor("#bd8762"));
        canvas.drawArc(oval, -90, Minutem, true, paint); // Draw the Minute

        oval = new RectF(center_x - radius_sec, center_y - radius_sec, center_x + radius_sec, center_y + radius_sec); // setup the Oval
        paint.setColor(Color.parseColor("#6778b7"));
        // Smallest and last, so the seconds sector is never covered by another sector.
        canvas.drawArc(oval, -90, Secons, true, paint); // Draw the Second

    }

    public void drawStars(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Scatters 360 stars over the whole view, each 30 to 60 px across.
        for (int i = 0; i < 360; i++) {
            drawStar(nextFloat(0, width), nextFloat(0, height), nextInt(30, 60), canvas);
        }
    }

    public void drawZodiac(Canvas canvas){

        // Aqua
        BitmapDrawable sprite1 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.aquarius);
        // With both sentinels still at -1, Aquarius is placed 30 px right of and below the centre.
        // After that the position only moves, so it is placed again only if both coordinates are
        // negative at once.
        if(x1<0 && y1<0)
        {
            x1 = getWidth()/2 + 30;
            y1 = getHeight()/2 + 30;
        } else {
            x1 += xV1;
            y1 += yV1;
            // The bound is the view edge minus the bitmap size. The velocity flips but the
            // position is not clamped: width 1080, bitmap 100, x 978 and step 5 give 983 > 980,
            // the step turns to -5 and the next frame is back at 978.
            if((x1>getWidth()-sprite1.getBitmap().getWidth())|(x1<0)) {
                xV1*=-1;
            }
            if((y1>getHeight()-sprite1.getBitmap().getHeight())|(y1<0)) {
                yV1*=-1;
            }

        }
        canvas.drawBitmap(sprite1.getBitmap(), x1, y1, null);

        // Aries
        BitmapDrawable sprite2 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.aries);
        if(x2<0 && y2<0)
        {
            // Aries starts 30 px up and left of the centre and Cancer 60 px down and right; the
            // other nine start exactly at the centre and separate only through their different
            // velocities.
            x2 = getWidth()/2 - 30;
            y2 = getHeight()/2 - 30;
        } else {
            x2 += xV2;
            y2 += yV2;
            if((x2>getWidth()-sprite2.getBitmap().getWidth())|(x2<0)) {
                xV2*=-1;
            }
            if((y2>getHeight()-sprite2.getBitmap().getHeight())|(y2<0)) {
                yV2*=-1;
            }

        }
        canvas.drawBitmap(sprite2.getBitmap(), x2, y2, null);

        // Cancer
        BitmapDrawable sprite3 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.cancer);
        if(x3<0 && y3<0)
        {
            x3 = getWidth()/2 + 60;
            y3 = getHeight()/2 + 60;
        } else {
            x3 += xV3;
            y3 += yV3;
            if((x3>getWidth()-sprite3.getBitmap().getWidth())|(x3<0)) {
                xV3*=-1;
            }
            if((y3>getHeight()-sprite3.getBitmap().getHeight())|(y3<0)) {
                yV3*=-1;
            }

        }
        canvas.drawBitmap(sprite3.getBitmap(), x3, y3, null);

        // capricorn
        BitmapDrawable sprite4 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.capricorn);
        if(x4<0 && y4<0)
        {
            x4 = getWidth()/2;
            y4 = getHeight()/2;
        } else {
            x4 += xV4;
            y4 += yV4;
            if((x4>getWidth()-sprite4.getBitmap().getWidth())|(x4<0)) {
                xV4*=-1;
            }
            if((y4>getHeight()-sprite4.getBitmap().getHeight())|(y4<0)) {
                yV4*=-1;
            }

        }
        canvas.drawBitmap(sprite4.getBitmap(), x4, y4, null);

        // gemini
        BitmapDrawable sprite5 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.gemini);
        if(x5<0 && y5<0)
        {
            x5 = getWidth()/2;
            y5 = getHeight()/2;
        } else {
            x5 += xV5;
            y5 += yV5;
            if((x5>getWidth()-sprite5.getBitmap().getWidth())|(x5<0)) {
                xV5*=-1;
            }
            if((y5>getHeight()-sprite5.getBitmap().getHeight())|(y5<0)) {
                yV5*=-1;
            }

        }
        canvas.drawBitmap(sprite5.getBitmap(), x5, y5, null);

        // leo
        BitmapDrawable sprite6 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.leo);
        if(x6<0 && y6<0)
        {
            x6 = getWidth()/2;
            y6 = getHeight()/2;
        } else {
            x6 += xV6;
            y6 += yV6;
            if((x6>getWidth()-sprite6.getBitmap().getWidth())|(x6<0)) {
                xV6*=-1;
            }
            if((y6>getHeight()-sprite6.getBitmap().getHeight())|(y6<0)) {
                yV6*=-1;
            }

        }
        canvas.drawBitmap(sprite6.getBitmap(), x6, y6, null);

        // libra
        BitmapDrawable sprite7 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.libra);
        if(x7<0 && y7<0)
        {
            x7 = getWidth()/2;
            y7 = getHeight()/2;
        } else {
            x7 += xV7;
            y7 += yV7;
            if((x7>getWidth()-sprite7.getBitmap().getWidth())|(x7<0)) {
                xV7*=-1;
            }
            if((y7>getHeight()-sprite7.getBitmap().getHeight())|(y7<0)) {
                yV7*=-1;
            }

        }
        canvas.drawBitmap(sprite7.getBitmap(), x7, y7, null);

        // pisces
        BitmapDrawable sprite8 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.pisces);
        if(x8<0 && y8<0)
        {
            x8 = getWidth()/2;
            y8 = getHeight()/2;
        } else {
            x8 += xV8;
            y8 += yV8;
            if((x8>getWidth()-sprite8.getBitmap().getWidth())|(x8<0)) {
                xV8*=-1;
            }
            if((y8>getHeight()-sprite8.getBitmap().getHeight())|(y8<0)) {
                yV8*=-1;
            }

        }
        canvas.drawBitmap(sprite8.getBitmap(), x8, y8, null);

        // sagittarius
        BitmapDrawable sprite9 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.sagittarius);
        if(x9<0 && y9<0)
        {
            x9 = getWidth()/2;
            y9 = getHeight()/2;
        } else {
            x9 += xV9;
            y9 += yV9;
            if((x9>getWidth()-sprite9.getBitmap().getWidth())|(x9<0)) {
                xV9*=-1;
            }
            if((y9>getHeight()-sprite9.getBitmap().getHeight())|(y9<0)) {
                yV9*=-1;
            }

        }
        canvas.drawBitmap(sprite9.getBitmap(), x9, y9, null);

        // scorpio
        BitmapDrawable sprite10 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.scorpio);
        if(x10<0 && y10<0)
        {
            x10 = getWidth()/2;
            y10 = getHeight()/2;
        } else {
            x10 += xV10;
            y10 += yV10;
            if((x10>getWidth()-sprite10.getBitmap().getWidth())|(x10<0)) {
                xV10*=-1;
            }
            if((y10>getHeight()-sprite10.getBitmap().getHeight())|(y10<0)) {
                yV10*=-1;
            }

        }
        canvas.drawBitmap(sprite10.getBitmap(), x10, y10, null);

        // taurus
        BitmapDrawable sprite11 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.taurus);
        if(x11<0 && y11<0)
        {
            x11 = getWidth()/2;
            y11 = getHeight()/2;
        } else {
            x11 += xV11;
            y11 += yV11;
            if((x11>getWidth()-sprite11.getBitmap().getWidth())|(x11<0)) {
                xV11*=-1;
            }
            if((y11>getHeight()-sprite11.getBitmap().getHeight())|(y11<0)) {
                yV11*=-1;
            }

        }
        canvas.drawBitmap(sprite11.getBitmap(), x11, y11, null);

        // virgo
        BitmapDrawable sprite12 = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.virgo);
        if(x12<0 && y12<0)
        {
            x12 = getWidth()/2;
            y12 = getHeight()/2;
        } else {
            x12 += xV12;
            y12 += yV12;
            if((x12>getWidth()-sprite12.getBitmap().getWidth())|(x12<0)) {
                xV12*=-1;
            }
            if((y12>getHeight()-sprite12.getBitmap().getHeight())|(y12<0)) {
                yV12*=-1;
            }

        }
        canvas.drawBitmap(sprite12.getBitmap(), x12, y12, null);
    }

    public void drawEarth(Canvas canvas) {
        // Planet
        BitmapDrawable sprite = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.earth);
        // Same placement and bounce rules as the zodiac sprites, with a step of 10 px across and 5
        // px down.
        if(x<0 && y<0)
        {
            x = getWidth()/2;
            y = getHeight()/2;
        } else {
            x += xVelocity;
            y += yVelocity;
            if((x>getWidth()-sprite.getBitmap().getWidth())|(x<0)) {
                xVelocity*=-1;
            }
            if((y>getHeight()-sprite.getBitmap().getHeight())|(y<0)) {
                yVelocity*=-1;
            }

        }
        canvas.drawBitmap(sprite.getBitmap(), x, y, null);
    }

    public int nextInt(int min, int max) {
        // Inclusive at both ends: nextInt(30, 60) calls random.nextInt(31), which gives 0..30, so
        // the result is 30..60.
        return min + random.nextInt((max - min) + 1);
    }

    public float nextFloat(float min, float max) {
        // Uniform in [min, max): max itself is never returned, because nextFloat stays below 1.0.
        return min + random.nextFloat() * (max - min);
    }

    public int getRandomColor() {
        // Fully opaque colour with random red, green and blue channels in 0..255, taken from a new
        // Random on each call.
        Random rand = new Random();
        return Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }

    public void drawStar(float x, float y, int radius, Canvas canvas) {
        // Uses the view's shared paint, so this colour replaces the one drawSecond left; the paint
        // keeps its default fill style.
        paint.setColor(getRandomColor());
        // Offsets are whole pixels from integer division. Radius 36 gives d 4 and e 9, so the top
        // tip a is at (x+18, y), the side tips c and i1 are at (x+36, y+9) and (x, y+9), and the
        // feet e2 and g are at (x+30, y+36) and (x+6, y+36).
        int d = radius / 9;
        int e = radius / 4;
        Point a = new Point((int)(x + radius / 2), (int)(y));
        Point b = new Point((int)(x + radius / 2 + d), (int)(y + e));
        Point c = new Point((int)(x + radius), (int)(y + e));
        Point d2 = new Point((int)(x + radius / 2 + d * 2), (int)(y + radius / 2 + e / 2));
        Point e2 = new Point((int)(x + radius / 2 + d * 3), (int)(y + radius));
        Point f = new Point((int)(x + radius / 2), (int)(y + radius - e));
        Point g = new Point((int)(x + radius / 2 - d * 3), (int)(y + radius));
        Point h = new Point((int)(x + radius / 2 - d * 2), (int)(y + radius / 2 + e / 2));
        Point i1 = new Point((int)(x), (int)(y + e));
        Point j = new Point((int)(x + radius / 2 - d), (int)(y + e));

        // Traces the ten points clockwise from the top tip and closes back to it, which gives a
        // filled five-pointed star.
        Path p = new Path();
        p.moveTo(a.x, a.y);
        p.lineTo(b.x, b.y);
        p.lineTo(c.x, c.y);
        p.lineTo(d2.x, d2.y);
        p.lineTo(e2.x, e2.y);
        p.lineTo(f.x, f.y);
        p.lineTo(f.x, f.y);
        p.lineTo(g.x, g.y);
        p.lineTo(h.x, h.y);
        p.lineTo(i1.x, i1.y);
        p.lineTo(j.x, j.y);
        p.lineTo(a.x, a.y);
        p.close();

        canvas.drawPath(p, paint);
    }
}
}
