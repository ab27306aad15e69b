/*
 * Exercises the Google Drive and Dropbox backup screens without a network by putting fake
 * transports under the real client libraries. Static client fields in GoogleDriveActivity and
 * DropboxClientFactory are read and replaced through reflection, so each test sets the client
 * before it clicks. setUp clears the Dropbox sign-in result and points GeneralValues.dlgPath at a
 * fresh temporary folder. Background tasks report through toasts, adapters or callbacks, so the
 * waitForToast and waitFor helpers poll while idling the main looper. DriveDouble and
 * DropboxDouble record the method, URL, header and body of each request so the tests can check
 * what the app sent.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Cloud backup: Google Drive (GoogleDriveActivity) and Dropbox (UserActivity, UploadFileTask). No server exists here. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    /**
     * A new folder for each test holds the files handed to the pickers and is removed afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // AuthActivity.result is static; clearing it keeps a result left by an earlier test from
        // looking like a finished sign-in.
        AuthActivity.result = null;
        GeneralValues.dlgPath = tmp.getRoot().getPath();
    }

    // ---- Google Drive ----

    @Test
    public void driveAccountChoiceReachesTheClientAndUploadStopsAtTheTokenRequest() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class).setup().get();
        // Starting the activity must launch the account picker for a result, limited to com.google
        // accounts.
        IntentForResult picker = shadowOf(drive).getNextStartedActivityForResult();
        assertEquals(GoogleDriveActivity.REQUEST_ACCOUNT_PICKER, picker.requestCode);
        assertEquals("com.google", picker.intent.getStringArrayExtra("allowableAccountTypes")[0]);

        // Returning the picked name must set it on the static Drive service's credential, which is
        // read back through reflection.
        shadowOf(drive).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        GoogleAccountCredential credential = (GoogleAccountCredential) service().getRequestFactory().getInitializer();
        assertEquals("ann@example.com", credential.getSelectedAccountName());

        drive.findViewById(R.id.button1).performClick();
        IntentForResult pick = shadowOf(drive).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("*/*", pick.intent.getType());
        File notes = write("notes.txt", "hello");
        shadowOf(drive).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // With no real token to fetch, the upload stops at the token request, and the error toast
        // carries the GoogleAuthIOException text.
        String error = waitForToast("Transfer ERROR");
        // The selection toast is matched character for character, with the path joined straight
        // onto "to upload".
        assertTrue(ShadowToast.showedToast("Selected " + notes.getPath() + "to upload"));
        assertTrue(error, error.contains("GoogleAuthIOException"));
    }

    @Test
    public void driveListDownloadAndUploadBuildTheirRequests() throws Exception {
        GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class).setup().get();
        DriveDouble server = new DriveDouble();
        Field field = GoogleDriveActivity.class.getDeclaredField("mService");
        field.setAccessible(true);
        // no account chosen yet: nothing to list with
        field.set(null, null);
        drive.findViewById(R.id.button2).performClick();
        waitForToast("No account selected");
        // The Drive client is built on DriveDouble with no request initializer, so no credentials
        // are attached and every request goes to the double.
        field.set(null, new Drive.Builder(server, new GsonFactory(), null).build());

        drive.findViewById(R.id.button2).performClick();
        ListView list = drive.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        // Both listed entries are shown, including the one without a download URL.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("family.ged", list.getAdapter().getItem(0));
        // Exactly one request was sent, asking only for files not in trash, with the = of the
        // query encoded as %3D.
        assertEquals(Collections.singletonList("GET https://www.googleapis.com/drive/v2/files?q=trashed%3Dfalse"), server.requests);

        // The download is written into the public downloads folder, which is created first so the
        // file can be written.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        shadowOf(list).performItemClick(0);
        File got = new File(downloads, "family.ged");
        // The file is written in the background; 6 is the byte length of the "0 HEAD" body the
        // double returns.
        waitFor(() -> got.length() == 6);
        assertEquals("0 HEAD", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

        drive.findViewById(R.id.button1).performClick();
        IntentForResult pick = shadowOf(drive).getNextStartedActivityForResult();
        shadowOf(drive).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(write("notes.txt", "hello"))));
        // The double throws on the upload POST, so the transfer reports an error only after the
        // request has been recorded.
        waitForToast("Transfer ERROR");
        // Index 2 is the third request, because the listing and the download came first.
        assertTrue(server.requests.get(2), server.requests.get(2).startsWith("POST https://www.googleapis.com/upload/drive/v2/files"));
        // The upload's metadata body names the file by its picked name.
        assertTrue(server.bodies.get(2), server.bodies.get(2).contains("\"title\":\"notes.txt\""));
    }

    // ---- Dropbox ----

    @Test
    public void dropboxWithoutTokenStartsSignInAndKeepsTheTokenItBringsBack() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = controller.get();
        // With no saved token, the activity starts the Dropbox AuthActivity at once and shows the
        // login button but not the upload button.
        Intent signIn = shadowOf(user).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(View.VISIBLE, user.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.upload_button).getVisibility());

        // The token the activity keeps is the ACCESS_SECRET value, as the check below shows.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "token-1").putExtra("UID", "7");
        // Pausing and resuming runs onResume again, and the test expects the returned result to be
        // read and saved to the default preferences at that point.
        controller.pause().resume();
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(user)
                .getString(UserActivity.PREF_DROPBOX_TOKEN, null));
        assertEquals(View.VISIBLE, user.findViewById(R.id.upload_button).getVisibility());
    }

    @Test
    public void dropboxWithTokenUploadsThePickedFileAndShowsTheClientFailure() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UserActivity.PREF_DROPBOX_TOKEN, "token-2").commit();
        // the client the factory keeps, on a transport that reaches no server
        DropboxDouble server = new DropboxDouble();
        // sDbxClient is private and static; setting it gives the activity a client on
        // DropboxDouble with the same token as the saved preference.
        Field client = DropboxClientFactory.class.getDeclaredField("sDbxClient");
        client.setAccessible(true);
        client.set(null, new DbxClientV2(new DbxRequestConfig("test", null, server), "token-2"));
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // A saved token means no sign-in activity is started.
        assertNull(shadowOf(user).getNextStartedActivity());

        user.findViewById(R.id.upload_button).performClick();
        IntentForResult browse = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(FileBrowser.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(1, browse.intent.getIntExtra("type", 0));
        File ged = write("family.ged", "0 HEAD");
        // FileBrowser hands back the chosen path in the file extra; this upload goes to the root
        // folder, so the Dropbox path is just the file name.
        shadowOf(user).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().putExtra("file", ged.getPath()));
        String failed = waitForToast("Upload failed: ");
        // The double's IOException reaches the toast as a NetworkIOException from the client.
        assertTrue(failed, failed.contains(NetworkIOException.class.getName()));
        assertTrue(server.arg, server.arg.contains("\"path\":\"/family.ged\""));
        // The whole file reaches the request body before finish() fails.
        assertEquals("0 HEAD", server.body.toString("UTF-8"));
    }

    @Test
    public void uploadFileTaskSendsTheFileUnderItsNameAndReportsFailures() throws Exception {
        DropboxDouble server = new DropboxDouble();
        // Both uploads use this one client, so they record into the same DropboxDouble fields.
        DbxClientV2 client = new DbxClientV2(new DbxRequestConfig("test", null, server), "token");
        // Callbacks may run off the test thread, so results go into a synchronized list; a null
        // error is stored as the string "null" so it can still be counted and compared.
        List<Object> reported = Collections.synchronizedList(new ArrayList<>());
        UploadFileTask.Callback callback = new UploadFileTask.Callback() {
            @Override public void onUploadComplete(FileMetadata result) { reported.add(result); }
            @Override public void onError(Exception e) { reported.add(e == null ? "null" : e); }
        };
        File ged = write("family.ged", "0 HEAD");
        // The task takes the file as a URI string and a target folder; the Dropbox path is the
        // folder plus the file name, for example /backup + /family.ged.
        new UploadFileTask(RuntimeEnvironment.getApplication(), client, callback)
                .execute(Uri.fromFile(ged).toString(), "/backup");
        waitFor(() -> reported.size() == 1);
        assertEquals("https://content.dropboxapi.com/2/files/upload", server.url);
        assertTrue(server.arg, server.arg.contains("\"path\":\"/backup/family.ged\""));
        // The upload arguments must ask for the overwrite write mode.
        assertTrue(server.arg, server.arg.contains("overwrite"));
        assertEquals("0 HEAD", server.body.toString("UTF-8"));
        assertTrue(reported.get(0) instanceof NetworkIOException);

        // A content URI that no provider serves cannot be read, and the task is expected to call
        // onError with a null exception.
        new UploadFileTask(RuntimeEnvironment.getApplication(), client, callback)
                .execute("content://nowhere/1", "");
        waitFor(() -> reported.size() == 2);
        assertEquals("null", reported.get(1));
    }

    // ---- helpers ----

    private File write(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // Writes the text as UTF-8 and closes the stream before returning, so the file is complete
        // when a picker hands it on.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static Drive service() throws Exception {
        Field field = GoogleDriveActivity.class.getDeclaredField("mService");
        field.setAccessible(true);
        return (Drive) field.get(null);
    }

    private static String waitForToast(String prefix) throws InterruptedException {
        // Tries 500 times, 20 ms apart, so about ten seconds, running main-looper work first each
        // time so a toast posted from a background task can appear; it returns the full text so
        // callers can check the rest of the message.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) {
                return text;
            }
            Thread.sleep(20);
        }
        // The last toast text is included so a failure shows what appeared instead.
        throw new AssertionError("no toast " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls, 20 ms apart; the final assert fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stands in for the Drive server: answers the file list and one download, refuses anything else. */
    static class DriveDouble extends MockHttpTransport {
        /**
         * Each request is logged as method and URL, with its body in bodies at the same index;
         * both lists are synchronized because requests are sent from background tasks.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        final List<String> bodies = Collections.synchronizedList(new ArrayList<>());

        @Override
        public LowLevelHttpRequest buildRequest(String method, String url) {
            return new MockLowLevelHttpRequest(url) {
                @Override
                public LowLevelHttpResponse execute() throws IOException {
                    requests.add(method + " " + url);
                    bodies.add(getContentAsString());
                    // Any listing URL gets two items, one with a download URL and one without.
                    if (url.startsWith("https://www.googleapis.com/drive/v2/files?")) {
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(
                                "{\"items\":[{\"title\":\"family.ged\",\"downloadUrl\":\"https://drive.test/dl/1\"},"
                                        + "{\"title\":\"Notes\"}]}");
                    }
                    if (url.equals("https://drive.test/dl/1")) {
                        return new MockLowLevelHttpResponse().setContent("0 HEAD");
                    }
                    // Every other request, uploads included, fails after it has been logged.
                    throw new IOException("no Drive server here");
                }
            };
        }
    }

    /** Stands in for the Dropbox content server: records the upload, then fails as an unreachable host does. */
    static class DropboxDouble extends HttpRequestor {
        /**
         * url and arg keep only the latest upload's values, while body is never reset, so bytes
         * from a later upload are appended after earlier ones.
         */
        String url;
        String arg;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            throw new IOException("no Dropbox server here");
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) {
            this.url = url;
            for (Header header : headers) {
                // Dropbox carries an upload's JSON arguments, such as path and mode, in this
                // header.
                if (header.getKey().equals("Dropbox-API-Arg")) {
                    arg = header.getValue();
                }
            }
            return new Uploader() {
                @Override public OutputStream getBody() { return body; }
                @Override public void close() { }
                @Override public void abort() { }
                // finish() fails only after the body has been written, which the client reports as
                // a network error.
                @Override public Response finish() throws IOException { throw new IOException("no Dropbox server here"); }
            };
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) {
            // PUT requests are recorded and answered the same way as POST.
            return startPost(url, headers);
        }
    }
}
