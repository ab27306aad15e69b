package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prints the file named by the intent's data under the job name in extra "print". The callers
 * type every file text/html, HTML pages and JPEG trees alike, so the file's first bytes decide:
 * a JPEG is shown as an image page, anything else as the page itself. Once the page has loaded
 * it is handed to Android's print service, which shows its own print dialog.
 */
public class PrintDialogActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		final String jobName = getIntent().getStringExtra("print");
		webView = new WebView(this);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				// The job lives with this activity: it stays under the print dialog until Back.
				printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
			}
		});
		setContentView(webView);
		if (isJpeg(uri.getPath())) {
			webView.loadDataWithBaseURL(uri.toString(), "<html><body style=\"margin:0\"><img src=\"" + uri
					+ "\" style=\"width:100%\"/></body></html>", "text/html", "utf-8", null);
		} else {
			webView.loadUrl(uri.toString());
		}
	}

	private static boolean isJpeg(String path) {
		byte[] head = new byte[2];
		try (InputStream in = new FileInputStream(new File(path))) {
			return in.read(head) == 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8;
		} catch (IOException e) {
			return false;
		}
	}
}
