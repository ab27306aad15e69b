/*
 * Starts the app's launcher activity from a plain JVM run, optionally after putting a database
 * copy in place, and prints what the first screen shows. It takes the launch intent from the
 * package manager instead of naming an activity. It then waits until the title text is filled in
 * and prints the title and each family's id and name from the grid.
 */
package org.zenladex.treesfamilies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app's launcher activity under Robolectric as the device
 * does (the manifest's MAIN/LAUNCHER intent) and prints the family list it shows.
 * -Dbackup=FILE puts a FamilyTree.s3db where the launcher restores its backup copy from.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when no -Dbackup is given; in that case no copy is made.
        String backup = System.getProperty("backup");
        if (backup != null) {
            File copy = new File(context.getDataDir(), "TreesFamilies/FamilyTree.s3db");
            copy.getParentFile().mkdirs();
            // Replaces any earlier copy at that place.
            Files.copy(new File(backup).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Resolves the MAIN/LAUNCHER activity declared in the manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        TextView title = main.findViewById(R.id.reveal_title);
        // An empty title means the list has not loaded yet; the loop sleeps and idles at most 500
        // times, about 5 seconds, then prints whatever is shown.
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(main.getTitle() + ": " + title.getText());
        GridView grid = main.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a DBFamily row.
            DBFamily family = (DBFamily) grid.getAdapter().getItem(i);
            System.out.println("  " + family._field_Id + " " + family._field_Name);
        }
    }
}
