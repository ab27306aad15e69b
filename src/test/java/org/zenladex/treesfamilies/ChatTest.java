/*
 * Runs a Python chat server script on a free loopback port, then drives ChatActivity for two users
 * in turn within one Robolectric application, switching users by rewriting the settings
 * preferences between activity lifecycles. startServer picks the port, waits until it accepts
 * connections, and points GeneralValues.chatPath at it; stopServer resets ChatService.done and
 * ends the process. Network replies arrive off the main thread, so the await helper polls a
 * condition while idling the main looper, letting posted UI updates run. The single test depends
 * on the order of its steps: each send must reach the server before the next user's activity
 * loads.
 */
package org.zenladex.treesfamilies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Two users chat through the stand-in server (stubs/chat/chat_server.py) on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Process server;

    @Before
    public void startServer() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port; the socket is closed again so the server
        // script can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder("python3", new File("stubs/chat/chat_server.py").getAbsolutePath(), "" + port)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times, 100 ms apart, so about ten seconds, until a connection succeeds;
        // a connect failure before then means the script is still starting.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue("chat server did not start", i < 100);
                Thread.sleep(100);
            }
        }
        GeneralValues.chatPath = "http://127.0.0.1:" + port + "/";
        GeneralValues.main_doing = false;
    }

    @After
    public void stopServer() {
        // ChatService.done is static, so it is reset here for later tests.
        ChatService.done = false;
        server.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 15 seconds; each pass sleeps 50 ms and then runs pending main-looper work,
        // so callbacks posted from background threads can change the condition.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Another device: its own e-mail and one recipient in the screen's private settings. */
    private static void device(String email, String recipient) {
        // clear() drops everything the previous user left, so only these keys remain; group is set
        // to 1 and group0 to the recipient, the same key the add-recipient dialog writes.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear()
                .putString("myemail", email).putInt("group", 1).putString("group0", recipient).commit();
    }

    private static ListAdapter loaded(ChatActivity chat, int rows) throws InterruptedException {
        ListView list = chat.findViewById(R.id.chatView);
        // Waits until the adapter exists and holds exactly the given number of rows, so a list
        // that is still partly loaded keeps the wait going.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list.getAdapter();
    }

    private static void send(ChatActivity chat, String text) throws InterruptedException {
        EditText message = chat.findViewById(R.id.text_msg);
        message.setText(text);
        chat.findViewById(R.id.send_msg).performClick();
        // The field becoming empty is taken as the sign that the send finished.
        await(() -> message.getText().length() == 0);
    }

    @SuppressWarnings("unchecked")
    private static String row(ListAdapter list, int i, String key) {
        // Each row is a map from column key, such as list_client or list_author, to its text.
        return ((Map<String, String>) list.getItem(i)).get(key);
    }

    @Test
    public void twoUsersExchangeMessagesAndEraseThem() throws Exception {
        // Ann sets her address and Bob's on the screen; they are kept
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        ActivityController<ChatActivity> ann = Robolectric.buildActivity(ChatActivity.class).setup();
        // Building the activity must also start ChatService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
        ((EditText) ann.get().findViewById(R.id.my_email)).setText("ann@x.org");
        ann.get().findViewById(R.id.client_plus).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("bob@x.org");
        // Confirming the dialog stores the recipient under group0 once the main looper runs.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob@x.org", ann.get().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("group0", ""));
        send(ann.get(), "Hello Bob");
        // Each user's activity is closed before the settings are switched to the next user.
        ann.pause().stop().destroy();

        // Bob opens his chat, reads Ann's message and answers
        device("bob@x.org", "ann@x.org");
        ActivityController<ChatActivity> bob = Robolectric.buildActivity(ChatActivity.class).setup();
        // A received message appears under list_client, while the user's own message appears under
        // list_author, as the third part checks.
        ListAdapter list = loaded(bob.get(), 1);
        assertEquals("Hello Bob", row(list, 0, "list_client"));
        send(bob.get(), "Hi Ann");
        bob.pause().stop().destroy();

        // Ann sees both, oldest first; help explains the screen
        device("ann@x.org", "bob@x.org");
        ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class).setup();
        list = loaded(again.get(), 2);
        assertEquals("Hello Bob", row(list, 0, "list_author"));
        assertEquals("Hi Ann", row(list, 1, "list_client"));
        shadowOf(again.get()).clickMenuItem(135);
        assertEquals(again.get().getString(R.string.chat_guide), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // erase; the service sees the count change and its broadcast empties the list
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        shadowOf(again.get()).clickMenuItem(136);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for zero rows passes only after the broadcast has reached the list.
        loaded(again.get(), 0);
        again.pause().stop().destroy();
    }
}
