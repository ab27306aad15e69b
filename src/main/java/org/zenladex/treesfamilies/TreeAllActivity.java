/*
 * Shows a generated family-tree HTML report in a WebView and lets the user save it, print it,
 * email it or share it as a JPEG image. A background TaskTreeAll, run through
 * AsyncTaskTreeAllManager, writes HTML to GeneralValues.fileTemp. onTaskComplete then reads that
 * file into the static summary string and loads it into the WebView. Every menu action works from
 * summary: saving writes it unchanged, printing strips img tags, emailing rewrites image sources
 * to bare file names and attaches the images, and image sharing renders the WebView to a JPEG
 * through createJPEG. The GeneralValues flags runTask and runDone decide whether a task is started
 * and whether its output is loaded.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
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
import java.io.Closeable;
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

/**
 * Implements the completion listener so the manager can call back onTaskComplete when the
 * background task ends.
 */
public class TreeAllActivity extends Activity implements OnTaskTreeAllCompleteListener {

    private WebView wvSumm;

    private static SharedPreferences mSettings;

    /**
     * Accumulated report HTML; static, so it outlives a single instance and must be reset in
     * onCreate before a new load appends to it.
     */
    private static String summary = "";

    /**
     * Scratch fields for the file-reading loop and the print/email string rewriting; each handler
     * reinitialises the ones it uses before its loop.
     */
    private static String buf = "";
    private static int searchPos;
    private static int separatorIndex;
    private static String remaining;
    private static String html;

    /**
     * One fixed image path reused by the Instagram and Twitter actions, so each share overwrites
     * the previous JPEG.
     */
    private static String fotoPath;
    private static String iconfile;
    /**
     * Reassigned by the print and email handlers each time they write GeneralValues.filePost.
     */
    public static File f;
    public static FileWriter writer;
    private AsyncTaskTreeAllManager mAsyncTaskTreeAllManager;
    private AdView adView;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Bundle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        Log.v("===", "=== setContentView(R.layout.web_view) =");

        setTitle(getResources().getString(R.string.title_tree));

        fotoPath = GeneralValues.mainPath + "tree.jpg";

        // runDone is cleared so a finished task's output will be loaded, and summary is emptied so
        // that load does not append to an earlier report.
        GeneralValues.runDone = false;
        summary = "";
        mSettings = getPreferences(MODE_PRIVATE);

        wvSumm = (WebView) findViewById(R.id.webView1);
        wvSumm.getSettings().setJavaScriptEnabled(true);

        mAsyncTaskTreeAllManager = new AsyncTaskTreeAllManager(this, this);
        // Re-attaches a task handed over by onRetainNonConfigurationInstance; on a fresh launch
        // the retained object is null.
        mAsyncTaskTreeAllManager.handleRetainedTask(getLastNonConfigurationInstance());

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // The banner is built in code and appended to the layout; the pause, resume and destroy
        // overrides below forward the lifecycle to it.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);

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
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString("HTML", summary);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        summary =  savedInstanceState.getString("HTML");
        // Restored non-empty HTML sets runDone, so onTaskComplete will not read the temp file
        // again and append a second copy to summary.
        if (summary.trim().length() > 0) {
            GeneralValues.runDone = true;
        }
        wvSumm.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new task starts only when runTask is set and none is already running, so a task
        // retained across rotation is not duplicated; runTask is cleared once output has been
        // loaded.
        if (GeneralValues.runTask && !mAsyncTaskTreeAllManager.isWorking()) {

            TaskTreeAll task = new TaskTreeAll(getResources(), getBaseContext(), mSettings);
            mAsyncTaskTreeAllManager.setupTask(task);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Passes the running task to the next instance across a configuration change, where
        // handleRetainedTask picks it up.
        return mAsyncTaskTreeAllManager.retainTask();
    }

