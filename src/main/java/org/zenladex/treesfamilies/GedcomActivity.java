/*
 * Runs the backup and transfer screen for a family tree: GEDCOM and ZIP import or export through a
 * file browser, download from a typed URL, sending a chosen file by email, and opening the cloud
 * screens. The import and export buttons and the email button start FileBrowser with request codes
 * 123 to 126 and 114. onActivityResult maps the code back to a job, records the job kind in swich
 * and hands a new task to the matching manager. The manager reports back through one of the
 * onTaskComplete overloads, which toast the outcome. swich is saved with the instance state and
 * also picks which task onRetainNonConfigurationInstance hands over, so a running task can outlive
 * a configuration change; the managers must exist in onCreate before they look for a retained
 * task.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Each listener interface adds one onTaskComplete overload, and the managers built in onCreate
 * with this as the listener call back into them.
 */
public class GedcomActivity extends Activity implements
		View.OnClickListener,
		OnTaskGedImpCompleteListener,
		OnTaskZipImpCompleteListener,
		OnTaskGedExpCompleteListener,
		OnTaskZipExpCompleteListener,
		OnTaskLoadHttpCompleteListener {

    SharedPreferences prefs;
    /**
     * Spinner index restored from preferences; when nothing was saved it is 0, which selects the
     * first charset in the list.
     */
    public static int p;

    private Context context;
    private Resources resources;

    /**
     * Shared by the two cloud buttons in onClick; a new Intent is made before each use.
     */
    private static Intent intent;

    private ImageButton buttonGoogle;
    private ImageButton buttonDropbox;
    private ImageButton buttonHttps;
    private ImageButton buttonEmail;

    private Button gedcomImport;
    private Button zipImport;
    private Button gedcomExport;
    private Button zipExport;

    private AsyncTaskGedImpManager mAsyncTaskGedImpManager;
    private AsyncTaskZipImpManager mAsyncTaskZipImpManager;
    private AsyncTaskGedExpManager mAsyncTaskGedExpManager;
    private AsyncTaskZipExpManager mAsyncTaskZipExpManager;
    private AsyncTaskLoadHttpManager mAsyncTaskLoadHttpManager;

    /**
     * The same array backs the spinner adapter, so the listener can turn a spinner position
     * straight into a charset name.
     */
    private static String[] list_charset;

    LinearLayout menu_left;
    TextView reveal_title;

    // 1,2,3,4,5,6 - Fake switch for multiple tasks control
    int swich = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gedcom);

        // List all controls

        context = this;

        resources = getResources();

        menu_left = (LinearLayout) findViewById(R.id.menu_left);
        ImageButton reveal_left = (ImageButton) findViewById(R.id.reveal_left);
        reveal_left.setOnClickListener(new View.OnClickListener() {
            // Each tap flips the left menu between visible and invisible. The menu starts in
            // whatever state the layout gives it.
            public void onClick(View v) {
                //начальная настройка или окончание сокрытия
                if (menu_left.getVisibility() == View.VISIBLE) {
                    menu_left.setVisibility(View.INVISIBLE);
                } else {
                    menu_left.setVisibility(View.VISIBLE);
                }
            }
        });

        buttonGoogle = (ImageButton) findViewById(R.id.button_google);
        buttonDropbox = (ImageButton) findViewById(R.id.button_dropbox);
        buttonHttps = (ImageButton) findViewById(R.id.button_https);
        buttonEmail = (ImageButton) findViewById(R.id.button_email);
        
        buttonGoogle.setOnClickListener(this);
        buttonDropbox.setOnClickListener(this);
        buttonHttps.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);

        reveal_title = (TextView) findViewById(R.id.reveal_title);
        reveal_title.setText(getResources().getString(R.string.pref_backup_title));

        // Gедком charset

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The pref holds a spinner position, not a charset name, so it only stays correct while
        // the order of R.array.listcharset stays the same.
        p = prefs.getInt(GeneralConst.PREF_GEDCOMCHARSET, 0);

        list_charset = getResources().getStringArray(R.array.listcharset);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_charset);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner charset = (Spinner) findViewById(R.id.button_charset);

        charset.setAdapter(adapter);

        charset.setPrompt(getString(R.string.pref_gedcom_title));

        // The selection is set before the listener is attached. The spinner still reports its
        // first selection once it is laid out, and that call is what fills
        // GeneralValues.nameCharSet each time the screen opens, along with a toast of the name.
        charset.setSelection(p);

        charset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Publishes the chosen name for the GEDCOM tasks to read and stores the position.
                // apply() writes the preference in the background, so a crash right after may lose
                // the choice.
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    toast(list_charset[position]);
                    GeneralValues.nameCharSet = list_charset[position];
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(GeneralConst.PREF_GEDCOMCHARSET, position);
                    editor.apply();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        );

        // Ged import

        gedcomImport = (Button) findViewById(R.id.button_gedcom_import);

        gedcomImport.setText(R.string.pref_gedcom_import);

        gedcomImport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only .ged files are offered. Request code 123 is matched in onActivityResult,
                // which starts the GEDCOM import, and "temp" passes a default file name to the
                // browser.
                String[] mask = {"ged"};
                Intent i = new Intent();
                i.putExtra("type", FileBrowser.TypeOpen); // {file - 1, path - 2}
                i.putExtra("mask", mask);
                i.putExtra("path", GeneralValues.dlgPath);
                i.putExtra("temp", "trees.ged");
                i.setClass(GedcomActivity.this, FileBrowser.class);
                startActivityForResult(i, 123);
            }
        });

        // Ged export

        gedcomExport = (Button) findViewById(R.id.button_gedcom_export);

        gedcomExport.setText(R.string.pref_gedcom_export);

        gedcomExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] mask = {"ged"};
                Intent i = new Intent();
                // TypeSave lets the user pick a target for writing. Code 124 leads to the GEDCOM
                // export.
                i.putExtra("type", FileBrowser.TypeSave); // {file - 1, path - 2}
                i.putExtra("mask", mask);
                i.putExtra("path", GeneralValues.dlgPath);
                i.putExtra("temp", "trees.ged");
                i.setClass(GedcomActivity.this, FileBrowser.class);
                startActivityForResult(i, 124);
            }
        });

        // Zip import

        zipImport = (Button) findViewById(R.id.button_zip_import);

        zipImport.setText(R.string.pref_zip_import);

        zipImport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] mask = {"zip"};
                Intent i = new Intent();
                // Same flow as the GEDCOM import but with a zip mask; code 125 starts the ZIP
                // import.
                i.putExtra("type", FileBrowser.TypeOpen); // {file - 1, path - 2}
                i.putExtra("mask", mask);
                i.putExtra("path", GeneralValues.dlgPath);
                i.putExtra("temp", "trees.zip");
                i.setClass(GedcomActivity.this, FileBrowser.class);
                startActivityForResult(i, 125);
            }
        });

        // Zip export

        zipExport = (Button) findViewById(R.id.button_zip_export);

        zipExport.setText(R.string.pref_zip_export);

        zipExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] mask = {"zip"};
                Intent i = new Intent();
                // Save dialog for a ZIP target; code 126 starts the ZIP export.
                i.putExtra("type", FileBrowser.TypeSave); // {file - 1, path - 2}
                i.putExtra("mask", mask);
                i.putExtra("path", GeneralValues.dlgPath);
                i.putExtra("temp", "trees.zip");
                i.setClass(GedcomActivity.this, FileBrowser.class);
                startActivityForResult(i, 126);
            }
        });

        // Generate AsyncTask

        // AsyncTask Ged Import
        mAsyncTaskGedImpManager = new AsyncTaskGedImpManager(this, this);
        // Every manager is offered the same retained object. onRetainNonConfigurationInstance
        // hands over at most one task, the one picked by swich.
        mAsyncTaskGedImpManager.handleRetainedTask(getLastNonConfigurationInstance());

        // AsyncTask Zip Import
        mAsyncTaskZipImpManager = new AsyncTaskZipImpManager(this, this);
        mAsyncTaskZipImpManager.handleRetainedTask(getLastNonConfigurationInstance());

        // AsyncTask Ged Export
        mAsyncTaskGedExpManager = new AsyncTaskGedExpManager(this, this);
        mAsyncTaskGedExpManager.handleRetainedTask(getLastNonConfigurationInstance());

        // AsyncTask Zip Export
        mAsyncTaskZipExpManager = new AsyncTaskZipExpManager(this, this);
        mAsyncTaskZipExpManager.handleRetainedTask(getLastNonConfigurationInstance());

        // AsyncTask Http Loader
        mAsyncTaskLoadHttpManager = new AsyncTaskLoadHttpManager(this, this);
        mAsyncTaskLoadHttpManager.handleRetainedTask(getLastNonConfigurationInstance());


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Bundle.getInt gives 0 if the key is absent, which means no job is recorded.
        swich = savedInstanceState.getInt("swich");

    }

    @Override
    protected void onSaveInstanceState(Bundle savedOut) {

        // Written before the super call so the job kind is in the bundle whatever the superclass
        // saves.
        savedOut.putInt("swich", swich);

        super.onSaveInstanceState(savedOut);

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Codes are set in onActivityResult and DownloadFileHttp: 1 HTTP load, 2 ZIP import, 3
        // GEDCOM import, 4 ZIP export, 5 GEDCOM export. 0 means no job, and 6 (email) has no task,
        // so both lead to null.
        switch (swich) {
            case 0: return null;
            case 1:
                return mAsyncTaskLoadHttpManager.retainTask();
            case 2:
                return mAsyncTaskZipImpManager.retainTask();
            case 3:
                return mAsyncTaskGedImpManager.retainTask();
            case 4:
                return mAsyncTaskZipExpManager.retainTask();
            case 5:
                return mAsyncTaskGedExpManager.retainTask();

        }
        return null;
    }


    @Override
    public void onTaskComplete(TaskGedImp task) {
        // A cancelled task gets a long toast and nothing else; the screen stays open.
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean sTest = null;
            try {
                // If get throws, sTest stays null, and the check below treats that the same as a
                // false result.
                sTest = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Boolean.TRUE.equals(sTest)) {
                toast(getString(R.string.msg_error_loading_file));
                return;
            }

            // GEDCOM import clears both runFamilys and isDB, while the ZIP import below clears
            // only runFamilys.
            GeneralValues.runFamilys = false;
            GeneralValues.isDB = false;

            toast(getString(R.string.task_completed));

            // The screen closes only on success; after a failure or a cancel it stays open for
            // another try.
            finish();
        }
    }

    @Override
    public void onTaskComplete(TaskZipImp task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean sTest = null;
            try {
                sTest = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Boolean.TRUE.equals(sTest)) {
                toast(getString(R.string.msg_error_loading_file));
                return;
            }

            GeneralValues.runFamilys = false;

            toast(getString(R.string.task_completed));

            finish();
        }
    }

    @Override
    public void onTaskComplete(TaskGedExp task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean sTest = null;
            try {
                sTest = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Export failures use the save error message, while the imports and the HTTP load use
            // the loading one.
            if (!Boolean.TRUE.equals(sTest)) {
                toast(getString(R.string.msg_unable_save_file));
                return;
            }

            toast(getString(R.string.task_completed));

            finish();
        }
    }

    @Override
    public void onTaskComplete(TaskZipExp task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean sTest = null;
            try {
                sTest = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Boolean.TRUE.equals(sTest)) {
                toast(getString(R.string.msg_unable_save_file));
                return;
            }

            toast(getString(R.string.task_completed));

            finish();
        }
    }

    @Override
    public void onTaskComplete(TaskLoadHttp task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean sTest = null;
            try {
                sTest = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Boolean.TRUE.equals(sTest)) {
                toast(getString(R.string.msg_error_loading_file));
                return;
            }

            // Unlike the imports and exports, a finished HTTP load leaves the screen open.
            toast(getString(R.string.task_completed));
        }
    }

    /**
     * Results other than RESULT_OK, such as a back press in the browser, are ignored. On OK the
     * chosen path is read from the "file" extra. For example, code 124 sets swich to 5 and starts
     * TaskGedExp on that path.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getExtras().getString("file");
            switch (requestCode) {
                // Ged import
                case 123:
                    // swich is set before the task starts, so a rotation while it runs retains the
                    // right manager's task.
                    swich = 3;
                    mAsyncTaskGedImpManager.setupTask(
                            new TaskGedImp(getResources(), getBaseContext(), path)
                    );
                    break;
                // Ged expoet
                case 124:
                    swich = 5;
                    mAsyncTaskGedExpManager.setupTask(
                            new TaskGedExp(getResources(), getBaseContext(), path)
                    );
                    break;
                // Zip import
                case 125:
                    swich = 2;
                    mAsyncTaskZipImpManager.setupTask(
                            new TaskZipImp(getResources(), path)
                    );
                    break;
                // Zip expoet
                case 126:
                    swich = 4;
                    mAsyncTaskZipExpManager.setupTask(
                            new TaskZipExp(getResources(), path)
                    );
                    break;
                // Email upload
                case 114:
                    // Email is handed to another app, so no manager is involved and no task is
                    // retained for this code.
                    swich = 6;
                    sendEmail(path);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatch is by view id. The two cloud buttons open their own screens, while HTTP and
        // email stay in this activity.
        switch (v.getId()) {
            case R.id.button_dropbox:
                intent = new Intent();
                intent.setClass(this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.button_email:
                UploadFileEMail();
                break;
            case R.id.button_google:
                intent = new Intent();
                intent.setClass(this, GoogleDriveActivity.class);
                startActivity(intent);
                break;
            case R.id.button_https:
                DownloadFileHttp();
                break;
        }

    }

    public void DownloadFileHttp(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, -3);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Download");
        builder.setMessage("Enter the address of the url file");

        // The field is prefilled with a sample URL. Its text is read only when the positive button
        // is pressed.
        final EditText input = new EditText(context);
        input.setHint("http://www.familytree.ru/king.ged");
        input.setText("http://www.familytree.ru/king.ged");

        builder.setView(input);

        builder.setPositiveButton(getString(R.string.cloud_download),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Marks the HTTP job for retention before the task starts. The dialog
                        // itself is not kept across a configuration change.
                        swich = 1;
                        String url = input.getEditableText().toString();
                        mAsyncTaskLoadHttpManager.setupTask(
                                new TaskLoadHttp(getResources(), url)
                        );
                    }
                }
        );

        builder.setNegativeButton(getString(R.string.menu_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel just closes the dialog and leaves swich as it was.
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    public void UploadFileEMail(){

        String[] mask = {""};
        Intent i = new Intent();
        // The picked file comes back under request code 114, and onActivityResult passes its path
        // to sendEmail.
        i.putExtra("type", FileBrowser.TypeOpen); // {file - 1, path - 2}
        i.putExtra("mask", mask); // mask - массив расширений, или имен папок
        i.putExtra("path", GeneralValues.dlgPath);
        i.putExtra("temp", "trees.ged");
        i.setClass(context, FileBrowser.class);
        startActivityForResult(i, 114);

    }

    public void sendEmail(String path){

        // The toast shows the path before the send intent is built, so the user sees which file
        // was picked even if the send fails.
        toast(resources.getString(R.string.task_runing) + " :\n " + path);

        try {
            Intent iMail = new Intent(Intent.ACTION_SEND);
            iMail.setType("plain/text");
            iMail.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
            iMail.putExtra(Intent.EXTRA_SUBJECT, "TreesFamilies");
            iMail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            iMail.putExtra(Intent.EXTRA_TEXT, "");

            // The chooser lets the user pick a sending app. Any Throwable from building or
            // starting the intent becomes a long toast that holds its text.
            startActivity(Intent.createChooser(iMail, "Sending email..."));
        } catch (Throwable t) {
            Toast.makeText(GedcomActivity.this,
                    "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void toast(String msg){
        // Uses the application context and a short duration, and is shared by every status message
        // here except the cancel and email-failure toasts.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

}
