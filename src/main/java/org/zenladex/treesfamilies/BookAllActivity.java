/*
 * Displays a generated family book as HTML in a WebView and offers ways to save or share it.
 * onStart launches a TaskBookAll through AsyncTaskBookAllManager when GeneralValues.runTask is
 * set; the manager hands a running task over to the next instance via
 * onRetainNonConfigurationInstance, and onTaskComplete reads the finished HTML from the activity's
 * preferences into the static summary. summary then feeds every menu action: saving as HTML,
 * rendering the WebView to JPEG, sharing to Instagram or Twitter, printing with images stripped
 * and mailing with images attached. GeneralValues.runTask and runDone decide whether a result
 * still has to be loaded.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BookAllActivity extends Activity implements OnTaskBookAllCompleteListener {

    /**
     * Scratch strings for the print and mail rewrites: html accumulates the output while rest
     * holds the part of summary not yet scanned.
     */
    private static String html, rest;
    private static String iconfile;
    private static String fotoPath;
    /**
     * Book HTML currently shown; kept in the instance state and written out by the save, print and
     * mail actions.
     */
    public static String summary = "";
    private static SharedPreferences mSettings;
    /**
     * pos is the current search index within rest; sepIndex is the last path separator in an image
     * file name.
     */
    private static int pos, sepIndex;
    public static File f;
    public static FileWriter writer;
    private WebView webView;
    private AdView adView;

    private AsyncTaskBookAllManager mAsyncTaskBookAllManager; // Manager

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("FAMILYTREE", "== BUTTON_BOOK_2");
        setContentView(R.layout.web_view);
        this.setTitle(getResources().getString(R.string.title_book));
        // One fixed JPEG path shared by the Instagram and Twitter actions, so each share
        // overwrites the previous image.
        fotoPath = GeneralValues.mainPath + "book.jpg";

        // Cleared so a result arriving for this new instance is loaded, unless
        // onRestoreInstanceState sets it again.
        GeneralValues.runDone = false;
        summary = "";

        // Task results are read back from the activity's private preferences
        mSettings = getPreferences(MODE_PRIVATE);
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        mAsyncTaskBookAllManager = new AsyncTaskBookAllManager(this, this);
        // Pick up a task retained across a configuration change
        Object retained = getLastNonConfigurationInstance();
        // Must run before onStart so isWorking() already reflects a task carried over from the
        // previous instance and a second task is not started.
        mAsyncTaskBookAllManager.handleRetainedTask(retained);

        // Initialize and create ad
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
        layout.addView(adView);
        // Load a Banner Ad.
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
        // Lets the book be shown again after recreation without rerunning the task.
        outState.putString("HTML", summary);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Retrieve any saved values
        summary = savedInstanceState.getString("HTML");
        // Non-blank restored HTML marks the result as already shown, which makes onTaskComplete
        // skip reloading it and leave runTask untouched.
        if (summary.trim().length() > 0) {
            GeneralValues.runDone = true;
        }
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    // Called when the activity is starting
    @Override
    public void onStart() {
        super.onStart();

        // Start the book task if it was requested and is not already running
        if (GeneralValues.runTask && !mAsyncTaskBookAllManager.isWorking()) {
            // The task is given the same preferences that onTaskComplete later reads the "HTML"
            // key from.
            TaskBookAll refreshTaskBookAll = new TaskBookAll(getResources(), getBaseContext(),
                    mSettings);
            mAsyncTaskBookAllManager.setupTask(refreshTaskBookAll);
        }
    }

    // When the activity is temporarily destroyed so our task will be handled
    // with a call to retainTask().
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Coordinate with the manager to retain our task
        return mAsyncTaskBookAllManager.retainTask();
    }

    // This is called when the task completes
    @Override
    public void onTaskComplete(TaskBookAll task) {
        // Task was cancelled !
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            // Grab our result, status was completed
            Boolean statusResult = null;
            try {
                // The task has finished when this is called, so get() returns its value; an
                // exception is only printed and the page is still loaded below.
                statusResult = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Show the generated book unless it was already restored
            if (!GeneralValues.runDone) {
                // Load the generated book HTML
                summary = mSettings.getString("HTML", " ");
                webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                // Stored for createJPEG: twice the measured width and the measured height; if the
                // view has not been measured yet these are 0 and createJPEG replaces them.
                GeneralValues.maxX = webView.getMeasuredWidth() * 2;
                GeneralValues.maxY = webView.getMeasuredHeight();
                // Results have being taken and run task can be reset
                GeneralValues.runTask = false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item id is matched in onOptionsItemSelected; 104 and 118 are also reused as the
        // request codes that onActivityResult handles.
        menu.add(0, 104, 0, getResources().getString(R.string.menu_save))
                .setIcon(R.drawable.ic_menu_save);
        menu.add(0, 119, 0, getResources().getString(R.string.menu_inst))
                .setIcon(R.drawable.ic_menu_instagram);
        menu.add(0, 112, 0, getResources().getString(R.string.menu_twit))
                .setIcon(R.drawable.ic_menu_twitter);
        menu.add(0, 118, 0, getResources().getString(R.string.menu_jpeg))
                .setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, 114, 0, getResources().getString(R.string.menu_send))
                .setIcon(R.drawable.ic_menu_send);
        menu.add(0, 113, 0, getResources().getString(R.string.menu_prin))
                .setIcon(R.drawable.ic_menu_print);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 118:
                JpegDialog();
                break;
            case 119:
                // Instagram and Twitter first render the page into fotoPath and then share that
                // same file.
                if (!createJPEG(fotoPath)) {
                    createInstagramIntent(fotoPath);
                }
                break;
            case 112:
                toast(getResources().getString(R.string.task_runing));
                if (!createJPEG(fotoPath)) {
                    share("com.twitter.android", fotoPath);
                }
                break;
            case 104:
                ItemDialog();
                break;
            case 113:
                toast(getResources().getString(R.string.task_runing));
                // Strip the images out of the page before printing
                html = "";
                rest = summary;
                pos = rest.indexOf("<img");
                while (pos >= 0) {
                    html += rest.substring(0, pos);
                    rest = rest.substring(pos + 1, rest.length());
                    pos = rest.indexOf(">");
                    if (pos > 0) {
                        rest = rest.substring(pos + 1, rest.length());
                    }
                    pos = rest.indexOf("<img");
                }
                html += rest;
                try {
                    // Any earlier file at GeneralValues.filePost is replaced; a write error only
                    // shows a toast, and the print activity is still started with that path.
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    try {
                        writer.append(html);
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                // Handed to PrintDialogActivity as a file URI with type text/html.
                Uri uri = Uri.parse("file://" + GeneralValues.filePost);
                Intent intent = new Intent(this, PrintDialogActivity.class);
                intent.setDataAndType(uri, "text/html");
                intent.putExtra("print", "FamilyTree");
                startActivity(intent);
                break;
            case 114:
                toast(getResources().getString(R.string.task_runing));
                // Attach the images and point their src at the bare file names
                html = "";
                rest = summary;
                ArrayList<Uri> arrayIMG = new ArrayList<Uri>();
                // Example: for "<img src='/a/b.png'>" the pass copies "<img src='", adds /a/b.png
                // as an attachment URI, writes just "b.png" into html and resumes at the closing
                // quote, giving "<img src='b.png'>" so the mailed page refers to the attached file
                // by name.
                pos = rest.indexOf("src='");
                while (pos > 0) {
                    html += rest.substring(0, pos + 5);
                    rest = rest.substring(pos + 5, rest.length());
                    pos = rest.indexOf("'");
                    if (pos > 0) {
                        iconfile = rest.substring(0, pos);
                        arrayIMG.add(Uri.parse(iconfile));
                        rest = rest.substring(pos, rest.length());
                        sepIndex = iconfile.lastIndexOf(File.separator);
                        if (sepIndex > 0) {
                            html += iconfile.substring(sepIndex + 1, iconfile.length());
                        } else {
                            html += iconfile;
                        }
                    }
                    pos = rest.indexOf("src='");
                }
                html += rest;
                try {
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    try {
                        writer.append(html);
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                    // The rewritten page is attached as well, but only when writing it succeeded.
                    arrayIMG.add(Uri.parse("file://" + GeneralValues.filePost));
                } catch (IOException e) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
                // With any attachment the action becomes ACTION_SEND_MULTIPLE, which carries the
                // list of streams; otherwise a text-only ACTION_SEND is sent.
                if (arrayIMG.size() > 0) {
                    emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayIMG);
                }
                // The body is the rewritten HTML converted to styled text.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
                startActivity(Intent.createChooser(emailIntent, "Email:"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Save dialog
     */
    public void ItemDialog() {
        // extension - "htm" or "html" for HTML files
        String[] exten = {
                "htm", "html"
        };
        // FileBrowser is opened in its type 2 mode with an .htm/.html filter, the last dialog
        // folder and a suggested file name; the chosen path returns under request code 104.
        Intent intentM = new Intent();
        intentM.putExtra("type", FileBrowser.TypeSave);
        intentM.putExtra("mask", exten); // Filter
        intentM.putExtra("path", GeneralValues.dlgPath); // Path
        intentM.putExtra("temp", "bookall.html"); // Template
        intentM.setClass(this, FileBrowser.class);
        startActivityForResult(intentM, 104);
    }

    /**
     * Save dialog
     */
    public void JpegDialog() {
        String[] exten = {
            "jpg"
        };
        // Same FileBrowser call with a .jpg filter; the chosen path returns under request code
        // 118.
        Intent intentM = new Intent();
        intentM.putExtra("type", FileBrowser.TypeSave);
        intentM.putExtra("mask", exten); // Filter
        intentM.putExtra("path", GeneralValues.dlgPath); // Path
        intentM.putExtra("temp", "bookall.jpg"); // Template
        intentM.setClass(this, FileBrowser.class);
        startActivityForResult(intentM, 118);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If file is selected
        if (resultCode == Activity.RESULT_OK) {
            // A successful result must carry the chosen path in the "file" extra.
            Bundle bundle = data.getExtras();
            String filePath = bundle.getString("file"); // Get file path
            File outFile;

            switch (requestCode) {
                case 118:
                    createJPEG(filePath);
                    break;
                case 104:
                    toast(filePath);
                    // Writes summary unchanged, image paths included, replacing any existing file;
                    // a failure shows the message followed by the path.
                    outFile = new File(filePath);
                    try {
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        FileWriter writer = new FileWriter(outFile);
                        try {
                            writer.append(summary);
                            writer.flush();
                        } finally {
                            writer.close();
                        }
                    } catch (Exception e) {
                        toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
                    }
                    break;
            }
        }
    }

    /**
     * Renders the web view into a JPEG file.
     *
     * @return true if the picture could not be saved
     */
    public boolean createJPEG(String mediaFile) {
        toast(mediaFile);
        // Target size is the stored page size, else the WebView's current size, but never smaller
        // than the screen; e.g. maxX 0, a view 720 wide and screenWidth 1080 give x = 1080.
        if (GeneralValues.maxX < 1) {
            GeneralValues.maxX = webView.getWidth();
        }
        if (GeneralValues.maxY < 1) {
            GeneralValues.maxY = webView.getHeight();
        }
        if (GeneralValues.maxX < GeneralValues.screenWidth) {
            GeneralValues.maxX = GeneralValues.screenWidth;
        }
        if (GeneralValues.maxY < GeneralValues.screenHeight) {
            GeneralValues.maxY = GeneralValues.screenHeight;
        }
        int x = GeneralValues.maxX;
        int y = GeneralValues.maxY;
        Bitmap screenShot = null;
        boolean createNew = true;
        Boolean errorBMP = true;
        // Shrink the height until the bitmap fits into memory
        while (createNew) {
            try {
                // ARGB_8888 takes 4 bytes per pixel, so 1080×4000 asks for 17,280,000 bytes; each
                // OutOfMemoryError retries 100 pixels shorter, and once y is below 1 the loop
                // ends with no bitmap.
                screenShot = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                createNew = false;
            } catch (final OutOfMemoryError e) {
                screenShot = null;
                y -= 100;
                if (x < 1 || y < 1) {
                    createNew = false; // break
                }
            }
        }
        if (screenShot != null) {
            Canvas c = new Canvas(screenShot);
            // The WebView draws itself into the bitmap; if the height was reduced, only the top of
            // the page fits.
            webView.draw(c);
            try {
                File imageFile = new File(mediaFile);
                if (imageFile.exists()) { // check if file exist
                    imageFile.delete();
                }
                OutputStream fout = new FileOutputStream(imageFile);
                // JPEG at quality 90; errorBMP turns false only after the stream closes, so any
                // failure before that makes the method return true.
                try {
                    screenShot.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                } finally {
                    fout.close();
                }
                errorBMP = false;
            } catch (Exception e) {
                toast(getResources().getString(R.string.msg_unable_save_file) + mediaFile);
            }
            // Recycled whether or not saving worked, releasing the large pixel buffer at once.
            screenShot.recycle();
        }
        return errorBMP;
    }

    /**
     * @param mediaFile
     */
    public void createInstagramIntent(String mediaFile) {
        toast(getResources().getString(R.string.task_runing));
        // If Instagram can be launched, the JPEG is first inserted into the MediaStore with the
        // app name and market text, and the returned URI is sent straight to the Instagram
        // package; a missing file only prints the trace, and the share then starts without a
        // stream.
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent instashare = new Intent();
            instashare.setAction(Intent.ACTION_SEND);
            instashare.setPackage("com.instagram.android");
            try {
                String path2 = MediaStore.Images.Media.insertImage(getContentResolver(), mediaFile,
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.app_market));
                if (path2 != null) {
                    instashare.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            instashare.setType("image/*");
            startActivity(instashare);
        } else {
            // Without Instagram, its store page is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    /**
     * @param nameApp
     * @param mediaFile
     */
    public void share(String nameApp, String mediaFile) {
        toast(getResources().getString(R.string.task_runing));
        try {
            if (getPackageManager().getLaunchIntentForPackage(nameApp) != null) {
                // One targeted ACTION_SEND is built per image-handling activity whose package or
                // class name contains nameApp, each carrying the app name, the market text and the
                // file.
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("image/*");
                        if (info.activityInfo.packageName.toLowerCase().contains(nameApp)
                                || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                            targetedShare.putExtra(Intent.EXTRA_SUBJECT,
                                    getResources().getString(R.string.app_name));
                            targetedShare.putExtra(Intent.EXTRA_TEXT,
                                    getResources().getString(R.string.app_market));
                            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaFile)));
                            targetedShare.setPackage(info.activityInfo.packageName);
                            targetedShareIntents.add(targetedShare);
                        }
                    }
                    // The first match becomes the chooser's main intent and the rest are offered
                    // as extra choices; with no match remove(0) throws and the catch below shows
                    // it in a toast.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                            getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[] {}));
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
     * @param text
     */
    public void toast(String text) {
        // Uses the application context, so it can be called from any of the actions above.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
