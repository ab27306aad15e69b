/*
 * Lets the user edit a single person's DNA record and write it back to the database. onCreate
 * reads the person id from the launching intent and loads the existing record through
 * DatabaseHelper.getDNA. It then fills 46 edit fields: X0/Y0 as plain text, X1..X22 and Y1..Y22 as
 * numbers, plus a free-text note. Pressing the save item in the bottom navigation calls
 * SaveInformation, which parses the fields and either inserts a new row or updates the loaded one,
 * depending on whether a record was found. On success it returns RESULT_OK and closes. A banner ad
 * is added under the form, and its pause, resume and destroy calls follow the activity lifecycle.
 */
package org.zenladex.treesfamilies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class DNAActivity extends AppCompatActivity {

    /**
     * Because these fields are static, every instance of the activity shares them, and each
     * onCreate overwrites them. selectPersonId is written from the intent in onCreate and later
     * passed to insertDNA/updateDNA as the owning person.
     */
    private static int selectId,     selectPersonId;

    /**
     * Holds the record loaded in onCreate, or null when the person has none. SaveInformation uses
     * it to choose between insert and update, so it must describe the same person as
     * selectPersonId.
     */
    private static DBDNA dna;

    private DatabaseHelper dbHelper;

    /**
     * X0 and Y0 are saved as raw strings. Every other X/Y pair is parsed to a double on save and
     * shown only when non-zero on load.
     */
    private EditText field_X0,field_Y0,field_X1,field_Y1,field_X2,field_Y2,field_X3,field_Y3,field_X4,field_Y4,
            field_X5,field_Y5,field_X6,field_Y6,field_X7,field_Y7,field_X8,field_Y8,field_X9,field_Y9,field_X10,field_Y10,
            field_X11,field_Y11,field_X12,field_Y12,field_X13,field_Y13,field_X14,field_Y14,field_X15,field_Y15,
            field_X16,field_Y16,field_X17,field_Y17,field_X18,field_Y18,field_X19,field_Y19,field_X20,field_Y20,
            field_X21,field_Y21,field_X22,field_Y22;

    private EditText field_note;
    private AdView adView;
    TextView reveal_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dna);
        setTitle(getResources().getString(R.string.menu_dna));

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // mOnNavigationItemSelectedListener is a field initializer, so it is already assigned when
        // onCreate runs and is not null here.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        reveal_title = (TextView)findViewById(R.id.reveal_title);
        reveal_title.setText(R.string.menu_dna);

        field_X0 = findViewById(R.id.field_x0);
        field_Y0 = findViewById(R.id.field_y0);

        field_X1 = findViewById(R.id.field_x1);
        field_Y1 = findViewById(R.id.field_y1);

        field_X2 = findViewById(R.id.field_x2);
        field_Y2 = findViewById(R.id.field_y2);

        field_X3 = findViewById(R.id.field_x3);
        field_Y3 = findViewById(R.id.field_y3);

        field_X4 = findViewById(R.id.field_x4);
        field_Y4 = findViewById(R.id.field_y4);

        field_X5 = findViewById(R.id.field_x5);
        field_Y5 = findViewById(R.id.field_y5);

        field_X6 = findViewById(R.id.field_x6);
        field_Y6 = findViewById(R.id.field_y6);

        field_X7 = findViewById(R.id.field_x7);
        field_Y7 = findViewById(R.id.field_y7);

        field_X8 = findViewById(R.id.field_x8);
        field_Y8 = findViewById(R.id.field_y8);

        field_X9 = findViewById(R.id.field_x9);
        field_Y9 = findViewById(R.id.field_y9);

        field_X10 = findViewById(R.id.field_x10);
        field_Y10 = findViewById(R.id.field_y10);

        field_X11 = findViewById(R.id.field_x11);
        field_Y11 = findViewById(R.id.field_y11);

        field_X12 = findViewById(R.id.field_x12);
        field_Y12 = findViewById(R.id.field_y12);

        field_X13 = findViewById(R.id.field_x13);
        field_Y13 = findViewById(R.id.field_y13);

        field_X14 = findViewById(R.id.field_x14);
        field_Y14 = findViewById(R.id.field_y14);

        field_X15 = findViewById(R.id.field_x15);
        field_Y15 = findViewById(R.id.field_y15);

        field_X16 = findViewById(R.id.field_x16);
        field_Y16 = findViewById(R.id.field_y16);

        field_X17 = findViewById(R.id.field_x17);
        field_Y17 = findViewById(R.id.field_y17);

        field_X18 = findViewById(R.id.field_x18);
        field_Y18 = findViewById(R.id.field_y18);

        field_X19 = findViewById(R.id.field_x19);
        field_Y19 = findViewById(R.id.field_y19);

        field_X20 = findViewById(R.id.field_x20);
        field_Y20 = findViewById(R.id.field_y20);

        field_X21 = findViewById(R.id.field_x21);
        field_Y21 = findViewById(R.id.field_y21);

        field_X22 = findViewById(R.id.field_x22);
        field_Y22 = findViewById(R.id.field_y22);


        field_note = findViewById(R.id.field_note);


        // The launching intent must carry extras; Intent.getExtras returns null when none were
        // put. Bundle.getInt returns 0 when the "id" key is absent, and the code would then look
        // up and save under person 0.
        selectPersonId = getIntent().getExtras().getInt("id");
        Log.v("===","==== selectPersonId == "+selectPersonId);

        dbHelper = new DatabaseHelper(this);
        // A null result means no saved record exists yet; the fields then stay empty and a later
        // save inserts.
        dna = dbHelper.getDNA(selectPersonId);

        if (dna != null) {

            // X0/Y0 and the note go in unchanged as text, so they are shown even when empty,
            // unlike the numeric pairs below.
            field_X0.setText(dna._field_X0);
            field_Y0.setText(dna._field_Y0);
            // A stored 0.0 means "not set" and leaves the field empty
            if (dna._field_X1 != 0.0) field_X1.setText(Double.toString(dna._field_X1));
            // Example: a stored 1.5 is shown as "1.5", and a stored 12 as "12.0". A stored 0.0
            // leaves the field blank, so a value the user typed as 0 also comes back blank.
            if (dna._field_Y1 != 0.0) field_Y1.setText(Double.toString(dna._field_Y1));
            if (dna._field_X2 != 0.0) field_X2.setText(Double.toString(dna._field_X2));
            if (dna._field_Y2 != 0.0) field_Y2.setText(Double.toString(dna._field_Y2));
            if (dna._field_X3 != 0.0) field_X3.setText(Double.toString(dna._field_X3));
            if (dna._field_Y3 != 0.0) field_Y3.setText(Double.toString(dna._field_Y3));
            if (dna._field_X4 != 0.0) field_X4.setText(Double.toString(dna._field_X4));
            if (dna._field_Y4 != 0.0) field_Y4.setText(Double.toString(dna._field_Y4));
            if (dna._field_X5 != 0.0) field_X5.setText(Double.toString(dna._field_X5));
            if (dna._field_Y5 != 0.0) field_Y5.setText(Double.toString(dna._field_Y5));
            if (dna._field_X6 != 0.0) field_X6.setText(Double.toString(dna._field_X6));
            if (dna._field_Y6 != 0.0) field_Y6.setText(Double.toString(dna._field_Y6));
            if (dna._field_X7 != 0.0) field_X7.setText(Double.toString(dna._field_X7));
            if (dna._field_Y7 != 0.0) field_Y7.setText(Double.toString(dna._field_Y7));
            if (dna._field_X8 != 0.0) field_X8.setText(Double.toString(dna._field_X8));
            if (dna._field_Y8 != 0.0) field_Y8.setText(Double.toString(dna._field_Y8));
            if (dna._field_X9 != 0.0) field_X9.setText(Double.toString(dna._field_X9));
            if (dna._field_Y9 != 0.0) field_Y9.setText(Double.toString(dna._field_Y9));
            if (dna._field_X10 != 0.0) field_X10.setText(Double.toString(dna._field_X10));
            if (dna._field_Y10 != 0.0) field_Y10.setText(Double.toString(dna._field_Y10));
            if (dna._field_X11 != 0.0) field_X11.setText(Double.toString(dna._field_X11));
            if (dna._field_Y11 != 0.0) field_Y11.setText(Double.toString(dna._field_Y11));
            if (dna._field_X12 != 0.0) field_X12.setText(Double.toString(dna._field_X12));
            if (dna._field_Y12 != 0.0) field_Y12.setText(Double.toString(dna._field_Y12));
            if (dna._field_X13 != 0.0) field_X13.setText(Double.toString(dna._field_X13));
            if (dna._field_Y13 != 0.0) field_Y13.setText(Double.toString(dna._field_Y13));
            if (dna._field_X14 != 0.0) field_X14.setText(Double.toString(dna._field_X14));
            if (dna._field_Y14 != 0.0) field_Y14.setText(Double.toString(dna._field_Y14));
            if (dna._field_X15 != 0.0) field_X15.setText(Double.toString(dna._field_X15));
            if (dna._field_Y15 != 0.0) field_Y15.setText(Double.toString(dna._field_Y15));
            if (dna._field_X16 != 0.0) field_X16.setText(Double.toString(dna._field_X16));
            if (dna._field_Y16 != 0.0) field_Y16.setText(Double.toString(dna._field_Y16));
            if (dna._field_X17 != 0.0) field_X17.setText(Double.toString(dna._field_X17));
            if (dna._field_Y17 != 0.0) field_Y17.setText(Double.toString(dna._field_Y17));
            if (dna._field_X18 != 0.0) field_X18.setText(Double.toString(dna._field_X18));
            if (dna._field_Y18 != 0.0) field_Y18.setText(Double.toString(dna._field_Y18));
            if (dna._field_X19 != 0.0) field_X19.setText(Double.toString(dna._field_X19));
            if (dna._field_Y19 != 0.0) field_Y19.setText(Double.toString(dna._field_Y19));
            if (dna._field_X20 != 0.0) field_X20.setText(Double.toString(dna._field_X20));
            if (dna._field_Y20 != 0.0) field_Y20.setText(Double.toString(dna._field_Y20));
            if (dna._field_X21 != 0.0) field_X21.setText(Double.toString(dna._field_X21));
            if (dna._field_Y21 != 0.0) field_Y21.setText(Double.toString(dna._field_Y21));
            if (dna._field_X22 != 0.0) field_X22.setText(Double.toString(dna._field_X22));
            if (dna._field_Y22 != 0.0) field_Y22.setText(Double.toString(dna._field_Y22));

            // The form is filled only when a record exists; otherwise every field keeps the
            // layout's default text.
            field_note.setText(dna._field_Note);
        }


        // The banner is built in code and appended with addView, so it comes after whatever
        // children linearLayout already holds in the layout. The ad unit id comes from a string
        // resource.
        adView = new AdView(DNAActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));
        LinearLayout layout = findViewById(R.id.linearLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        // The null check covers adView not being assigned, since it is only set at the very end of
        // onCreate. The ad is destroyed before super.onDestroy tears the activity down.
        if (adView != null) {adView.destroy();}
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // The banner is paused before the activity's own onPause. onResume below resumes it in the
        // same order.
        if (adView != null) {adView.pause();}
        super.onPause();
    }
    @Override
    protected void onResume() {
        if (adView != null) {adView.resume();}
        super.onResume();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Only navigation_save is handled. Returning false for any other item tells
            // BottomNavigationView not to mark it as selected.
            switch (item.getItemId()) {
                case R.id.navigation_save:
                    SaveInformation();
                    return true;
            }
            return false;
        }
    };

    /**
     * Writes the form to the database in three steps: turn blank numeric fields into "0.0", parse
     * every field, then insert or update. The parses are arguments to the database call, so all 44
     * run before it. If any one fails, nothing is written.
     */
    public void SaveInformation( ) {

        // Empty numeric fields are stored as 0.0
        if (field_X1.getText().toString().isEmpty()) field_X1.setText("0.0");
        // The blanks are replaced in the visible fields themselves, because Double.parseDouble("")
        // throws. Example: X1 left empty becomes "0.0", is stored as 0.0, and onCreate shows it
        // blank next time. These replacements stay on screen even if a later parse fails.
        if (field_Y1.getText().toString().isEmpty()) field_Y1.setText("0.0");

        if (field_X2.getText().toString().isEmpty()) field_X2.setText("0.0");
        if (field_Y2.getText().toString().isEmpty()) field_Y2.setText("0.0");

        if (field_X3.getText().toString().isEmpty()) field_X3.setText("0.0");
        if (field_Y3.getText().toString().isEmpty()) field_Y3.setText("0.0");

        if (field_X4.getText().toString().isEmpty()) field_X4.setText("0.0");
        if (field_Y4.getText().toString().isEmpty()) field_Y4.setText("0.0");

        if (field_X5.getText().toString().isEmpty()) field_X5.setText("0.0");
        if (field_Y5.getText().toString().isEmpty()) field_Y5.setText("0.0");
        if (field_X6.getText().toString().isEmpty()) field_X6.setText("0.0");
        if (field_Y6.getText().toString().isEmpty()) field_Y6.setText("0.0");

        if (field_X7.getText().toString().isEmpty()) field_X7.setText("0.0");
        if (field_Y7.getText().toString().isEmpty()) field_Y7.setText("0.0");

        if (field_X8.getText().toString().isEmpty()) field_X8.setText("0.0");
        if (field_Y8.getText().toString().isEmpty()) field_Y8.setText("0.0");

        if (field_X9.getText().toString().isEmpty()) field_X9.setText("0.0");
        if (field_Y9.getText().toString().isEmpty()) field_Y9.setText("0.0");

        if (field_X10.getText().toString().isEmpty()) field_X10.setText("0.0");
        if (field_Y10.getText().toString().isEmpty()) field_Y10.setText("0.0");
        if (field_X11.getText().toString().isEmpty()) field_X11.setText("0.0");
        if (field_Y11.getText().toString().isEmpty()) field_Y11.setText("0.0");

        if (field_X12.getText().toString().isEmpty()) field_X12.setText("0.0");
        if (field_Y12.getText().toString().isEmpty()) field_Y12.setText("0.0");

        if (field_X13.getText().toString().isEmpty()) field_X13.setText("0.0");
        if (field_Y13.getText().toString().isEmpty()) field_Y13.setText("0.0");

        if (field_X14.getText().toString().isEmpty()) field_X14.setText("0.0");
        if (field_Y14.getText().toString().isEmpty()) field_Y14.setText("0.0");

        if (field_X15.getText().toString().isEmpty()) field_X15.setText("0.0");
        if (field_Y15.getText().toString().isEmpty()) field_Y15.setText("0.0");
        if (field_X16.getText().toString().isEmpty()) field_X16.setText("0.0");
        if (field_Y16.getText().toString().isEmpty()) field_Y16.setText("0.0");

        if (field_X17.getText().toString().isEmpty()) field_X17.setText("0.0");
        if (field_Y17.getText().toString().isEmpty()) field_Y17.setText("0.0");

        if (field_X18.getText().toString().isEmpty()) field_X18.setText("0.0");
        if (field_Y18.getText().toString().isEmpty()) field_Y18.setText("0.0");

        if (field_X19.getText().toString().isEmpty()) field_X19.setText("0.0");
        if (field_Y19.getText().toString().isEmpty()) field_Y19.setText("0.0");
        if (field_X20.getText().toString().isEmpty()) field_X20.setText("0.0");
        if (field_Y20.getText().toString().isEmpty()) field_Y20.setText("0.0");

        if (field_X21.getText().toString().isEmpty()) field_X21.setText("0.0");
        if (field_Y21.getText().toString().isEmpty()) field_Y21.setText("0.0");

        if (field_X22.getText().toString().isEmpty()) field_X22.setText("0.0");
        if (field_Y22.getText().toString().isEmpty()) field_Y22.setText("0.0");


        try {
        // With no loaded record a new row is inserted for selectPersonId. Otherwise the loaded
        // row's _field_Id is updated. dna is not refreshed after an insert, but the activity
        // finishes right afterwards.
        if (dna == null) {
            Log.v("===","=== SaveInformation() =1 "+field_note.getText().toString());
            dbHelper.insertDNA(
                    selectPersonId,
                    field_X0.getText().toString(),field_Y0.getText().toString(),
                    Double.parseDouble(field_X1.getText().toString()),Double.parseDouble(field_Y1.getText().toString()),
                    Double.parseDouble(field_X2.getText().toString()),Double.parseDouble(field_Y2.getText().toString()),
                    Double.parseDouble(field_X3.getText().toString()),Double.parseDouble(field_Y3.getText().toString()),
                    Double.parseDouble(field_X4.getText().toString()),Double.parseDouble(field_Y4.getText().toString()),
                    Double.parseDouble(field_X5.getText().toString()),Double.parseDouble(field_Y5.getText().toString()),
                    Double.parseDouble(field_X6.getText().toString()),Double.parseDouble(field_Y6.getText().toString()),
                    Double.parseDouble(field_X7.getText().toString()),Double.parseDouble(field_Y7.getText().toString()),
                    Double.parseDouble(field_X8.getText().toString()),Double.parseDouble(field_Y8.getText().toString()),
                    Double.parseDouble(field_X9.getText().toString()),Double.parseDouble(field_Y9.getText().toString()),
                    Double.parseDouble(field_X10.getText().toString()),Double.parseDouble(field_Y10.getText().toString()),
                    Double.parseDouble(field_X11.getText().toString()),Double.parseDouble(field_Y11.getText().toString()),
                    Double.parseDouble(field_X12.getText().toString()),Double.parseDouble(field_Y12.getText().toString()),
                    Double.parseDouble(field_X13.getText().toString()),Double.parseDouble(field_Y13.getText().toString()),
                    Double.parseDouble(field_X14.getText().toString()),Double.parseDouble(field_Y14.getText().toString()),
                    Double.parseDouble(field_X15.getText().toString()),Double.parseDouble(field_Y15.getText().toString()),
                    Double.parseDouble(field_X16.getText().toString()),Double.parseDouble(field_Y16.getText().toString()),
                    Double.parseDouble(field_X17.getText().toString()),Double.parseDouble(field_Y17.getText().toString()),
                    Double.parseDouble(field_X18.getText().toString()),Double.parseDouble(field_Y18.getText().toString()),
                    Double.parseDouble(field_X19.getText().toString()),Double.parseDouble(field_Y19.getText().toString()),
                    Double.parseDouble(field_X20.getText().toString()),Double.parseDouble(field_Y20.getText().toString()),
                    Double.parseDouble(field_X21.getText().toString()),Double.parseDouble(field_Y21.getText().toString()),
                    Double.parseDouble(field_X22.getText().toString()),Double.parseDouble(field_Y22.getText().toString()),
                    field_note.getText().toString());
        }
        else {
            Log.v("===","=== SaveInformation() =2 "+field_note.getText().toString());
            // The argument order must match the order of the parameters updateDNA expects. The
            // same holds for insertDNA, which takes the same list without the record id.
            dbHelper.updateDNA(
                    dna._field_Id,selectPersonId,
                    field_X0.getText().toString(),field_Y0.getText().toString(),
                    Double.parseDouble(field_X1.getText().toString()),Double.parseDouble(field_Y1.getText().toString()),
                    Double.parseDouble(field_X2.getText().toString()),Double.parseDouble(field_Y2.getText().toString()),
                    Double.parseDouble(field_X3.getText().toString()),Double.parseDouble(field_Y3.getText().toString()),
                    Double.parseDouble(field_X4.getText().toString()),Double.parseDouble(field_Y4.getText().toString()),
                    Double.parseDouble(field_X5.getText().toString()),Double.parseDouble(field_Y5.getText().toString()),
                    Double.parseDouble(field_X6.getText().toString()),Double.parseDouble(field_Y6.getText().toString()),
                    Double.parseDouble(field_X7.getText().toString()),Double.parseDouble(field_Y7.getText().toString()),
                    Double.parseDouble(field_X8.getText().toString()),Double.parseDouble(field_Y8.getText().toString()),
                    Double.parseDouble(field_X9.getText().toString()),Double.parseDouble(field_Y9.getText().toString()),
                    Double.parseDouble(field_X10.getText().toString()),Double.parseDouble(field_Y10.getText().toString()),
                    Double.parseDouble(field_X11.getText().toString()),Double.parseDouble(field_Y11.getText().toString()),
                    Double.parseDouble(field_X12.getText().toString()),Double.parseDouble(field_Y12.getText().toString()),
                    Double.parseDouble(field_X13.getText().toString()),Double.parseDouble(field_Y13.getText().toString()),
                    Double.parseDouble(field_X14.getText().toString()),Double.parseDouble(field_Y14.getText().toString()),
                    Double.parseDouble(field_X15.getText().toString()),Double.parseDouble(field_Y15.getText().toString()),
                    Double.parseDouble(field_X16.getText().toString()),Double.parseDouble(field_Y16.getText().toString()),
                    Double.parseDouble(field_X17.getText().toString()),Double.parseDouble(field_Y17.getText().toString()),
                    Double.parseDouble(field_X18.getText().toString()),Double.parseDouble(field_Y18.getText().toString()),
                    Double.parseDouble(field_X19.getText().toString()),Double.parseDouble(field_Y19.getText().toString()),
                    Double.parseDouble(field_X20.getText().toString()),Double.parseDouble(field_Y20.getText().toString()),
                    Double.parseDouble(field_X21.getText().toString()),Double.parseDouble(field_Y21.getText().toString()),
                    Double.parseDouble(field_X22.getText().toString()),Double.parseDouble(field_Y22.getText().toString()),
                    field_note.getText().toString());
        }
        } catch (NumberFormatException e) {
            // Reached for input parseDouble cannot read, for example "abc" or "1,5". In that case
            // neither insertDNA nor updateDNA was called.
            Log.v("===","=== SaveInformation() invalid number "+e.getMessage());
            // Returning here skips setResult and finish, so the screen stays open with the user's
            // input for correction and the caller gets no result.
            return;
        }


        // The result intent carries no data, so the caller can only learn from RESULT_OK that a
        // save succeeded.
        Intent output = new Intent();
        setResult(RESULT_OK, output);
        // Closing right after saving means the stale dna and the static ids are never reused for a
        // second save in this instance.
        finish();

    }

}
