/*
 * Shows the photos of one folder as a grid of thumbnails, with each photo's file name and
 * free-text note kept in an index file inside that folder. onCreate takes the folder from the
 * launching intent, makes sure the index exists, and LoadStringGrid fills three parallel lists
 * (thumbnail, name, note) that the adapter displays. Photos are added through a file browser, the
 * media gallery or a camera screen, each started for a result; onActivityResult appends to the
 * lists, rewrites the index with SaveStringGrid and refreshes the grid. For browser and gallery
 * picks, a Task built from the source and destination paths is run through AsyncTaskManager, and
 * its outcome is reported in onTaskComplete. Open, edit and delete act on the position held in
 * selectView, which must be set before the matching result comes back.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FotosActivity extends Activity implements  View.OnClickListener, OnTaskCompleteListener {

    // Context menu item ids, also used as activity request codes
    private static final int idMenu_open = 102;
    private static final int idMenu_edit = 103;
    private static final int idMenu_dele = 105;
    private static final int idMenu_abou = 109;
    private static final int idMenu_gall = 130;
    private static final int idMenu_camr = 131;
    private static final int idMenu_brow = 132;

    private GridView gridView;
    private AdapterFotos adapter;
    private Context context;
    /**
     * Parallel lists: index i in listFoto, nameFiles and noteFiles describes the same photo, so
     * every add, remove or set must touch all of them at the same index. Being static, they are
     * shared by every instance of this activity, and onCreate replaces them with fresh lists.
     */
    private static ArrayList<Bitmap> listFoto;
    /**
     * Names are relative to fotosPath and are joined to it by plain string concatenation to form
     * the full file path.
     */
    private static ArrayList<String> nameFiles;
    /**
     * A note is written after the first colon of its index line, so it may itself contain colons,
     * but a newline would split the entry into two lines on the next load.
     */
    private static ArrayList<String> noteFiles;
    /**
     * Filled only by AsyncTaskRunner, one size in bytes for each name it adds.
     */
    private static ArrayList<String> sizeFiles;
    /**
     * AsyncTaskRunner compares a lower-cased file ending against these entries, so an entry can
     * match only if it is itself lower case.
     */
    private static String[] fileType;
    /**
     * Folder taken from the "path" extra; the photos and the index file both live here.
     */
    private static String fotosPath;
    /**
     * Position the last open, edit or delete acted on, or -1 when none has been chosen; the edit
     * and delete branches of onActivityResult index the lists with it.
     */
    private static int selectView;
    /**
     * Only carried across instance-state save and restore.
     */
    private static boolean sort;
    ////////////////////////////////////////////////////////////////////////////
    // Google ADMob
    ////////////////////////////////////////////////////////////////////////////
    private AdView adView;
    ////////////////////////////////////////////////////////////////////////////
    // Threading
    ////////////////////////////////////////////////////////////////////////////
    private AsyncTaskManager mAsyncTaskManager;

    /**
     * The bottom navigation starts the same three add-photo flows that the context menu offers;
     * returning false for any other item leaves it unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_browser:
                    BrowserDialog();
                    return true;
                case R.id.navigation_gallery:
                    GalleryDialog();
                    return true;
                case R.id.navigation_camera:
                    CameraDialog();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos);
        context = this;
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Reset so that no earlier position is reused before the user picks a cell.
        selectView = -1;
        // Fresh lists on every creation, so re-reading the index cannot append duplicates to lists
        // left by an earlier instance.
        listFoto = new ArrayList<Bitmap>();
        nameFiles = new ArrayList<String>();
        noteFiles = new ArrayList<String>();
        sizeFiles = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        // The activity must be started with a "path" extra; getExtras returns null when the intent
        // carries no extras at all.
        fotosPath = extras.getString("path");
        Log.v("===","==== fotosPath = " + fotosPath);

        // The folder must exist before CreateStringGrid tries to write the index file inside it.
        GeneralUtils.createDirSubDir(fotosPath);

        // Runs before LoadStringGrid so that a new folder gets an empty index and loads as an
        // empty grid instead of showing a file-not-found toast.
        CreateStringGrid(fotosPath, "");
        LoadStringGrid(fotosPath);

        gridView = (GridView) findViewById(R.id.gridView1);

        // Set grid columns
        if (GeneralUtils.getScreenHeight() > GeneralUtils.getScreenWidth()) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }

        // A long press on a cell opens the menu from onCreateContextMenu, and the pressed position
        // reaches onContextItemSelected through AdapterContextMenuInfo.
        registerForContextMenu(gridView);
        // The adapter holds references to these same lists, so later changes to them show up once
        // updateList resets the adapter.
        adapter = new AdapterFotos(this, getResources(), listFoto, nameFiles, noteFiles);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectView = position;
                ItemOpen(position);
            }
        });

        // This activity is both the context and the completion listener, so finished tasks come
        // back through onTaskComplete.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // If we have stored a previous instance of the task manager in the
        // configuration, handle it here
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Google ADMob
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        // Create an ad
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        // Add the AdView to the view hierarchy
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.linearLayout);
        // The banner is appended as the last child of linearLayout.
        parentLayout.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = (new AdRequest.Builder()).build();
        adView.loadAd(adRequest);
        //////////////////////////////////////////////////////////////////////////////////////////////
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Google ADMob
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity itself.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        // Because the lists are static, clearing them drops the references to the thumbnail
        // bitmaps when the screen is destroyed; any exception here is swallowed.
        try {
            listFoto.clear();
            nameFiles.clear();
            noteFiles.clear();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused and resumed together with the activity.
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
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Activity onStart
///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // Records in GeneralValues that the photo screen has started.
        if (!GeneralValues.runFotos) {
            GeneralValues.runFotos = true;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Activity onStop
///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStop() {
        super.onStop();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Activity onRestoreInstanceState
///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written by onSaveInstanceState under the same "sort" key.
        sort = savedInstanceState.getBoolean("sort");
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Activity onSaveInstanceState
///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("sort", sort);
        super.onSaveInstanceState(savedInstanceState);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private void updateList() {
        // Assigning the same adapter again makes the grid rebuild its cells from the current list
        // contents.
        gridView.setAdapter(adapter);
    }
///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Create GridString inhibitor file
///////////////////////////////////////////////////////////////////////////////////////////////////
    private String CreateStringGrid(String path, String mans) {

        // Creates an empty index only when none exists, so existing entries are never overwritten;
        // every path returns an empty string.
        File file = new File(path + GeneralValues.fileFotos);
        if (file.exists()) {
            return "";
        }

        FileWriter fWriter;
        try {
            // Opening a FileWriter creates the file with zero length, which LoadStringGrid then
            // reads as no entries.
            fWriter = new FileWriter(new File(path + GeneralValues.fileFotos));
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
            // On failure the user sees the target path in a toast and the activity carries on
            // without an index file.
            toast(this.getResources().getString(R.string.msg_unable_save_file) + path + GeneralValues.fileFotos);
            return "";
        }
        return "";
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Load GridString inhibitor file
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void LoadStringGrid(String path) {
        // Each index line is "name:note". For example "a.jpg:trip: summer" gives name "a.jpg" and
        // note "trip: summer", and "b.png" with no colon gives note "". The index is read from the
        // path argument, but image paths are built from fotosPath, so the two agree when called
        // with fotosPath, as onCreate does.
        File file;
        FileInputStream fis;
        Bitmap tmp;
        try {
            file = new File(path + GeneralValues.fileFotos);
            Log.v("===", "=== namefile = " + file.getPath());
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // A limit of 2 splits only at the first colon, keeping any further colons inside
                // the note.
                String[] words = line.split("\\:", 2);
                int i = words.length;
                String file_name = fotosPath + words[0];
                if ((new File(file_name)).exists()) {
                    // The thumbnail is decoded within 256 by 256 bounds rather than at full size.
                    tmp = GeneralImage.getResizedBitmap(file_name, 256, 256, 1);
                    listFoto.add(tmp);
                } else {
                    // A missing photo file still gets a placeholder entry, so the index line is
                    // kept and positions stay aligned with the index.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
                    listFoto.add(bitmap);
                }
                nameFiles.add(words[0]);
                if (i > 1) {
                    noteFiles.add(words[1]);
                } else {
                    noteFiles.add("");
                }
                Log.v("===", "=== nameFiles = " + words[0]);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            toast(this.getResources().getString(R.string.msg_file_not_found) + e.getMessage());
        } catch (IOException e) {
            toast(this.getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Save GridString inhibitor file
///////////////////////////////////////////////////////////////////////////////////////////////////
    public String SaveStringGrid(String path) {
        // Rewrites the whole index from the lists, one line per photo. For example names
        // ["a.jpg","b.png"] with notes ["","x"] produce "a.jpg:" and "b.png:x", and on reload
        // "a.jpg:" splits into name "a.jpg" and an empty note. The loop runs to listFoto.size(),
        // so all three lists must have the same length.
        FileWriter fWriter;
        try {
            File file = new File(path + GeneralValues.fileFotos);
            if (file.exists()) {
                // The old index is removed first, so the new file holds exactly the current lists.
                file.delete();
            }
            fWriter = new FileWriter(new File(path + GeneralValues.fileFotos));
            for (int i = 0; i < listFoto.size(); i++) {
                fWriter.append(nameFiles.get(i) + ":" + noteFiles.get(i) + "\n");
            }
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
            toast(this.getResources().getString(R.string.msg_unable_save_file) + path + GeneralValues.fileFotos);
            return "";
        }
        return "";
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ContextMenu
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The three add actions come first, then the actions on the pressed photo; each item id is
        // also the request code its activity is started with.
        menu.add(Menu.NONE, idMenu_gall, Menu.NONE, getResources().getString(R.string.menu_gall)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(Menu.NONE, idMenu_brow, Menu.NONE, getResources().getString(R.string.menu_brow)).setIcon(R.drawable.ic_menu_brow);
        menu.add(Menu.NONE, idMenu_camr, Menu.NONE, getResources().getString(R.string.menu_camr)).setIcon(R.drawable.ic_menu_camera);
        menu.add(Menu.NONE, idMenu_open, Menu.NONE, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, idMenu_edit, Menu.NONE, getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, idMenu_dele, Menu.NONE, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, idMenu_abou, Menu.NONE, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only open, edit and delete use the pressed position; the add actions ignore it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case FotosActivity.idMenu_open:
                ItemOpen(info.position);
                return true;
            case FotosActivity.idMenu_edit:
                ItemEdit(info.position);
                return true;
            case FotosActivity.idMenu_dele:
                DeleDialog(info.position);
                return true;
            case 106:
                return true;
            case FotosActivity.idMenu_gall:
                GalleryDialog();
                return true;
            case FotosActivity.idMenu_camr:
                CameraDialog();
                return true;
            case FotosActivity.idMenu_brow:
                BrowserDialog();
                return true;
        }
        // Any id not handled here is passed to the default handling.
        return super.onContextItemSelected(item);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK results are dispatched by request code. A result code of 1 from any request
        // deletes the photo at selectView, so selectView must still point at a valid entry when
        // that result arrives.
        if (resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            File file;
            String name;
            String file_name;
            Bitmap bitmap;
            Bitmap bm;
            switch (requestCode) {
                // The browser returns a full source path in "file". The destination is fotosPath
                // plus the source's base name, and if that name is already in the folder only a
                // notice is shown and nothing is added.
                case idMenu_brow:
                    name = bundle.getString("file");
                    file = new File(name);
                    file_name = file.getName();
                    String file_dest = fotosPath + file_name;
                    // If the returned source file does not exist, nothing happens.
                    if (file.exists()) {
                        if ((new File(file_dest)).exists()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getResources().getString(R.string.msg_file_already_list) + file_name);
                            builder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // Stored globally so that onTaskComplete can name the destination in
                            // its failure toast.
                            GeneralValues.nameFileSrc = name;
                            GeneralValues.nameFileDst = file_dest;
                            // The task receives both paths, while the thumbnail below is decoded
                            // straight from the source, so the grid entry appears without waiting
                            // for the task to finish.
                            mAsyncTaskManager.setupTask(new Task(getResources(), name, file_dest));
                            bitmap = GeneralImage.getResizedBitmap(name, 256, 256, 1);

                            // The EXIF orientation of the source decides the rotation: tags for
                            // 90, 180 and 270 turn the thumbnail by that many degrees, and any
                            // other value, or a failed read, leaves it as decoded.
                            ExifInterface exif = null;
                            int orientation = ExifInterface.ORIENTATION_NORMAL;
                            try {
                                exif = new ExifInterface(file.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (exif != null) {
                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            }
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    bitmap = GeneralImage.rotateBitmap(bitmap, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    bitmap = GeneralImage.rotateBitmap(bitmap, 180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    bitmap = GeneralImage.rotateBitmap(bitmap, 270);
                                    break;
                            }
                            // The new photo goes at the end of all three lists with an empty note,
                            // then the index is rewritten and the grid refreshed.
                            listFoto.add(bitmap);
                            nameFiles.add(file_name);
                            noteFiles.add("");
                            SaveStringGrid(fotosPath);
                            updateList();
                        }
                    }
                    break;
                // The gallery returns a content URI, which GeneralImage resolves to a file path;
                // when no path can be found, nothing is added.
                case idMenu_gall:
                    if (intent != null) {
                        String filePath = GeneralImage.getPathFromURI(this, intent.getData());
                        if (filePath != null) {
                            file = new File(filePath);
                            file_name = file.getName();
                            file_dest = fotosPath + file_name;
                            // Duplicates are detected by base name only, so "IMG_1.jpg" picked
                            // from a second folder is refused once a file called "IMG_1.jpg" is
                            // already here.
                            if ((new File(file_dest)).exists()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(getResources().getString(R.string.msg_file_already_list) + file_name);
                                builder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                GeneralValues.nameFileSrc = filePath;
                                GeneralValues.nameFileDst = file_dest;
                                mAsyncTaskManager.setupTask(new Task(getResources(), filePath, file_dest));
                                bm = GeneralImage.getResizedBitmap(filePath, 256, 256, 1);

                                ExifInterface exif = null;
                                int orientation = ExifInterface.ORIENTATION_NORMAL;
                                try {
                                    exif = new ExifInterface(file.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (exif != null) {
                                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                }
                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        bm = GeneralImage.rotateBitmap(bm, 90);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        bm = GeneralImage.rotateBitmap(bm, 180);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        bm = GeneralImage.rotateBitmap(bm, 270);
                                        break;
                                }
                                listFoto.add(bm);
                                nameFiles.add(file_name);
                                noteFiles.add("");
                                SaveStringGrid(fotosPath);
                                updateList();
                            }
                        }
                    }
                    break;
                // The camera screen returns a name relative to fotosPath, and the thumbnail is
                // read from fotosPath plus that name. This branch does no duplicate check and no
                // EXIF rotation.
                case idMenu_camr:
                    name = bundle.getString("file");
                    toast(name);
                    bm = GeneralImage.getResizedBitmap(fotosPath + name, 256, 256, 1);
                    listFoto.add(bm);
                    nameFiles.add(name);
                    noteFiles.add("");
                    SaveStringGrid(fotosPath);
                    updateList();
                    break;
                // Used by both the viewer and the info dialog: "mans" carries the possibly new
                // name and "note" the note. The rename happens only when the name differs, the
                // current file exists and no file already has the new name, and the list is
                // updated only if renameTo succeeds. For example, renaming a.jpg to b.jpg while
                // b.jpg exists keeps a.jpg.
                case idMenu_edit:
                    String cur_name = nameFiles.get(selectView);
                    String new_name = bundle.getString("mans");
                    if (!cur_name.equals(new_name)) {
                        File curf = new File(fotosPath + cur_name);
                        if (curf.exists()) {
                            File newf = new File(fotosPath + new_name);
                            if (!newf.exists()) {
                                if (curf.renameTo(newf)) {
                                    nameFiles.set(selectView, new_name);
                                }
                            }
                        }
                    }
                    // The note is replaced even when the rename was skipped or failed.
                    noteFiles.set(selectView, bundle.getString("note"));
                    SaveStringGrid(fotosPath);
                    updateList();
                    break;
            }
        } else if (resultCode == 1) {
            // Result code 1 is treated as a delete of the photo that was open.
            ItemDelete(selectView);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Find Select
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void FindSelect() {
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Browser
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void BrowserDialog() {
        // Upper- and lower-case extensions are both listed for the browser's file mask.
        String[] fileTypes = new String[]{"jpg", "jpeg", "png", "JPG", "JPEG", "PNG"};
        Intent intent = new Intent();
        intent.putExtra("type", FileBrowser.TypeOpen);
        intent.putExtra("mask", fileTypes);
        // The browser opens at the folder kept in GeneralValues.dlgPath.
        intent.putExtra("path", GeneralValues.dlgPath);
        intent.putExtra("temp", "");
        intent.setClass(FotosActivity.this, FileBrowser.class);
        startActivityForResult(intent, idMenu_brow);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Del Foto dialog
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void DeleDialog(int id) {
        // The position is stored in selectView because the listener's own id parameter shadows it;
        // the Yes button deletes whatever selectView holds when it is pressed.
        selectView = id;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msg_del_foto) + nameFiles.get(id));
        builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ItemDelete(selectView);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        builder.show();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Open item
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ItemOpen(int i) {
        // A negative position does nothing. The viewer gets the name, the note and the full file
        // path, and is started with the edit request code, so its result goes to the edit branch
        // or, with code 1, to delete.
        selectView = i;
        if (i >= 0) {
            toast(nameFiles.get(i) +"\n"+ noteFiles.get(i));
            Intent intent = new Intent();
            intent.putExtra("mans", nameFiles.get(i));
            intent.putExtra("note", noteFiles.get(i));
            intent.putExtra("foto", fotosPath + nameFiles.get(i));
            intent.setClass(FotosActivity.this, FotoActivity.class);
            startActivityForResult(intent, idMenu_edit);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Edit item
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ItemEdit(int i) {
        // Starts the info dialog with only the name and note, using the same request code as
        // ItemOpen, so both results share the edit branch of onActivityResult.
        selectView = i;
        if (i >= 0) {
            Intent intent = new Intent();
            intent.putExtra("mans", nameFiles.get(i));
            intent.putExtra("note", noteFiles.get(i));
            intent.setClass(FotosActivity.this, InfoFotoDialog.class);
            startActivityForResult(intent, idMenu_edit);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Gallery dialog
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void GalleryDialog() {
        // The pick returns a content URI, not a file path; onActivityResult resolves it.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, idMenu_gall);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Camera dialog
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void CameraDialog() {
        Intent intent = new Intent();
        // The camera screen receives the destination folder; its result must name a file relative
        // to it.
        intent.putExtra("foto", fotosPath);
        intent.setClass(FotosActivity.this, CameraActivity.class);
        startActivityForResult(intent, idMenu_camr);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Delete item
///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ItemDelete(int i) {
        // The file is deleted from disk if present, then index i is removed from all three lists
        // so they stay aligned, the index is rewritten and the grid refreshed. The toast appears
        // before the removal because it reads the name still at i.
        selectView = i;
        String nameFile = fotosPath + nameFiles.get(i);
        toast(getResources().getString(R.string.msg_deld_foto) + nameFiles.get(i));
        File fd = new File(nameFile);
        if (fd.exists()) {
            fd.delete();
        }
        listFoto.remove(i);
        nameFiles.remove(i);
        noteFiles.remove(i);
        SaveStringGrid(fotosPath);
        updateList();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
// Click button
///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // AsyncTaskRunner
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        /**
         * Scans fotosPath on a worker thread and rebuilds nameFiles and sizeFiles from the files
         * whose ending matches an entry in fileType, advancing a horizontal progress dialog once
         * per directory entry.
         */
        private String resp;
        private int cur;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            Log.d("LOG_TAG", "== doInBackground");
            nameFiles.clear();
            sizeFiles.clear();
            File dir = new File(fotosPath);
            File[] filelist = dir.listFiles();
            progressDialog.setMax(filelist.length);
            cur = 0;
            for (File file : filelist) {
                // Progress counts every directory entry, including folders and files that do not
                // match, so the bar reaches the length of listFiles.
                publishProgress(String.valueOf(++cur));
                // When fileType is null, every entry is skipped and both lists stay empty.
                if (file.isFile() && fileType != null) {
                    for (int i = 0; i < fileType.length; i++) {
                        int len = fileType[i].length();
                        // The ending is the last len characters of the path, lower-cased: with
                        // entry "jpg", ".../a.JPG" yields "jpg" and matches, while entry "jpeg" is
                        // compared against the last four characters.
                        String ext = file.getPath().substring(file.getPath().length() - len).toLowerCase();
                        if (ext.equals(fileType[i])) {
                            // Removes fotosPath and one more character for the separator:
                            // fotosPath "/s/f" and file "/s/f/a.jpg" give "a.jpg".
                            nameFiles.add(file.toString().substring(fotosPath.length() + 1, file.toString().length()));
                            sizeFiles.add(Long.toString(file.length()));
                        }
                    }
                    Log.d("LOG_TAG", "== fileName = ");
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("LOG_TAG", "== onPostExecute");
            // execution of result of Long time consuming operation
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Resetting the adapter redraws the grid from the lists, and the global busy flag is
            // cleared.
            gridView.setAdapter(adapter);
            GeneralValues.runWork = false;
        }

        @Override
        protected void onPreExecute() {
            Log.d("LOG_TAG", "== onPreExecute");
            // The global busy flag stays set from here until onPostExecute.
            GeneralValues.runWork = true;
            cur = 0;
            // The dialog is cancelable, so the user can dismiss it while the scan keeps running.
            progressDialog = new ProgressDialog(FotosActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(context.getResources().getString(R.string.task_loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // The step number was published as a string and is parsed back to an int here.
            progressDialog.setProgress(Integer.parseInt(text[0]));
        }

    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void getListFotos(String path) {
        Log.d("LOG_TAG", "== getListFamily = " + path);
        // The scan reads fotosPath, not the path passed here.
        new AsyncTaskRunner().execute(path);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Retain Task
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the system across a configuration change; the next onCreate
        // gets it back through handleRetainedTask.
        return mAsyncTaskManager.retainTask();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // On Task Complete
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onTaskComplete(Task task) {
        // Cancelled tasks get their own toast. Otherwise get() supplies the result; anything other
        // than TRUE, including null when get() throws, shows a failure toast naming nameFileDst,
        // the most recently set destination.
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean temp = null;
            try {
                temp = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Boolean.TRUE.equals(temp)) {
                toast(getString(R.string.msg_unable_save_file) + GeneralValues.nameFileDst);
                return;
            }
            toast(getString(R.string.task_completed));
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Toast
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void toast(String msg) {
        // Uses the application context and the long duration for every message.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

}
