package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's record screens, worked through their views on the standard test tree. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestFamilies.createStandard(context);
        TestFamilies.paths(tmp.getRoot());
    }

    private static <T extends Activity> T open(Class<T> type, int personId) {
        return Robolectric.buildActivity(type, new Intent().putExtra("id", personId)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dnaValuesAreSavedAndShownAgain() {
        DNAActivity dna = open(DNAActivity.class, TestFamilies.JOHN);
        type(dna, R.id.field_x0, "R1b");
        type(dna, R.id.field_x1, "12.5");
        type(dna, R.id.field_y22, "3");
        type(dna, R.id.field_note, "Y-DNA test");
        dna.findViewById(R.id.navigation_save).performClick();
        assertTrue(dna.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dna).getResultCode());

        dna = open(DNAActivity.class, TestFamilies.JOHN);
        assertEquals("R1b", text(dna, R.id.field_x0));
        assertEquals("12.5", text(dna, R.id.field_x1));
        assertEquals("3.0", text(dna, R.id.field_y22));
        assertEquals("", text(dna, R.id.field_x2));
        assertEquals("Y-DNA test", text(dna, R.id.field_note));

        // a second save updates the same row
        type(dna, R.id.field_x1, "13");
        dna.findViewById(R.id.navigation_save).performClick();
        assertEquals("13.0", text(open(DNAActivity.class, TestFamilies.JOHN), R.id.field_x1));
        assertEquals("", text(open(DNAActivity.class, TestFamilies.MARY), R.id.field_x1));
    }

    @Test
    public void phenotypeValuesAreSavedAndShownAgain() {
        PhenotypeActivity phenotype = open(PhenotypeActivity.class, TestFamilies.MARY);
        type(phenotype, R.id.field_p0, "brown");
        type(phenotype, R.id.field_p9, "tall");
        type(phenotype, R.id.field_note, "from photos");
        phenotype.findViewById(R.id.navigation_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(phenotype).getResultCode());

        phenotype = open(PhenotypeActivity.class, TestFamilies.MARY);
        assertEquals("brown", text(phenotype, R.id.field_p0));
        assertEquals("tall", text(phenotype, R.id.field_p9));
        assertEquals("from photos", text(phenotype, R.id.field_note));
        type(phenotype, R.id.field_p0, "green");
        phenotype.findViewById(R.id.navigation_save).performClick();
        assertEquals("green", text(open(PhenotypeActivity.class, TestFamilies.MARY), R.id.field_p0));
    }

    @Test
    public void twitterPostsTheAppLinkOrOpensTheStorePageAndCloses() {
        MyTwitter twitter = Robolectric.buildActivity(MyTwitter.class).setup().get();
        Intent next = shadowOf(twitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.twitter.android", next.getDataString());
        assertTrue(twitter.isFinishing());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MyTwitter.TWITTER);
        PackageInfo app = new PackageInfo();
        app.packageName = MyTwitter.TWITTER;
        shadowOf(context.getPackageManager()).installPackage(app);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = MyTwitter.TWITTER;
            activityInfo.name = "Main";
        }});
        twitter = Robolectric.buildActivity(MyTwitter.class).setup().get();
        next = shadowOf(twitter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals(MyTwitter.TWITTER, next.getPackage());
        assertTrue(next.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.app_market)));
    }
}
