/*
 * Dropbox backup screen, started by the GEDCOM screen's Dropbox button. Without a kept token it
 * starts the Dropbox SDK's sign-in; the token it brings back is kept in the preferences. With a
 * token the Dropbox client is set up, and the Upload button lets the user pick a file with
 * FileBrowser and sends it to the Dropbox root with UploadFileTask.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;

public class UserActivity extends Activity {

    static final String PREF_DROPBOX_TOKEN = "prefdropboxtoken";
    static final int PICKFILE_REQUEST_CODE = 127;

    private SharedPreferences prefs;
    private Button loginButton;
    private Button uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Auth.startOAuth2Authentication(UserActivity.this, getString(R.string.dropbox_app_key));
            }
        });
        uploadButton = (Button) findViewById(R.id.upload_button);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });

        if (getToken() == null) {
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String token = getToken();
        if (token != null) {
            DropboxClientFactory.init(token);
        }
        loginButton.setVisibility(token == null ? View.VISIBLE : View.GONE);
        uploadButton.setVisibility(token == null ? View.GONE : View.VISIBLE);
    }

    /** The kept token or, after a sign-in, the one the SDK brought back (then kept). */
    private String getToken() {
        String token = prefs.getString(PREF_DROPBOX_TOKEN, null);
        if (token == null) {
            token = Auth.getOAuth2Token();
            if (token != null) {
                prefs.edit().putString(PREF_DROPBOX_TOKEN, token).apply();
            }
        }
        return token;
    }

    private void pickFile() {
        String[] mask = {""};
        Intent i = new Intent();
        i.putExtra("type", FileBrowser.TypeOpen); // {file - 1, path - 2}
        i.putExtra("mask", mask);
        i.putExtra("path", GeneralValues.dlgPath);
        i.putExtra("temp", "");
        i.setClass(this, FileBrowser.class);
        startActivityForResult(i, PICKFILE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            uploadFile(Uri.fromFile(new File(data.getStringExtra("file"))).toString());
        }
    }

    private void uploadFile(String fileUri) {
        toast(getString(R.string.task_runing));
        new UploadFileTask(this, DropboxClientFactory.getClient(), new UploadFileTask.Callback() {
            @Override
            public void onUploadComplete(FileMetadata result) {
                toast(getString(R.string.dropbox_uploaded) + result.getPathDisplay());
            }

            @Override
            public void onError(Exception e) {
                toast(getString(R.string.dropbox_upload_failed) + (e == null ? fileUri : e.toString()));
            }
        }).execute(fileUri, "");
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
