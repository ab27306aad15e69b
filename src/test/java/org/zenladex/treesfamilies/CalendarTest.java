/*
 * Builds a small family database under Robolectric, opens CalendarActivity on the month of
 * GeneralValues.person's birth, and checks which people the name grid lists and which day cells
 * the day grid marks. setUp must run before the activity is built, because the activity reads the
 * database and the GeneralValues fields that setUp writes; tearDown puts the date format back. The
 * helpers read both grids straight from their adapters, and markedDays also checks each day's
 * weekday column and the month's length.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Captured when JUnit creates the test instance, before setUp overwrites GeneralValues.format,
     * so tearDown can restore the value other tests expect.
     */
    private final String format = GeneralValues.format;

    @Before
    public void setUp() {
        // births in a format other than R.string.date_format; Tom, born in 1915, is read last
        SQLiteDatabase db = TestFamilies.createEmpty(RuntimeEnvironment.getApplication());
        TestFamilies.family(db, "Smith");
        TestFamilies.family(db, "Jones");
        TestFamilies.person(db, 1, "Anna", 2, "1972-05-20", "", "");
        TestFamilies.person(db, 1, "John", 1, "1940-03-12", "", "");
        TestFamilies.person(db, 2, "Ivy", 2, "2001-05-03", "", "");
        TestFamilies.person(db, 1, "Bob", 1, "", "", "");
        TestFamilies.person(db, 2, "Tom", 1, "1915-07-01", "", "");
        db.close();
        // The births above are written as year-month-day, so the format has to match them for the
        // calendar to read them.
        GeneralValues.format = "yyyy-MM-dd";
        GeneralValues.calendarView = 2;
        GeneralValues.person = new DBPerson();
        // The activity opens on this birth's month and year, which is the month of one of the
        // records above.
        GeneralValues.person._field_Birth = "1972-05-20";
    }

    @After
    public void tearDown() {
        GeneralValues.format = format;
    }

    private static List<String> persons(CalendarActivity activity) {
        GridView grid = activity.findViewById(R.id.gridView2);
        List<String> names = new ArrayList<>();
        // Adapter order is kept, so callers can compare against an ordered list.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add((String) grid.getAdapter().getItem(i));
        }
        return names;
    }

    /** The marked days; each day is checked to stand in its weekday's column (Monday first). */
    private static List<Integer> markedDays(CalendarActivity activity, int year, int month) {
        GridView grid = activity.findViewById(R.id.gridView1);
        int mark = activity.getResources().getColor(R.color.person_foreground);
        List<Integer> days = new ArrayList<>();
        int last = 0;
        // Positions 0 to 6 are not read as days; from position 7 on, pos % 7 is the column, with
        // Monday at 0.
        for (int pos = 7; pos < grid.getAdapter().getCount(); pos++) {
            TextView cell = grid.getAdapter().getView(pos, null, grid).findViewById(R.id.textView1);
            // Blank cells pad the grid around the month and carry no day number.
            if (cell.getText().length() == 0) continue;
            int day = Integer.parseInt(cell.getText().toString());
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // Calendar numbers Sunday 1 through Saturday 7, so (d + 5) % 7 maps Monday (2) to
            // column 0 and Sunday (1) to column 6.
            assertEquals("column of day " + day, (c.get(Calendar.DAY_OF_WEEK) + 5) % 7, pos % 7);
            // A day counts as marked only when its background is a plain ColorDrawable of exactly
            // person_foreground; any other drawable or color counts as unmarked.
            if (cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor() == mark) {
                days.add(day);
            }
            last = day;
        }
        Calendar first = Calendar.getInstance();
        first.set(year, month, 1);
        // last is the final day read, so this checks that the grid runs to the month's end, for
        // example 31 for May.
        assertEquals("days in the month", first.getActualMaximum(Calendar.DAY_OF_MONTH), last);
        return days;
    }

    @Test
    public void monthListsItsBirthdaysAndMarksTheirDays() {
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Only births in the opening month are listed, in database order; the record with an empty
        // birth is left out.
        assertEquals(Arrays.asList("Anna", "Ivy"), persons(activity));
        // Days 3 and 20 come from the two May births, one of them from a later year, so only month
        // and day decide a mark.
        assertEquals(Arrays.asList(3, 20), markedDays(activity, 1972, Calendar.MAY));

        Spinner month = activity.findViewById(R.id.viev_month);
        assertEquals("1972 " + GeneralValues.smonth[Calendar.MAY], month.getSelectedItem());
        // Spinner positions follow Calendar month numbers here, so JULY (6) selects July of the
        // shown year; idling the main looper lets the selection listener refill both grids.
        month.setSelection(Calendar.JULY);
        shadowOf(Looper.getMainLooper()).idle();
        // The July birth from a much earlier year is still listed, again because only month and
        // day are compared.
        assertEquals(Arrays.asList("Tom"), persons(activity));
        assertEquals(Arrays.asList(1), markedDays(activity, 1972, Calendar.JULY));
    }

    @Test
    public void birthOfMonthAndYearOnlyOpensTheCurrentMonth() {
        // A birth with no day does not fit yyyy-MM-dd, so the activity is expected to open on
        // today's month and year instead.
        GeneralValues.person._field_Birth = "1972-05";
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        Spinner month = activity.findViewById(R.id.viev_month);
        assertEquals(now.get(Calendar.YEAR) + " " + GeneralValues.smonth[now.get(Calendar.MONTH)], month.getSelectedItem());
    }
}
