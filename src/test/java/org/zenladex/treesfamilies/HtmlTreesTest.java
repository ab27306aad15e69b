package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlTreesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens PrintDialogActivity as the screens do, lets its page load, and returns its WebView. */
    private ShadowWebView print(File file, PrintDialogActivity[] out) {
        Intent intent = new Intent().setDataAndType(Uri.parse("file://" + file.getPath()), "text/html")
                .putExtra("print", "FamilyTree");
        PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageFinished(view, "file://" + file.getPath());
        assertTrue(activity.isFinishing());
        out[0] = activity;
        return shadow;
    }

    @Test
    public void printHandsHtmlPageOrJpegImageToPrintService() throws Exception {
        File html = tmp.newFile("TreesFamilies.html");
        try (FileOutputStream w = new FileOutputStream(html)) {
            w.write("<html><body>John Smith</body></html>".getBytes("UTF-8"));
        }
        PrintDialogActivity[] activity = new PrintDialogActivity[1];
        assertEquals("file://" + html.getPath(), print(html, activity).getLastLoadedUrl());
        // Robolectric has no print service: PrintManager.print() reaches it and says so.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").stream()
                .anyMatch(l -> l.msg.contains("print not available")));

        File jpeg = tmp.newFile("TreesFamilies.jpg");
        try (FileOutputStream w = new FileOutputStream(jpeg)) {
            w.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0});
        }
        String page = print(jpeg, activity).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<img src=\"file://" + jpeg.getPath() + "\""));
    }
}
