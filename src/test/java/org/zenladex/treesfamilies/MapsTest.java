/*
 * Tests of the family map: GlobAllActivity's markers and parent lines, and MapViewActivity's
 * coordinate picker, all on the standard tree. setUp makes AsyncTasks run on the calling thread,
 * so after a main-looper idle the task has placed its markers and lines on the map. glob() opens
 * the world map and returns the map object whose markers and lines the tests read back, and sql()
 * changes stored places between runs.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Rebuilds the standard tree, so places changed by one test do not reach another.
        TestFamilies.createStandard(context);
        // Zero for both selects the view of all persons at their birth places.
        GeneralValues.view_person = 0;
        GeneralValues.view_glob = 0;
        // Another screen may have left runDone set; the map must still be drawn.
        GeneralValues.runDone = true;
        // Runs each AsyncTask's work inline instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the world map as the glob buttons do and returns its map once the task is done. */
    private GoogleMap glob() {
        // Set as the glob buttons set it before starting the screen.
        GeneralValues.runTask = true;
        GlobAllActivity activity = Robolectric.buildActivity(GlobAllActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The MapView is the first child of the content view.
        MapView view = (MapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GoogleMap[] map = new GoogleMap[1];
        // The callback runs through the main looper, so the idle below must happen before map[0]
        // is read; the array lets the lambda store the value.
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static void assertAt(double lat, double lng, LatLng point) {
        // Delta 0 demands the exact stored numbers, so -0.12 must come back as -0.12.
        assertEquals(lat, point.latitude, 0);
        assertEquals(lng, point.longitude, 0);
    }

    private void sql(String sql, Object... args) {
        // Opens the standard database for writing, once for each statement.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("FamilyTree.s3db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    @Test
    public void allPersonsAtBirthPlacesWithParentLinesSameOnSecondRun() {
        // The second run must give the same four markers and three lines, not twice as many.
        for (int run = 0; run < 2; run++) {
            GoogleMap map = glob();
            List<Marker> markers = map.getMarkers();
            // Peter has no birth place, so he gets no marker.
            assertEquals(4, markers.size());
            assertEquals("John Smith", markers.get(0).getTitle());
            // The snippet holds the birth date alone, or birth and death joined by "-" as for Tom.
            assertEquals("(12.03.1940)", markers.get(0).getSnippet());
            assertAt(51.5, -0.12, markers.get(0).getPosition());
            assertEquals("Mary Jones", markers.get(1).getTitle());
            assertAt(48.85, 2.35, markers.get(1).getPosition());
            assertEquals("Anna Smith", markers.get(2).getTitle());
            assertAt(40.71, -74.0, markers.get(2).getPosition());
            assertEquals("Tom Jones", markers.get(3).getTitle());
            assertEquals("(01.01.1915-02.02.1990)", markers.get(3).getSnippet());
            assertAt(52.52, 13.4, markers.get(3).getPosition());

            // Mary to her father Tom; Anna to John and to Mary. Peter has no place: no line.
            List<Polyline> lines = map.getPolylines();
            assertEquals(3, lines.size());
            // Cyan lines lead to a father and magenta lines to a mother; each line's first point
            // is the child and its second point is the parent.
            assertEquals(Color.CYAN, lines.get(0).getColor());
            assertAt(48.85, 2.35, lines.get(0).getPoints().get(0));
            assertAt(52.52, 13.4, lines.get(0).getPoints().get(1));
            assertEquals(Color.CYAN, lines.get(1).getColor());
            assertAt(40.71, -74.0, lines.get(1).getPoints().get(0));
            assertAt(51.5, -0.12, lines.get(1).getPoints().get(1));
            assertEquals(Color.MAGENTA, lines.get(2).getColor());
            assertAt(48.85, 2.35, lines.get(2).getPoints().get(1));
        }
    }

    @Test
    public void onePersonAndDescendantsAtTheChosenPlace() {
        // Places of life: Mary, her child Anna, her father Tom (not a descendant).
        sql("UPDATE Person SET field_Mapsl = ? WHERE field_Id = ?", "[1.5|2.5]", TestFamilies.MARY);
        sql("UPDATE Person SET field_Mapsl = ? WHERE field_Id = ?", "[3.5|4.5]", TestFamilies.ANNA);
        sql("UPDATE Person SET field_Mapsl = ? WHERE field_Id = ?", "[5.5|6.5]", TestFamilies.TOM);
        // view_glob 1 with view_person 3 shows the chosen person and their descendants at their
        // places of life, field_Mapsl.
        GeneralValues.view_glob = 1;
        GeneralValues.view_person = 3;
        GeneralValues.person = new DBPerson(TestFamilies.MARY, 2, "Mary Jones", 2, "05.07.1945", "", "", "", "", "",
                "[48.85|2.35]", "", "[1.5|2.5]", "", "", "", "", "", "", "", "", "", "", "", "", "");
        GoogleMap map = glob();
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        assertEquals(List.of("Mary Jones", "Anna Smith"), titles);
        // Anna appears at her place of life, [3.5|4.5], not at her birth place.
        assertAt(3.5, 4.5, map.getMarkers().get(1).getPosition());
        // The single line is Anna's to her mother, Mary; Tom is not a descendant and gets no
        // marker.
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.MAGENTA, map.getPolylines().get(0).getColor());
    }

    @Test
    public void pickedPlaceReturnsInStoredFormAndIsReadBackExactly() {
        // caseplace is passed through to the result unchanged, and locationmap fills the two
        // fields.
        Intent intent = new Intent().putExtra("caseplace", 4).putExtra("locationmap", "[51.5|-0.12]");
        MapViewActivity picker = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        EditText lat = picker.findViewById(R.id.map_lat);
        EditText lng = picker.findViewById(R.id.map_lng);
        assertEquals("51.5", lat.getText().toString());
        assertEquals("-0.12", lng.getText().toString());

        // A latitude of 95 is outside the range -90 to 90, so OK leaves the picker open.
        lat.setText("95");
        picker.findViewById(R.id.map_ok).performClick();
        assertFalse(picker.isFinishing());

        lat.setText("-33.8688");
        lng.setText("151.2093");
        picker.findViewById(R.id.map_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(4, result.getIntExtra("caseplace", 0));
        String place = result.getStringExtra("locationmap");
        // The result uses the same [lat|lng] form that Person stores.
        assertEquals("[-33.8688|151.2093]", place);

        sql("UPDATE Person SET field_Mapsb = ? WHERE field_Id = ?", place, TestFamilies.PETER);
        GoogleMap map = glob();
        // Peter follows John, Mary and Anna, so he becomes the fourth marker.
        Marker peter = map.getMarkers().get(3);
        assertEquals("Peter Smith", peter.getTitle());
        assertAt(-33.8688, 151.2093, peter.getPosition());
    }
}
