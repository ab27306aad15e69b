/*
 * Edits one phenotype record for the person whose id arrives in the "id" intent extra. onCreate
 * asks DatabaseHelper.getPhenotype for that person's stored record and, if there is one, fills the
 * ten text fields and the note from it. The bottom navigation's save item calls SaveInformation,
 * which inserts a new row when no record was found or updates the found row by its _field_Id, then
 * returns RESULT_OK and closes. The static phenotype reference set in onCreate is what chooses
 * insert or update, so onCreate must run before any save. A banner ad is appended to the layout,
 * and its pause, resume and destroy follow the activity's lifecycle.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class PhenotypeActivity extends AppCompatActivity {

    /**
     * Person id read from the "id" extra; it is static, so every instance of this activity shares
     * it and each onCreate overwrites it.
     */
    private static int selectPersonId;
    private static int selectId;
    private DatabaseHelper dbHelper;
    /**
     * Record loaded in onCreate; null means no row exists for the person, which makes
     * SaveInformation insert instead of update.
     */
    private static DBPhenotype phenotype;
    private AdView adView;

    private EditText field_P0;
    private EditText field_P1;
    private EditText field_P2;
    private EditText field_P3;
    private EditText field_P4;
    private EditText field_P5;
    private EditText field_P6;
    private EditText field_P7;
    private EditText field_P8;
    private EditText field_P9;
    private EditText field_note;

    TextView reveal_title;

    /**
     * Only navigation_save is handled; any other item returns false, so the navigation view does
     * not show it as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Log.v("===", "=== item = "+item.toString());
            switch (item.getItemId()) {
                case R.id.navigation_save:
                    PhenotypeActivity.this.SaveInformation();
                    return true;
            }
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phenotype);
        setTitle(getResources().getString(R.string.menu_phenotype));

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        reveal_title = (TextView) findViewById(R.id.reveal_title);
        reveal_title.setText(R.string.menu_phenotype);

        field_P0 = (EditText) findViewById(R.id.field_p0);
        field_P1 = (EditText) findViewById(R.id.field_p1);
        field_P2 = (EditText) findViewById(R.id.field_p2);
        field_P3 = (EditText) findViewById(R.id.field_p3);
        field_P4 = (EditText) findViewById(R.id.field_p4);
        field_P5 = (EditText) findViewById(R.id.field_p5);
        field_P6 = (EditText) findViewById(R.id.field_p6);
        field_P7 = (EditText) findViewById(R.id.field_p7);
        field_P8 = (EditText) findViewById(R.id.field_p8);
        field_P9 = (EditText) findViewById(R.id.field_p9);
        field_note = (EditText) findViewById(R.id.field_note);

        Bundle extras = getIntent().getExtras();
        // The caller must put the "id" int into the intent; getExtras() is dereferenced without a
        // check, and getInt yields 0 when the key is absent.
        selectPersonId = extras.getInt("id");
        Log.v("===", "==== selectPersonId == "+selectPersonId);

        dbHelper = new DatabaseHelper(this);
        phenotype = dbHelper.getPhenotype(selectPersonId);
        // When no record exists, the fields keep whatever text the layout gives them, and that
        // text is what a later save stores.
        if (phenotype != null) {
            field_P0.setText(phenotype._field_P0);
            field_P1.setText(phenotype._field_P1);
            field_P2.setText(phenotype._field_P2);
            field_P3.setText(phenotype._field_P3);
            field_P4.setText(phenotype._field_P4);
            field_P5.setText(phenotype._field_P5);
            field_P6.setText(phenotype._field_P6);
            field_P7.setText(phenotype._field_P7);
            field_P8.setText(phenotype._field_P8);
            field_P9.setText(phenotype._field_P9);

            field_note.setText(phenotype._field_Note);
        }

        // The banner is added to the end of the linearLayout container, so it sits after the form
        // views already in it.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_publisher_id));

        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.linearLayout);
        mainContainer.addView(adView);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before super.onDestroy; the null check covers the case where
        // onCreate never got as far as creating it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Pausing and resuming the ad with the activity keeps it from refreshing while the
            // screen is not in the foreground.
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

    /**
     * Reads the ten fields and the note as plain strings and passes them to the helper, with ten
     * empty strings in the positions between the tenth field and the note. For example, a person
     * with no stored record leads to insertPhenotype(personId, ...), while a record whose
     * _field_Id is 7 leads to updatePhenotype(7, personId, ...).
     */
    public void SaveInformation() {
        if (phenotype == null) {
            Log.v("===", "==== phenotype == null =");
            dbHelper.insertPhenotype(selectPersonId,
                    field_P0.getText().toString(),
                    field_P1.getText().toString(),
                    field_P2.getText().toString(),
                    field_P3.getText().toString(),
                    field_P4.getText().toString(),
                    field_P5.getText().toString(),
                    field_P6.getText().toString(),
                    field_P7.getText().toString(),
                    field_P8.getText().toString(),
                    field_P9.getText().toString(),
                    "", "", "", "", "",
                    "", "", "", "", "", field_note.getText().toString());
        } else {
            Log.v("===", "==== phenotype =!= null =");
            dbHelper.updatePhenotype(phenotype._field_Id, selectPersonId,
                    field_P0.getText().toString(),
                    field_P1.getText().toString(),
                    field_P2.getText().toString(),
                    field_P3.getText().toString(),
                    field_P4.getText().toString(),
                    field_P5.getText().toString(),
                    field_P6.getText().toString(),
                    field_P7.getText().toString(),
                    field_P8.getText().toString(),
                    field_P9.getText().toString(),
                    "", "", "", "", "",
                    "", "", "", "", "", field_note.getText().toString());
        }

        // set information on the previous screen.
        Intent intent = new Intent();
        // No data travels back in the intent; the RESULT_OK code alone tells the calling screen
        // that a save took place.
        setResult(RESULT_OK, intent);

        // The screen closes only after the database call has returned.
        this.finish();
    }

}