    @Override
    public void onTaskComplete(TaskTreeAll task) {

        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try {
                // get() rethrows any failure inside the task, which is only printed here; loading
                // proceeds either way.
                Boolean result = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skipped when restored state already supplied the HTML.
            if (!GeneralValues.runDone) {

                File file;
                FileInputStream fis;
                InputStreamReader isr;
                BufferedReader br;
                try {
                    file = new File(GeneralValues.fileTemp);
                    // If the temp file is missing, nothing loads and runTask stays set, so the
                    // next onStart runs the task again.
                    if (file.exists()) {
                        fis = new FileInputStream(file);
                        isr = new InputStreamReader(fis);
                        br = new BufferedReader(isr);
                        // readLine strips line terminators, so consecutive lines are joined with
                        // no whitespace between them.
                        while ((buf = br.readLine()) != null) {
                            summary += buf;
                        }
                        br.close();
                        wvSumm.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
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
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 104 and 118 double as the request codes passed to FileBrowser, so
        // onActivityResult switches on the same numbers.
        menu.add(0, 104, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
        menu.add(0, 119, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        menu.add(0, 112, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        menu.add(0, 118, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, 114, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(0, 113, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 104:
                ItemDialog();
                break;

            case 118:
                // create jpg
                JpegDialog();
                break;

            case 119:
                // Share on Instagram
                // The JPEG is rendered to fotoPath first because the Instagram intent shares that
                // file.
                if (!createJPEG(fotoPath)) {
                    createInstagramIntent(fotoPath);
                }
                break;

            case 112:
                // Tweeter - Share
                toast(getResources().getString(R.string.task_runing));
                if (!createJPEG(fotoPath)) {
                    share("com.twitter.android", fotoPath);
                }
                break;

            case 113:
                // print html document
                toast(getResources().getString(R.string.task_runing));

                // Removes image tags before printing: each pass copies text up to "<img", then
                // skips past the next '>' in the rest.
                html = "";
                remaining = summary;
                searchPos = remaining.indexOf("<img");
                while (searchPos >= 0) {
                    html += remaining.substring(0, searchPos);
                    remaining = remaining.substring(searchPos + 1, remaining.length());
                    searchPos = remaining.indexOf(">");
                    if (searchPos > 0) {
                        remaining = remaining.substring(searchPos + 1, remaining.length());
                    }
                    searchPos = remaining.indexOf("<img");
                }
                html += remaining;

                // Any old file is deleted and rewritten. On IOException the print activity is
                // still started with whatever file is at that path.
                try {
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        boolean deleteResult = f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();

                } catch (IOException e) {
                    closeQuietly(writer);
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                // The stripped copy is handed to PrintDialogActivity as a file URI with the
                // "print" extra.
                Uri printUri = Uri.parse("file://" + GeneralValues.filePost);
                Intent printIntent = new Intent(this, PrintDialogActivity.class);
                printIntent.setDataAndType(printUri, "text/html");
                printIntent.putExtra("print", "FamilyTree");
                startActivity(printIntent);
                break;

            case 114:
                // share html document
                toast(getResources().getString(R.string.task_runing));

                // For each src=' attribute, copies through the five characters of "src='", reads
                // the path up to the closing quote and attaches it. Only the part after the last
                // separator is written back, so src='/a/b/p1.jpg' becomes src='p1.jpg', matching
                // the attachment name.
                html = "";
                remaining = summary;
                ArrayList<Uri> uris = new ArrayList<Uri>();
                searchPos = remaining.indexOf("src='");
                while (searchPos > 0) {
                    html += remaining.substring(0, searchPos + 5);
                    remaining = remaining.substring(searchPos + 5, remaining.length());
                    searchPos = remaining.indexOf("'");
                    if (searchPos > 0) {
                        iconfile = remaining.substring(0, searchPos);
                        uris.add(Uri.parse(iconfile));
                        remaining = remaining.substring(searchPos, remaining.length());
                        separatorIndex = iconfile.lastIndexOf(File.separator);
                        // A path with no separator, or one only at index 0, is copied unchanged.
                        if (separatorIndex > 0) {
                            separatorIndex = iconfile.lastIndexOf(File.separator);
                            html += iconfile.substring(separatorIndex + 1, iconfile.length());
                        } else {
                            html += iconfile;
                        }
                    }
                    searchPos = remaining.indexOf("src='");
                }
                html += remaining;

                try {
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        boolean deleteResult = f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();
                    // The rewritten HTML is attached last, and only when the write succeeded.
                    uris.add(Uri.parse("file://" + GeneralValues.filePost));
                } catch (IOException e) {
                    closeQuietly(writer);
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }

                // Starts as a single send and switches to ACTION_SEND_MULTIPLE when there are
                // attachments; the body text is the HTML rendered by Html.fromHtml.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
                if (uris.size() > 0) {
                    emailIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
                startActivity(Intent.createChooser(emailIntent, "Email:"));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens FileBrowser filtered to htm/html with a default name; the chosen path comes back to
     * onActivityResult under request code 104.
     */
    public void ItemDialog() {
        String mask[] = {"htm", "html"};
        Intent it = new Intent();
        it.putExtra("type", FileBrowser.TypeSave);
        it.putExtra("mask", mask);
        it.putExtra("path", GeneralValues.dlgPath);
        it.putExtra("temp", "treeall.html");
        it.setClass(this, FileBrowser.class);
        startActivityForResult(it, 104);
    }

    /**
     * Same flow for a JPEG destination, returning under request code 118.
     */
    public void JpegDialog() {
        String mask[] = {"jpg"};
        Intent it = new Intent();
        it.putExtra("type", FileBrowser.TypeSave);
        it.putExtra("mask", mask);
        it.putExtra("path", GeneralValues.dlgPath);
        it.putExtra("temp", "treeall.jpg");
        it.setClass(this, FileBrowser.class);
        startActivityForResult(it, 118);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed browsing is ignored; the chosen path arrives in the "file" extra.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            /** Getting the fileName from the bundle */
            String filePath = extras.getString("file");
            File file = null;
            switch (requestCode) {

                // Saves summary unchanged, so image sources keep their original full paths; an
                // existing file is deleted first.
                case 104:
                    toast(filePath);
                    file = new File(filePath);
                    FileWriter writer = null;
                    try {
                        if (file.exists()) {
                            boolean deleteResult = file.delete();
                        }
                        writer = new FileWriter(file);
                        writer.append(summary);
                        writer.flush();
                        writer.close();

                    } catch (Exception e) {
                        closeQuietly(writer);
                        toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
                    }
                    break;

                case 118:
                    createJPEG(filePath);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true on failure and false once the JPEG is written. The size starts from
     * GeneralValues.maxX/maxY, filled from the WebView's size when below 1, then raised to at
     * least the screen size and stored back for later calls. Example: maxX 0, WebView width 720
     * and screen width 1080 give a width of 1080.
     */
    public boolean createJPEG(String path) {

        toast(path);

        if (GeneralValues.maxX < 1) GeneralValues.maxX = wvSumm.getWidth();
        if (GeneralValues.maxY < 1) GeneralValues.maxY = wvSumm.getHeight();
        if (GeneralValues.maxX < GeneralValues.screenWidth) GeneralValues.maxX = GeneralValues.screenWidth;
        if (GeneralValues.maxY < GeneralValues.screenHeight) GeneralValues.maxY = GeneralValues.screenHeight;

        int ix = GeneralValues.maxX;
        int iy = GeneralValues.maxY;

        boolean createError = true;
        Boolean create = true;
        Bitmap bitmap = null;
        // shrink the bitmap until it fits into memory
        while (create) {
            try {
                bitmap = Bitmap.createBitmap(ix, iy, Bitmap.Config.ARGB_8888);
                create = false;
            } catch (OutOfMemoryError oom) {
                ix -= 100;
                iy -= 100;
                if (ix < 1 || iy < 1) create = false;
            }
        }
        if (bitmap != null) {

            Canvas canvas = new Canvas(bitmap);
            // Draws the WebView's current view; anything beyond the bitmap's size is clipped.
            wvSumm.draw(canvas);

            try {
                File jpeg = new File(path);
                if (jpeg.exists()) {
                    boolean deleteResult = jpeg.delete();
                }
                OutputStream fos = new FileOutputStream(jpeg);
                // Compressed at JPEG quality 90. Any exception while writing leaves createError
                // true.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                createError = false;
            } catch (Exception e) {
                toast(getResources().getString(R.string.msg_unable_save_file) + path);
            }
            // Frees the pixel memory whether or not the write succeeded.
            bitmap.recycle();
        }
        return createError;
    }

    /**
     * If Instagram is installed, the image is shared directly to its package; otherwise its store
     * page opens.
     */
    public void createInstagramIntent(String path) {

        toast(getResources().getString(R.string.task_runing));

        String type = "image/*";
        String mediaPath = path;
        String mainAppName = getResources().getString(R.string.app_name);
        String appName = "com.instagram.android";
        String appLink = getResources().getString(R.string.app_market);
        String appStore = "market://details?id=" + appName;
        if (getPackageManager().getLaunchIntentForPackage(appName) != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(appName);

            String path2;
            try {
                // Copies the JPEG into the media store, titled with the app name and described
                // with the market string, and shares the returned URI instead of the file path.
                path2 = MediaStore.Images.Media.insertImage(getContentResolver(), mediaPath, getResources().getString(R.string.app_name), appLink);
                if (path2 != null) {
                    Uri uri = Uri.parse(path2);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType(type);
            startActivity(share);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(appStore));
            startActivity(intent);
        }
    }

    /**
     * Shares the image only through activities whose package or class name contains nameApp. The
     * names are lower-cased before matching but nameApp is not, so nameApp must be passed in lower
     * case. If the app is not installed, its store page opens instead.
     */
    public void share(String nameApp, String imagePath) {
        toast(getResources().getString(R.string.task_runing));
        try {
            if (getPackageManager().getLaunchIntentForPackage(nameApp) != null) {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                // Lists every activity that accepts an image send, then keeps the matching ones as
                // targeted intents.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShare.setType("image/*");
                        if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                            targetedShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            targetedShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    // The first match becomes the chooser's main intent and the rest are offered
                    // as initial intents. With no match, remove(0) throws, and the catch below
                    // shows it in a toast.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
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
     * Uses the application context and a short duration, so it can be called from any handler in
     * this activity.
     */
    public void toast(String txt) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, txt, duration);
        toast.show();
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
