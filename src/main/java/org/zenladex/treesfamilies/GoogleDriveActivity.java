/*
 * Lets the user pick a Google account, then lists, downloads and uploads Drive files. onCreate
 * opens the account picker, and onActivityResult builds the Drive client from the chosen account
 * and starts an upload when the content picker returns. Listing, downloading and uploading each
 * run on a new thread, and their results reach the screen through runOnUiThread, via
 * populateListView and showToast. The listing result in mResultList is shared state: the list
 * shows its titles, and a tap downloads by looking the tapped title up in it.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * account picking, authorization and the content picker apart.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	static final int RESULT_STORE_FILE = 4;

	/**
	 * Drive client built once an account is picked. It is static, so it belongs to the class
	 * rather than to one activity instance, and it stays null until the picker returns an account,
	 * which getDriveContents checks before listing.
	 */
	private static Drive mService;
	/**
	 * Holds the content URI from the picker until saveFileToDrive replaces it with a file URI.
	 */
	private static Uri mFileUri;

	private Context mContext;
	private String[] mFileArray;
	private ArrayAdapter mAdapter;
	private ListView mListView;
	/**
	 * Latest listing results, written by the listing thread and read by the UI-thread list builder
	 * and by the download thread.
	 */
	private List<File> mResultList;
	private GoogleAccountCredential mCredential;
	/**
	 * Title of the tapped row, set on the UI thread before the download thread starts, which then
	 * reads it.
	 */
	private String mDLVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Credential with full Drive scope; the account picker opens right away, so the service
		// exists only after onActivityResult handles REQUEST_ACCOUNT_PICKER.
		mCredential = GoogleAccountCredential.usingOAuth2(this,
				Arrays.asList("https://www.googleapis.com/auth/drive"));
		startActivityForResult(mCredential.newChooseAccountIntent(),
				REQUEST_ACCOUNT_PICKER);

		mContext = getApplicationContext();

		setContentView(R.layout.activity_googledrive);

		mListView = (ListView) findViewById(R.id.listView1);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView a, View v, int position, long id) {
				downloadItemFromList(position);
			}
		};
		this.mListView.setOnItemClickListener(listener);

		Button Btn = (Button) findViewById(R.id.button1);
		Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any MIME type may be picked; the result arrives as RESULT_STORE_FILE and starts
				// the upload.
				intent.setType("*/*");
				startActivityForResult(intent, RESULT_STORE_FILE);
			}
		});

		Button Btn2 = (Button) findViewById(R.id.button2);
		Btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getDriveContents();
			}
		});
	}

	private void GetDriveData() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				mResultList = new ArrayList<File>();
				Drive.Files.List request = null;
				Drive.Files files = mService.files();
				do {
					try {
						request = files.list();
						request.setQ("trashed=false");
						FileList fileList = request.execute();
						mResultList.addAll(fileList.getItems());
					} catch (UserRecoverableAuthIOException e) {
						startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					} catch (IOException e) {
						e.printStackTrace();
						if (request != null) {
							request.setPageToken(null);
						}
					}
				} while ((request.getPageToken() != null) && (request.getPageToken().length() > 0));
				populateListView();
			}
		});
		t.start();
	}

	/**
	 * Copies each result's title into an array in list order and sets a new adapter on the list.
	 * It runs on the UI thread, so worker threads can call it.
	 */
	private void populateListView() {
		runOnUiThread(new Runnable() {

			public void run() {
				GoogleDriveActivity.this.mFileArray = new String[GoogleDriveActivity.this.mResultList.size()];
				int i = 0;
				for (File f : GoogleDriveActivity.this.mResultList) {
					GoogleDriveActivity.this.mFileArray[i] = f.getTitle();
					i++;
				}
				GoogleDriveActivity.this.mAdapter = new ArrayAdapter(GoogleDriveActivity.this.mContext, android.R.layout.simple_list_item_1, GoogleDriveActivity.this.mFileArray);
				GoogleDriveActivity.this.mListView.setAdapter(GoogleDriveActivity.this.mAdapter);
			}
		});
	}

	/**
	 * Lists all non-trashed files page by page on a background thread, then hands the full list to
	 * populateListView. Each pass builds a new request, so the next page's token is carried over
	 * by reading it from the previous request, whose token was set from the response. Example:
	 * page one returns next token A, so the loop repeats and the second pass asks for page A; a
	 * response with no next token ends the loop. On any IOException the token is cleared, so the
	 * loop stops with the pages gathered so far.
	 */
	private void getDriveContents() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				if (GoogleDriveActivity.mService == null) {
					GoogleDriveActivity.this.showToast("No account selected");
					return;
				}
				List<File> results = new ArrayList<File>();
				Drive.Files.List request = null;
				Drive.Files files = GoogleDriveActivity.mService.files();
				do {
					try {
						String pageToken = request != null ? request.getPageToken() : null;
						request = files.list();
						request.setQ("trashed=false");
						// continue from the page reached in the previous pass
						request.setPageToken(pageToken);
						FileList fileList = (FileList) request.execute();
						results.addAll(fileList.getItems());
						request.setPageToken(fileList.getNextPageToken());
					} catch (UserRecoverableAuthIOException e) {
						// After the consent screen is started the token is cleared so the loop
						// exits; nothing relists on its own once access is granted, so the button
						// must be pressed again.
						GoogleDriveActivity.this.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
						if (request != null) {
							request.setPageToken(null);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (request != null) {
							request.setPageToken(null);
						}
					}
				} while ((request.getPageToken() != null) && (request.getPageToken().length() > 0));

				// The field is replaced only after all pages are gathered, rather than filled in
				// place.
				GoogleDriveActivity.this.mResultList = results;
				GoogleDriveActivity.this.populateListView();
			}
		});
		t.start();
	}

	/**
	 * Downloads every listed file whose title equals the tapped row text, ignoring case, and that
	 * has a non-empty download URL. Two files with the same title both download, and the later one
	 * overwrites the earlier, because the local name is the title.
	 */
	private void downloadItemFromList(int position) {
		this.mDLVal = ((String) this.mListView.getItemAtPosition(position));
		showToast("You just pressed: " + this.mDLVal);
		Thread t = new Thread(new Runnable() {

			public void run() {
				for (File f : GoogleDriveActivity.this.mResultList) {
					if ((f.getTitle().equalsIgnoreCase(GoogleDriveActivity.this.mDLVal)) && (f.getDownloadUrl() != null) && (f.getDownloadUrl().length() > 0)) {
						try {
							java.io.File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
							java.io.File file = new java.io.File(downloadDir.getPath(), f.getTitle());
							// Skips titles that would resolve outside the Downloads folder, such
							// as one containing "../".
							if (!isInsideDirectory(downloadDir, file)) {
								continue;
							}

							// The request comes from the Drive client's factory, so it carries the
							// picked account's credential.
							HttpResponse resp = GoogleDriveActivity.mService.getRequestFactory().buildGetRequest(new GenericUrl(f.getDownloadUrl())).execute();

							InputStream iStream = resp.getContent();
							try {
								GoogleDriveActivity.this.showToast("Downloading: " + f.getTitle() + " to " +
										Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
								GoogleDriveActivity.this.storeFile(file, iStream);
							} finally {
								// The response stream is closed even when storeFile fails.
								iStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Compares canonical paths, which resolve "..", and appends a separator to the base so that a
	 * sibling sharing its prefix does not pass. Example: with base /sdcard/Download, the path
	 * /sdcard/Download2/a would pass a plain prefix test but fails against /sdcard/Download/.
	 */
	private static boolean isInsideDirectory(java.io.File dir, java.io.File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(java.io.File.separator)) {
			base = base + java.io.File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Copies the stream to the file in 1024-byte chunks. If copying fails, the partial file is
	 * deleted and a toast is shown; if the output file cannot be opened, the outer catch only logs
	 * it.
	 */
	private void storeFile(java.io.File file, InputStream iStream) {
		try {
			OutputStream oStream = new FileOutputStream(file);
			try {
				try {
					byte[] buffer = new byte[1024];
					int readCount;
					while ((readCount = iStream.read(buffer)) != -1) {
						oStream.write(buffer, 0, readCount);
					}
					oStream.flush();
				} finally {
					oStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				showToast("Download failed: " + file.getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case REQUEST_ACCOUNT_PICKER:
				// An account name is taken only from a successful result with extras; otherwise
				// mService keeps its previous value, which is null on first run.
				if ((resultCode == RESULT_OK) && (data != null) &&
						(data.getExtras() != null)) {
					String accountName = data.getStringExtra("authAccount");
					if (accountName != null) {
						this.mCredential.setSelectedAccountName(accountName);
						mService = getDriveService(this.mCredential);
					}
				}
				break;
			case REQUEST_AUTHORIZATION:
				// A refused authorization reopens the account picker, and a granted one needs
				// nothing further here.
				if (resultCode != RESULT_OK) {
					startActivityForResult(this.mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
				}
				break;
			case RESULT_STORE_FILE:
				if ((resultCode == RESULT_OK) && (data != null)) {
					mFileUri = data.getData();
					saveFileToDrive();
				}
				break;
		}
	}

	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(
				AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential).build();
	}

	/**
	 * Uploads the picked file on a background thread. The MIME type must be read while mFileUri is
	 * still the picked content URI, because the next step replaces it with a file URI for the
	 * resolved local file. The Drive title is the local file name; a recoverable auth error opens
	 * the consent screen, and other IO errors are shown as a toast.
	 */
	private void saveFileToDrive() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					java.io.File picked = UriHelpers.getFileForUri(GoogleDriveActivity.this, GoogleDriveActivity.mFileUri);
					// A URI with no local file is reported through the IOException handler as a
					// FileNotFoundException.
					if (picked == null) {
						throw new java.io.FileNotFoundException(GoogleDriveActivity.mFileUri.toString());
					}
					ContentResolver cR = GoogleDriveActivity.this.getContentResolver();
					String mimeType = cR.getType(GoogleDriveActivity.mFileUri);
					GoogleDriveActivity.mFileUri = Uri.fromFile(picked);

					java.io.File fileContent = new java.io.File(GoogleDriveActivity.mFileUri.getPath());
					FileContent mediaContent = new FileContent(
							mimeType, fileContent);

					GoogleDriveActivity.this.showToast("Selected " + GoogleDriveActivity.mFileUri.getPath() + "to upload");

					File body = new File();
					body.setTitle(fileContent.getName());
					body.setMimeType(mimeType);

					File file = (File) GoogleDriveActivity.mService.files().insert(body, mediaContent).execute();
					if (file != null) {
						GoogleDriveActivity.this.showToast("Uploaded: " + file.getTitle());
					}
				} catch (UserRecoverableAuthIOException e) {
					GoogleDriveActivity.this.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
				} catch (IOException e) {
					e.printStackTrace();
					GoogleDriveActivity.this.showToast("Transfer ERROR: " + e.toString());
				}
			}
		});
		t.start();
	}

	/**
	 * Posts the toast to the UI thread, so worker threads can call it.
	 */
	public void showToast(final String toast) {
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the MediaStore DATA column from the first row of the URI's query and closes the
	 * cursor before returning.
	 */
	public String getPathFromUri(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
}
