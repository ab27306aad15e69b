/*
 * Shows the videos of one folder as a grid of thumbnails with notes, and adds, opens, edits and
 * deletes them. An index file inside the folder holds one "name:note" line per entry. onCreate
 * makes sure that file exists and loads it into three static parallel lists of thumbnails, names
 * and notes, which must stay the same length and in the same order. New videos come from the
 * gallery, the file browser or the camera screen, and each is answered in onActivityResult. Videos
 * from outside the folder are handed to an AsyncTaskManager Task together with a destination
 * inside it. Every change rewrites the index with SaveStringGrid and reattaches the adapter.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class KinosActivity extends Activity implements OnClickListener, OnTaskCompleteListener {
    /**
     * Runs the background Task set up for added videos and reports to onTaskComplete; it is
     * carried across configuration changes via onRetainNonConfigurationInstance.
     */
    private AsyncTaskManager mAsyncTaskManager;
    private GridView gridView;
    /**
     * Folder path from the "path" extra; file names are appended to it with no separator added, so
     * it must already end with one.
     */
    private static String fotosPath;
    /**
     * Parallel lists: index i in nameFiles, noteFiles and listFoto describes the same video, so
     * every add and remove in this class touches all three.
     */
    private static ArrayList<String> nameFiles;
    private static ArrayList<String> noteFiles;
    private static ArrayList<Bitmap> listFoto;
    /**
     * Grid position that the current open, edit or delete refers to; it is -1 until an item is
     * chosen and is read back when a result arrives.
     */
    private static int selectView;
    private static boolean sort;
    private AdapterFotos adapter;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinos);

        //Bottom NavigationView
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The lists are rebuilt on each creation, so LoadStringGrid below appends to empty ones.
        selectView = -1;
        listFoto = new ArrayList<Bitmap>();
        nameFiles = new ArrayList<String>();
        noteFiles = new ArrayList<String>();

        fotosPath = getIntent().getExtras().getString("path");
        Log.v("===", "==== fotosPath = "+fotosPath);

        File filePath = new File(fotosPath);
        if (!filePath.exists()){
            filePath.mkdirs();
        }

        // Creating the index first means LoadStringGrid finds a file, possibly empty, on the first
        // visit to a new folder.
        CreateStringGrid(fotosPath,"");
        LoadStringGrid(fotosPath);

        gridView = (GridView) findViewById(R.id.gridView1);
        // Two columns when the screen is taller than wide, three when it is square or wider.
        if (GeneralUtils.getScreenHeight() > GeneralUtils.getScreenWidth()){
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }

        // A long press on a cell opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(gridView);
        adapter = new AdapterFotos(this, getResources(), listFoto, nameFiles, noteFiles);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is recorded before opening so the result under code 103 or 1 can
                // find the entry.
                selectView = position;
                ItemOpen(position);
            }
        });

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Reattaches a task kept by onRetainNonConfigurationInstance before a configuration
        // change, so a task started before it still reports here.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        // The banner is created in code and appended to the layout; onPause, onResume and
        // onDestroy forward the lifecycle to it.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy(){
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        try {
            // The lists are static, so they are emptied when the screen is destroyed; any
            // exception from this is ignored.
            listFoto.clear();
            nameFiles.clear();
            noteFiles.clear();
        } catch (Exception e){ }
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
    public void onStart(){
        super.onStart();
        if (!GeneralValues.runKinos){
            GeneralValues.runKinos = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the sort flag is kept across recreation this way; the lists are rebuilt from the
        // index in onCreate.
        sort = savedInstanceState.getBoolean("sort");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("sort", sort);
        super.onSaveInstanceState(outState);
    }

    private void updateList(){
        // Setting the same adapter again makes the grid rebuild its cells after the lists changed.
        gridView.setAdapter(adapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int select;
        String fn;
        // OK results are dispatched by the request code that started them; result code 1 comes
        // from KinoActivity's confirmed delete.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case 130:
                    if (data != null) {
                        Uri fileUri = data.getData();
                        // The gallery returns a content URI; GeneralImage turns it into a file
                        // path, and a null path ends the case with nothing added.
                        String imageFilePath = GeneralImage.getPathFromURI(KinosActivity.this, fileUri);
                        if (imageFilePath != null) {
                            File file = new File(imageFilePath);
                            String name = file.getName();
                            String fileNamePath = fotosPath + name;
                            File ff = new File(fileNamePath);
                            // A file with the same name already in the folder is refused with a
                            // notice instead of being overwritten or listed twice.
                            if (ff.exists()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(getResources().getString(R.string.msg_file_already_list)+name);
                                builder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel(); }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                // Source and destination are also stored in GeneralValues;
                                // onTaskComplete names nameFileDst when the task reports failure.
                                GeneralValues.nameFileSrc = imageFilePath;
                                GeneralValues.nameFileDst = fileNamePath;
                                mAsyncTaskManager.setupTask(new Task(getResources(), imageFilePath, fileNamePath));
                                // The thumbnail is taken from the source path, not from the
                                // destination handed to the task.
                                Bitmap image = getVideoFrame(imageFilePath);

                                // Orientation defaults to normal and stays so when ExifInterface
                                // can't read the file.
                                int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                                ExifInterface exif = null;
                                try {
                                    exif = new ExifInterface(file.getAbsolutePath());
                                } catch (IOException e) { e.printStackTrace(); }
                                if (exif != null)
                                    exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                // 3, 6 and 8 are the EXIF values for rotated 180, 90 and 270
                                // degrees, and the thumbnail is turned to match; any other value
                                // leaves it as it is.
                                switch (exifOrientation) {
                                    case 3: image = GeneralImage.rotateBitmap(image, 180); break;
                                    case 8: image = GeneralImage.rotateBitmap(image, 270); break;
                                    case 6: image = GeneralImage.rotateBitmap(image, 90); break;
                                }
                                // The entry is added and saved at once; onTaskComplete only
                                // reports the task's outcome and does not remove it.
                                listFoto.add(image);
                                nameFiles.add(name);
                                noteFiles.add("");
                                SaveStringGrid(fotosPath);
                                updateList();
                            }
                        }
                    }
                    break;
                case 131:
                    // The camera screen's "file" extra is read as a name inside fotosPath, so no
                    // copy task is started here and the name is only toasted.
                    String file = extras.getString("file");
                    toast(file);
                    Bitmap videoFrame = getVideoFrame(fotosPath + file);
                    listFoto.add(videoFrame);
                    nameFiles.add(file);
                    noteFiles.add("");
                    SaveStringGrid(fotosPath);
                    updateList();
                    break;
                case 132:
                    // The file browser returns a full path; the steps then match the gallery case,
                    // without the orientation step.
                    String filePath = extras.getString("file");
                    File selectFile = new File(filePath);
                    if (selectFile.exists()){
                        String name = selectFile.getName();
                        String fileNamePath = fotosPath + name;
                        File ff = new File(fileNamePath);
                        if (ff.exists()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getResources().getString(R.string.msg_file_already_list)+name);
                            builder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel(); }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            GeneralValues.nameFileSrc = filePath;
                            GeneralValues.nameFileDst = fileNamePath;
                            mAsyncTaskManager.setupTask(new Task(getResources(), filePath, fileNamePath));
                            videoFrame = getVideoFrame(filePath);
                            listFoto.add(videoFrame);
                            nameFiles.add(name);
                            noteFiles.add("");
                            SaveStringGrid(fotosPath);
                            updateList();
                        }
                    }
                    break;
                case 103:
                    // selectView was set by ItemOpen or ItemEdit, which both start their screens
                    // with request code 103.
                    select = KinosActivity.selectView;
                    fn = nameFiles.get(select);
                    // The file is renamed only when the name changed, the old file exists, no file
                    // has the new name and renameTo succeeds; otherwise the old name stays. The
                    // note is updated in every case, so renaming a.mp4 to b.mp4 while b.mp4 exists
                    // keeps a.mp4 but stores the new note.
                    if (!fn.equals(extras.getString("mans"))){
                        File ff = new File(fotosPath+fn);
                        if (ff.exists()){
                            File newName = new File(fotosPath+extras.getString("mans"));
                            if (!newName.exists()){
                                if (ff.renameTo(newName)) {
                                    nameFiles.set(select, extras.getString("mans"));
                                }
                            }
                        }
                    }
                    noteFiles.set(select, extras.getString("note"));
                    SaveStringGrid(fotosPath);
                    updateList();
                    break;
                default:
                    break;
            }
        } else
        if (resultCode == 1){
            ItemDelete(KinosActivity.selectView);
        }
    }

    /**
     * Copies in 1 KB chunks on the calling thread while a horizontal progress dialog is shown; on
     * an IOException its message is toasted, and the dialog is hidden at the end.
     */
    private void copyFiles(String filesource, String filedest) {
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setMessage(getResources().getString(R.string.msg_open_file)+filesource);
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDailog.setMax(100);
        progDailog.show();
        try {
            toast(getResources().getString(R.string.msg_copy_file));
            File src = new File(filesource);
            File dst = new File(filedest);
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) > 0){
                progDailog.setProgress(len*100/((int)src.length()+1));
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            toast(getResources().getString(R.string.msg_copyed_file));
        } catch (IOException ex) {
            toast(ex.getMessage().toString());
        }
        progDailog.hide();
    }

    private String CreateStringGrid(String _path, String _names){
        String fname = _path+GeneralValues.fileKinos;
        File file = new File(fname);
        // An existing index is left untouched, otherwise an empty one is written; the return value
        // is always an empty string.
        if (file.exists()){ return ""; }

        try {
            FileWriter f = new FileWriter(new File(fname));
            f.flush();
            f.close();
        } catch (Exception e) {
            toast(getResources().getString(R.string.msg_unable_save_file)+_path+GeneralValues.fileKinos);
        }
        return "";
    }

    public void LoadStringGrid(String _path){
        String strData = "";
        try {
            File file = new File(_path + GeneralValues.fileKinos);
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader input = new BufferedReader(isr);
            while ((strData = input.readLine()) != null) {
                // Limit 2 splits at the first colon only, so the name ends there and the note may
                // contain colons: "clip.mp4:Trip: day 2" gives name "clip.mp4" and note "Trip: day
                // 2". A line without a colon gets an empty note.
                String[] spl = strData.split("\\:", 2);
                int len = spl.length;
                String fname = fotosPath + spl[0];
                File fp = new File(fname);
                // A listed file missing from disk still gets an entry with a placeholder image,
                // which keeps the three lists aligned with the index lines.
                if (fp.exists()) {
                    Bitmap videoFrame = getVideoFrame(fname);
                    listFoto.add(videoFrame);
                } else {
                    Bitmap empty = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
                    listFoto.add(empty);
                }
                nameFiles.add(spl[0]);
                if (len > 1) {
                    noteFiles.add(spl[1]);
                } else {
                    noteFiles.add("");
                }
            }
            input.close();
        } catch (FileNotFoundException e) {
            // A missing index or read error is only toasted; entries read before the error stay in
            // the lists.
            toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());
        } catch (IOException e) {
            toast(getResources().getString(R.string.msg_error_loading_file)+e.getMessage());
        }
    }

    // Returns null when no thumbnail can be made
    private Bitmap getVideoFrame(String videoPath) {
        try {
            // MICRO_KIND asks for the smallest thumbnail kind; IllegalArgumentException and any
            // other RuntimeException are logged, and anything else is rethrown.
            return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                return null;
        } catch (RuntimeException ex) {
                ex.printStackTrace();
                return null;
        } catch (Throwable t) {
                throw t;
        }
    }

    public String SaveStringGrid(String _path){
        try {
            File file = new File(_path + GeneralValues.fileKinos);
            // The index is rewritten whole from the lists, one name:note line per entry in list
            // order, which is the format LoadStringGrid reads back.
            if (file.exists()) { file.delete(); }
            FileWriter f = new FileWriter(new File(_path+GeneralValues.fileKinos));
            for (int i=0; i < nameFiles.size(); i++) {
                f.append(nameFiles.get(i)+":"+noteFiles.get(i)+"\n");
            }
            f.flush();
            f.close();
        } catch (Exception e) {
            toast(getResources().getString(R.string.msg_unable_save_file)+_path);
        }
        return "";
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Bottom navigation offers the same three add sources as the context menu: gallery,
            // file browser and camera.
            switch (item.getItemId()) {
                case R.id.navigation_gallery:
                    GalleryDialog();
                    return true;
                case R.id.navigation_browser:
                    BrowserDialog();
                    return true;
                case R.id.navigation_camera:
                    CameraDialog();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View view){
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids double as request codes: 130, 132 and 131 start the pickers whose results
        // arrive under the same numbers in onActivityResult, and 102 and 103 both lead to results
        // under 103.
        menu.add(Menu.NONE, 130, Menu.NONE, getResources().getString(R.string.menu_gall)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(Menu.NONE, 132, Menu.NONE, getResources().getString(R.string.menu_brow)).setIcon(R.drawable.ic_menu_brow);
        menu.add(Menu.NONE, 131, Menu.NONE, getResources().getString(R.string.menu_camr)).setIcon(R.drawable.ic_menu_camera);
        menu.add(Menu.NONE, 102, Menu.NONE, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, 103, Menu.NONE, getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, 105, Menu.NONE, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed cell's position picks the entry for open, edit and delete.
        int select = info.position;

        switch (item.getItemId())
        {
            case 105:
                DeleDialog(select);
                return true;

            case 106:
                return true;

            case 103:
                ItemEdit(select);
                return true;

            case 102:
                ItemOpen(select);
                return true;

            case 130:
                GalleryDialog();
                return true;

            case 132:
                BrowserDialog();
                return true;

            case 131:
                CameraDialog();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    public void BrowserDialog(){
        // Only files with these extensions are offered; browsing starts in GeneralValues.dlgPath,
        // and the chosen full path returns under code 132 as the "file" extra.
        String[] maskFiles = {"3gp","mp4","mov","avi","mpg"};
        Intent intent = new Intent();
        intent.putExtra("type", FileBrowser.TypeOpen);
        intent.putExtra("mask", maskFiles);
        intent.putExtra("path", GeneralValues.dlgPath);
        intent.putExtra("temp", "");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, 132);
    }

    public void DeleDialog(final int select){
        // Yes deletes the entry at selectView, which is set to select here when the dialog opens.
        selectView = select;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.msg_del_kino)+nameFiles.get(select));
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
        builder.setCancelable(false);
        builder.show();
    }

    public void ItemOpen(final int select){
        selectView = select;
        // A negative position, such as the initial -1, opens nothing; otherwise KinoActivity gets
        // the full path under "foto" to play it.
        if (select >=0){
            Intent intent = new Intent();
            intent.putExtra("mans", nameFiles.get(select));
            intent.putExtra("note", noteFiles.get(select));
            intent.putExtra("foto", fotosPath+nameFiles.get(select));
            intent.setClass(this, KinoActivity.class);
            startActivityForResult(intent, 103);
            toast(nameFiles.get(select)+"\n"+noteFiles.get(select));
        }
    }

    public void ItemEdit(final int select){
        // Edits name and note only, through InfoFotoDialog; it shares request code 103 with
        // ItemOpen, so both results go through the same rename and note step.
        selectView = select;
        if (select >=0){
            Intent intent = new Intent();
            intent.putExtra("mans", nameFiles.get(select));
            intent.putExtra("note", noteFiles.get(select));
            intent.setClass(this, InfoFotoDialog.class);
            startActivityForResult(intent, 103);
        }
    }

    public void GalleryDialog(){
        // Picks a video from the media store; the returned content URI is handled under code 130.
        Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, 130);
    }

    public void CameraDialog(){
        Intent intent = new Intent();
        // The camera screen gets the folder under "foto"; its result is read under code 131.
        intent.putExtra("foto", fotosPath);
        intent.setClass(this, VideoActivity.class);
        startActivityForResult(intent, 131);
    }

    public void ItemDelete(final int select){
        selectView = select;
        // The file is deleted from disk if present, then the same index is removed from all three
        // lists so they stay aligned, and the index is rewritten.
        String fname = fotosPath+nameFiles.get(select);
        toast(getResources().getString(R.string.msg_deld_kino)+nameFiles.get(select));
        File delFile = new File(fname);
        if (delFile.exists()){
            delFile.delete();
        }
        listFoto.remove(select);
        nameFiles.remove(select);
        noteFiles.remove(select);
        SaveStringGrid(fotosPath);
        updateList();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the task to the next instance across a configuration change; onCreate picks it up
        // with handleRetainedTask.
        return mAsyncTaskManager.retainTask();
    }

    @Override
    public void onTaskComplete(Task task) {
        // res stays null if get() throws, so an exception, false or null are all reported as
        // failure naming GeneralValues.nameFileDst; only TRUE gives the completed message.
        Boolean res = null;
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try { res = task.get();
            } catch (Exception e) { e.printStackTrace(); }
            if (!Boolean.TRUE.equals(res)) { toast(getString(R.string.msg_unable_save_file) + GeneralValues.nameFileDst); return; }
            toast(getString(R.string.task_completed));
        }
    }

    public void toast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
