/*
 * Draws the About screen's animated view twice on a 720x1280 bitmap canvas under Robolectric and
 * checks that the sprite's position fields x1 and y1 differ between the two frames. The test
 * therefore passes only if a draw call moves the sprite.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void spritesMoveFromFrameToFrame() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        AboutActivity.AnimatedView view = (AboutActivity.AnimatedView) content.getChildAt(0);
        // Exact measure specs and a layout call give the view a fixed 720x1280 size before it
        // draws, the same size as the canvas.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Both coordinates are joined into one string, so the assertion passes when either x1 or
        // y1 has changed.
        int x = view.x1, y = view.y1;
        view.draw(canvas);
        assertNotEquals(x + "," + y, view.x1 + "," + view.y1);
    }
}
