/*
 * Shows a grid of the files kept in one folder, with a note for each, and lets the user add, open,
 * rename, annotate and delete them. The folder comes from the "path" extra, and its contents are
 * tracked in a list file in that folder, one "name:note" line per entry. That file is read in
 * onCreate and rewritten in full by saveFileList after every change. The static fileNames and
 * notes lists are parallel, index for index, and the grid adapter is built over them, so every
 * change edits both lists, saves them and sets the adapter again. New files come from a gallery
 * pick or the FileBrowser activity and are copied by a CopyFileTask run through taskRunner, and
 * onTaskCompleted then adds the entry; edits go through InfoFotoDialog, whose result renames the
 * file and sets its note.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import core.AdSupport;
import core.AppSettings;
import core.Config;
import core.CopyFileTask;
import core.DocsAdapter;
import core.ImageUtils;
import core.NavigationListener;
import core.TaskListener;
import core.TaskManager;

import f.u0_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;

import u3.h_2;

public class DocsActivity extends Activity implements View.OnClickListener, TaskListener {

    // список имен файлов в каталоге
    public static ArrayList< String > fileNames;

    // имя файла
    public static String fileName;

    /* Путь к каталогу */
    public static String filePath;

    // выбранный файл
    public static String selectedFile;

    // путь к новому файлу
    public static String targetPath;

    /**
     * Carried across recreation under the "sort" key by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public static boolean sorted = false; //сортировка файлов

    /**
     * Static so that result handlers, dialog callbacks and onTaskCompleted can refresh the grid by
     * setting the adapter again.
     */
    public static GridView gridView;

    /**
     * Built once in onCreate over the same fileNames and notes list objects, so it sees later
     * edits to them; passing it to setAdapter again makes the grid redraw.
     */
    public static DocsAdapter adapter;

    /**
     * Index into fileNames and notes of the entry last opened, edited or marked for deletion, and
     * -1 after onCreate. Results that arrive later (rename, note, delete) act on this index, so it
     * must be set before the dialog or activity is started.
     */
    public static int selectedPosition; //позиция файла в списке

    // комментарии к файлам
    public static ArrayList< String > notes;

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Dispatches on the request codes used by onContextItemSelected and startFileBrowser: 103 for
     * the edit dialog, 130 for the gallery pick and 132 for the file browser.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
            case 103:
                String nameFile = (String)fileNames.get(selectedPosition);
                // "mans" carries the possibly new file name. The rename is done only when the name
                // changed, the old file exists and no file has the new name; for example, renaming
                // a.mp4 to b.mp4 while b.mp4 exists keeps the entry as a.mp4.
                if (! nameFile.equals(bundle.getString("mans"))) {
                    final File oldf = new File(filePath + nameFile);
                    if (oldf.exists()) {
                        final File newf = new File(filePath + bundle.getString("mans"));
                        if (! newf.exists()) {
                            if (oldf.renameTo(newf))
                                fileNames.set(selectedPosition, bundle.getString("mans"));
                        }
                    }
                }
                // The note is replaced whether or not the rename took place, then the list file is
                // rewritten and the grid redrawn.
                notes.set(selectedPosition, bundle.getString("note"));
                saveFileList(filePath);
                gridView.setAdapter(adapter);
                break;
            case 130:
                // Turns the picked content URI into a file path; when no path comes back, nothing
                // is copied.
                selectedFile = ImageUtils.getPath(this, data.getData());
                if (selectedFile == null)
                    return;
                File file = new File(selectedFile);
                fileName = file.getName();
                // fileName and targetPath stay in static fields because onTaskCompleted reads
                // fileName to add the entry once the copy finishes.
                targetPath = filePath + fileName;
                if (! new File(targetPath).exists()) {
                    // The copy runs in the background through taskRunner; the lists are only
                    // changed when it completes.
                    taskRunner.execute(new CopyFileTask(getResources(), selectedFile, targetPath));
                    Bitmap bitmap = ImageUtils.decodeBitmap(128, 128, selectedFile);
                    ExifInterface exif = null;
                    try
                    {
                        exif = new ExifInterface(file.getAbsolutePath());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // If the source file's EXIF can't be read, the value stays ORIENTATION_NORMAL
                    // and none of the rotation cases below is taken.
                    int orientation = ExifInterface.ORIENTATION_NORMAL;

                    if (exif != null)
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Rotate according to the EXIF orientation
                    switch (orientation) {
                    // Each case passes the matching angle in degrees; ORIENTATION_NORMAL and the
                    // mirrored or transposed values match no case.
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        ImageUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        ImageUtils.rotateBitmap(bitmap, 270);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        ImageUtils.rotateBitmap(bitmap, 90);
                        break;
                    }
                } else {
                    // A file of the same name already in the folder stops the import. The dialog
                    // can't be dismissed except by its button, which returns RESULT_OK with
                    // command 0 to the caller and closes this activity.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.msg_file_already_list) + fileName);
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent result = new Intent();
                            result.putExtra("command", 0);
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
                break;
            case 132:
                // The file browser returns the chosen path under "file"; a path that no longer
                // exists is dropped without any message.
                selectedFile = bundle.getString("file");
                File file1 = new File(selectedFile);
                fileName = file1.getName();
                targetPath = filePath + fileName;
                if (file1.exists()) {
                    if (! new File(targetPath).exists()) {
                        // Same copy as the gallery case, but without the thumbnail and EXIF step.
                        taskRunner.execute(new CopyFileTask(getResources(), selectedFile, targetPath));
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(getResources().getString(R.string.msg_file_already_list) + fileName);
                        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent result = new Intent();
                                result.putExtra("command", 0);
                                setResult(Activity.RESULT_OK, result);
                                finish();
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.show();
                    }
                }
                break;
            }
        } else if (resultCode == 1) {
            // A result code of 1 for any request deletes the entry at selectedPosition, the index
            // stored when that request was started.
            deleteFiles(selectedPosition);
        }
    }

    /**
     * Runs CopyFileTask instances and reports back through onTaskCompleted, because this activity
     * is passed as its TaskListener in onCreate.
     */
    public TaskManager taskRunner;

    /* Удаляем файл */
    public final void deleteFiles(int postion) {
        // The file is removed from disk only if it is there, but the list entries are removed
        // either way, so an entry whose file is gone can still be cleared. The index must be
        // within both lists, or get and remove throw.
        selectedPosition = postion; // сохраняем позицию файла списке
        String fStr = (String)fileNames.get(postion);
        String fStrPath = filePath + fStr;
        // Доп. вывод сообщения на экран
        showToast(getResources().getString(R.string.msg_deld_file) + fStr);
        File file2 = new File(fStrPath);
        if (file2.exists())
            file2.delete(); // удаляем файл
        // Both lists lose the same index so that names and notes stay paired; the rewritten list
        // file then drops that line.
        fileNames.remove(selectedPosition); // удаляем файл из списка
        notes.remove(selectedPosition); // удаляем коммент к удаленному файлу
        saveFileList(filePath);
        gridView.setAdapter(adapter);
    }

    /**
     * Bound to the bottom navigation bar in onCreate.
     */
    public final NavigationListener navListener = new NavigationListener(this, 0);

    /** Called when the activity is first created. */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs);
        BottomNavigationView bnv = (BottomNavigationView)findViewById(R.id.navigation);
        bnv.setOnNavigationItemSelectedListener(navListener);
        selectedPosition = - 1; // позиция файла ка которую нажали
        fileNames = new ArrayList< String >();
        notes = new ArrayList< String >();
        Bundle bundle = getIntent().getExtras();

        // The "path" extra is joined directly to file names, for example "/sdcard/docs/" +
        // "a.mp4", so it has to end with a separator for paths to point inside the folder.
        filePath = bundle.getString("path");

        Log.v("===", "==== filePath = " + filePath);
        // читаем настройки программы

        AppSettings.load(filePath);

        String namefile = filePath + Config.listFileName;

        File f = new File(namefile);

        // Creating an empty list file first means a first visit reads an empty list and shows an
        // empty grid, not the file-not-found message.
        if (! f.exists()) {
            try {
                Writer output = new FileWriter(new File(filePath + Config.listFileName));
                output.flush();
                output.close();

            } catch (Exception e) {
                showToast(getResources().getString(R.string.msg_unable_save_file) + filePath + Config.listFileName);
            }
        }
        namefile = filePath;
        try {
            File f1 = new File(namefile + Config.listFileName);
            Log.v("===", "=== namefile = " + f1.getPath());
            FileInputStream fstream = new FileInputStream(f1);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Each line is split at the first colon: "a.mp4:trip" gives name "a.mp4" and note
                // "trip", "a.mp4" gives an empty note, and for "a.mp4:x:y" the note is "x:y".
                // An empty line adds an empty name.
                String[] reg = strLine.split("\\:", 2);
                int len = reg.length;
                fileNames.add(reg[0]);
                notes.add((len > 1) ? reg[1] : "");
                Log.v("===", "=== nameFiles = " + reg[0]);
            }
            br.close();
        } catch (FileNotFoundException e) {
            showToast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
        } catch (IOException e) {
            showToast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
        }

        gridView = (GridView)findViewById(R.id.gridView1);
        // Two columns when width exceeds height, otherwise three; for example, 1920 by 1080 gives
        // 2.
        gridView.setNumColumns((AppSettings.screenWidth() > AppSettings.screenHeight()) ? 2 : 3);
        // Long-pressing a grid item shows the menu built in onCreateContextMenu; a plain tap opens
        // the file through openFile.
        registerForContextMenu(gridView); // обработка долгого нажатия на gridView1

        adapter = new DocsAdapter(this, fileNames, notes);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView< ? > adapter, View v, int position, long id) {

                openFile(position);
            }
        });
        taskRunner = new TaskManager(this, this);
        // Is handed the object that onRetainNonConfigurationInstance returned before a
        // configuration change, so the task manager's state can carry over to the recreated
        // activity.
        taskRunner.restore(getLastNonConfigurationInstance());

        // Create the adView
        adView = new h_2(this);
        adView.setAdSize(u3.f_2.h);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);

        u0_2 lp = AdSupport.addToLayout(layout, adView, 10);

        // Create an ad request.
        u3.e_2 adRequest = new u3.e_2(lp);

        // Start loading the ad.
        adView.b(adRequest);

    }

    /* Открываем файл */
    public final void openFile(int position)
    {
        // The position is stored first so that later results refer to this entry; a negative
        // position does nothing more.
        selectedPosition = position; // сохраняем позицию файла списке
        if (position >= 0) {
            String fStr = filePath + (String)fileNames.get(position);
            String type = "application/octet-stream";
            String extension;
            // The MIME type comes from the text after the last dot, so ".../clip.mp4" looks up
            // "mp4". With no dot, or an extension MimeTypeMap doesn't know, it falls back to
            // application/octet-stream.
            int dotPosition = fStr.lastIndexOf(".");
            if (dotPosition > 0) {
                extension = fStr.substring(dotPosition + 1);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (type == null)
                    type = "application/octet-stream";

            }
            File file2 = new File(fStr);
            Intent promptOpen;
            promptOpen = new Intent();
            promptOpen.setAction(android.content.Intent.ACTION_VIEW);
            final int android_version = Build.VERSION.SDK_INT;
            Uri tmpUri;
            // From Android N on, a file URI can't be passed to another app, so a FileProvider
            // content URI is used with a read grant. The authority, package name plus ".provider",
            // must match a provider declared for the app.
            if (android_version >= Build.VERSION_CODES.N) {
                // new code, with Nougat (or higher) compatibility

                tmpUri = FileProvider.getUriForFile(getApplicationContext(), file2, 
                        getApplicationContext().getPackageName() + ".provider");
                promptOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // code for below Nougat
                tmpUri = Uri.fromFile(file2);
            }
            promptOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            promptOpen.setDataAndType(tmpUri, type);
            try {
                // When no installed app handles the type, startActivity throws and a toast is
                // shown.
                startActivity(promptOpen);
            } catch (ActivityNotFoundException ct) {
                // Доп. вывод сообщения на экран
                showToast(getResources().getString(R.string.msg_unknown_file_type));
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // info.position is the grid item that was long-pressed. Every menu item receives it, but
        // only open, edit and delete use it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position; // позиция в списке
        switch (item.getItemId()) {
        case 102: // Open
            openFile(position);
            break;
        case 105: // Delete

            // Stored because the dialog's positive button reads selectedPosition when it is
            // pressed.
            selectedPosition = position; // сохраняем позицию файла списке
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.msg_del_file) + (String)fileNames.get(position));
            dialog.setPositiveButton(getResources().getString(R.string.menu_yes), new myDialogDelFile());
            dialog.setNegativeButton(getResources().getString(R.string.menu_no),
                    // отрицательно – закрываем диалог
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            // Not cancelable, so the dialog closes only through yes or no.
            dialog.setCancelable(false);
            dialog.show();

            break;
        case 106:
            break;
        case 103:
            selectedPosition = position; // сохраняем позицию файла списке
            if (position >= 0) {
                Intent intent = new Intent();
                // The edit dialog gets the current name and note under "mans" and "note"; its
                // result is handled by case 103 in onActivityResult.
                intent.putExtra("mans", (String)fileNames.get(position));
                intent.putExtra("note", (String)notes.get(position));
                intent.setClass(this, InfoFotoDialog.class);
                startActivityForResult(intent, 103);
            }
            break;
        case 130: {
            Log.v("===", "=== GalleryDialog ===");

            // GET_CONTENT with the video media URI as data; the picked URI comes back under
            // request 130.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 130);
        }
            break;
        case 132:
            startFileBrowser();
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    // Adding items to context menu
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // These item ids are also the cases in onContextItemSelected, and 103, 130 and 132 are
        // reused as request codes in onActivityResult, so changing one means changing the others.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 130, 0, // groupId, itemId, order
                getResources().getString(R.string.menu_gall)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, 132, 0, // groupId, itemId, order
                getResources().getString(R.string.menu_brow)).setIcon(R.drawable.ic_menu_brow);
        menu.add(0, 102, 0, // groupId, itemId, order
                getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_upload);
        menu.add(0, 103, 0, // groupId, itemId, order
                getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
        menu.add(0, 105, 0, // groupId, itemId, order
                getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);

    }

    @Override
    public final void onDestroy()
    {
        // Destroy the AdView.
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
        try {
            // The lists are static and outlive the activity, so they are emptied here; onCreate
            // creates new ones on the next start.
            fileNames.clear();
            notes.clear();
        } catch (Exception e)
        {
        }

    }

    @Override
    public final void onPause()
    {
        // Pause the AdView.
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the flag that onSaveInstanceState stored under "sort".
        sorted = savedInstanceState.getBoolean("sort");
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.d();
        }
    }

    @Override
    public final Object onRetainNonConfigurationInstance()
    {
        // The returned object is given to taskRunner.restore in the next onCreate after a
        // configuration change.
        return taskRunner.retain();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("sort", sorted); // сортировать или нет
        super.onSaveInstanceState(outState);

    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Проверяем настройки на первый запуск
        if (! Config.fIsFirst) {
            Config.fIsFirst = true;
        }
    }

    /* Выводим сообщение на экран */
    public final void showToast(String s) {
        Toast toast = Toast.makeText(getApplicationContext(), 
                s, Toast.LENGTH_SHORT);
        toast.show();

    }

    /* Удаляем файл */
    class myDialogDelFile implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Guards against the -1 left by onCreate; the index was set when the delete dialog
            // opened.
            if (selectedPosition >= 0)
                deleteFiles(selectedPosition);
        }
    }

    /* рекламный баннер */
    public h_2 adView;

    /* Обработка факта окончания процесса */

    @Override
    public final void onTaskCompleted(CopyFileTask proc)
    {
        // A cancelled copy adds nothing. Otherwise get() is called so that an exception from the
        // task is printed and nothing is added. Then fileName, set when the copy was started, is appended with an empty
        // note, the list file is saved and the grid redrawn.
        if (proc.isCancelled()) {
            Toast toast = Toast.makeText(this, 
                    R.string.task_cancelled, Toast.LENGTH_LONG);
            toast.show();
        } else {
            try
            {
                proc.get();
            } catch (Exception e)
            {
                e.printStackTrace();
                showToast(getResources().getString(R.string.msg_unable_save_file) + fileName);
                return;
            }
            fileNames.add(fileName);
            notes.add("");
            saveFileList(filePath);
            gridView.setAdapter(adapter);
            showToast(getString(R.string.task_completed));
        }
        return;
    }

    public final void startFileBrowser() {
        // These are file extensions, not MIME types, sent under "mask" with the start folder
        // Config.browsePath. The chosen path comes back under "file" for request 132.
        String[] mimetypes = { "3gp", "mp4", "mov", "avi", "mpg" };

        Intent intent = new Intent();
        intent.putExtra("type", FileBrowser.TypeOpen);
        intent.putExtra("mask", mimetypes);
        intent.putExtra("path", Config.browsePath);
        intent.putExtra("temp", "");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, 132);
    }

    /**
     * Rewrites the whole file: the old one is deleted, then each index i is written as name,
     * colon, note and newline, for example "a.mp4:trip". Both lists must be the same length or
     * notes.get throws. Any error shows a toast naming the folder, and the list file may then be
     * missing or partly written.
     */
    public final void saveFileList(String filePath) {
        Writer output = null;
        try {
            // удаляем файл, если существует
            File fileList = new File(filePath + Config.listFileName);
            if (fileList.exists())
                fileList.delete();
            // созадем новый файл
            output = new FileWriter(new File(filePath + Config.listFileName));
            for (int i = 0; i < fileNames.size(); i++) {
                output.append((String)fileNames.get(i) + ":" + notes.get(i) + "\n");
            }
            output.flush();
            output.close();
        } catch (Exception e) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            showToast(getResources().getString(R.string.msg_unable_save_file) + filePath);
            return;
        }
        return;
    }

}
