/*
 * Edits a plain-text note kept in a file. The directory comes from the "path" extra and is created
 * if missing, and the file is that path joined to GeneralValues.fileRTF. onCreate loads the file's
 * lines into the editor, and onStart reapplies the font and colour settings from GeneralValues
 * each time the screen becomes visible. The bottom navigation's open item launches FileBrowser for
 * a txt or ged file, and onActivityResult appends that file's contents to the note. The save item
 * overwrites the note file and closes the screen, while a banner ad follows the activity's
 * lifecycle.
 */
package org.zenladex.treesfamilies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class RichActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Note directory taken from the "path" extra; it is static, so every instance of this activity
     * shares it.
     */
    private static String richPath;
    /**
     * Full note path: the extra string joined directly to GeneralValues.fileRTF, with no separator
     * added here.
     */
    private static String richFile;

    /**
     * Holds the EditText from R.id.note under its TextView type; setText and append work on it
     * through that type.
     */
    private TextView text;
    /**
     * Field bound to R.id.container; onStart colours it, whereas the ad goes into a different
     * layout.
     */
    private LinearLayout mainContainer;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rich);

        setTitle(getResources().getString(R.string.title_rich));

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mainContainer = (LinearLayout) findViewById(R.id.container);
        text = (EditText) findViewById(R.id.note);
        Bundle extras = getIntent().getExtras();

        richPath = extras.getString("path");
        Log.v("===", "==== richPath = "+richPath);
        File dlgDir = new File(richPath);
        // The result of mkdirs is not checked; if the directory cannot be made, loading gives an
        // empty string and saving shows the error toast.
        if(!dlgDir.exists()) dlgDir.mkdirs();

        richFile = extras.getString("path") + GeneralValues.fileRTF;
        Log.v("===", "==== richFile = "+richFile);
        // A missing or unreadable file leaves the editor empty, because LoadStringGrid returns
        // what it read before the IOException.
        String load = LoadStringGrid(richFile);
        text.setText(load);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        // This local variable shadows the field of the same name; the banner goes into
        // R.id.linearLayout, not into R.id.container.
        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.linearLayout);
        mainContainer.addView(adView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Banner Ads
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

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // set to saved font's settings

        text.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamerich));
        // Passing the current typeface keeps the font family set on the line above and adds only
        // the saved style.
        text.setTypeface(text.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylerich));
        text.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizerich));
        text.setTextColor(GeneralValues.fontcolorrich);
        text.setBackgroundColor(GeneralValues.bgcolorrich);
        // The container gets the same background as the text, so the editing area shows as one
        // colour.
        mainContainer.setBackgroundColor(GeneralValues.bgcolorrich);

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_open:
                    // The browser offers only txt and ged files and starts at
                    // GeneralValues.dlgPath; request code 102 is matched in onActivityResult.
                    String[] mask = {"txt", "ged"};
                    Intent in = new Intent();
                    in.putExtra("type", FileBrowser.TypeOpen);
                    in.putExtra("mask", mask);
                    in.putExtra("path", GeneralValues.dlgPath);
                    in.putExtra("temp", "");
                    in.setClass(RichActivity.this, FileBrowser.class);
                    startActivityForResult(in, 102);
                    return true;
                case R.id.navigation_save:
                    // SaveStringGrid returns "" whether or not the write succeeds, so the screen
                    // closes either way, after showing the error toast on failure.
                    SaveStringGrid (richFile, text.getText().toString());
                    RichActivity.this.finish();
                    return true;
            }
            return false;
        }

    };

    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        String temp, file;

        // A cancelled browser, or any result other than RESULT_OK, leaves the text unchanged.
        if (resultCode == RESULT_OK)
        {
            Bundle extras = data.getExtras();
            file = extras.getString ("file");
            switch (requestCode) {
                case 102:
                    temp = LoadStringGrid (file);
                    // The opened file is appended after the current note instead of replacing it,
                    // and an empty file adds nothing.
                    if (temp.length() > 0) text.append (temp);
                    break;
            }
        }
    }

    /**
     * Reads the file line by line with the default charset and ends every line with "\n", so a
     * file holding "a\r\nb" comes back as "a\nb\n". Any IOException, including a missing file, is
     * swallowed, and the method returns whatever was read before the error.
     */
    public String LoadStringGrid (String filePath)
    {
        String content="";
        try {
            File txtFile = new File(filePath);
            FileInputStream fIn = new FileInputStream(txtFile);
            InputStreamReader isr = new InputStreamReader(fIn);

            BufferedReader buffreader = new BufferedReader(isr);
            String readString = buffreader.readLine();
            while (readString != null) {
                content = content+readString+"\n";
                readString = buffreader.readLine();
            }
            buffreader.close();

        } catch (IOException ioe) {
        }

        return content;
    }

    /**
     * Removes any existing file and writes buf as the whole new content. Any exception shows a
     * toast naming the path, and the method returns "" on every path.
     */
    public String SaveStringGrid (String filePath, String buf)
    {
        File txtFile;
        FileWriter out;

        try {
            txtFile = new File (filePath);
            if (txtFile.exists()) txtFile.delete();
            out = new FileWriter (new File (filePath));
            out.append (buf);
            out.flush();
            out.close();
        } catch (Exception e) {
            toast(getResources().getString(R.string.msg_unable_save_file) + filePath);
            return "";
        }

        return "";
    }

    /**
     * Uses the application context and the short duration, so the message can still show while the
     * activity is finishing.
     */
    public void toast (String msg)
    {
        Toast.makeText (getApplicationContext (), msg, Toast.LENGTH_SHORT).show();
    }

}
