/*
 * Runs a chat screen that exchanges messages with an HTTP chat endpoint under
 * GeneralValues.chatPath. Each request is keyed by the user's own address (author) and a
 * semicolon-joined recipient list (client). Both values are kept in SharedPreferences and in
 * static fields, which the background tasks read when they build their query strings. Sending and
 * erasing go out as POST requests with all data in the query string. Fetching issues a GET, turns
 * the JSON reply into rows for a SimpleAdapter and rebinds the list; it runs at creation and on
 * each update broadcast while started, and GeneralValues.main_doing stops a second fetch starting
 * while one is in progress.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the recipient spinner, the sender address field, the message box and the message list; the
 * buttons use their own anonymous listeners, so the onClick here only logs.
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "===";
	private static final String REQUEST_METHOD_GET = "GET";
	private static final String REQUEST_METHOD_POST = "POST";
	/**
	 * The success key must hold 1 for the fetch to rebuild the list; data is both the array key in
	 * the reply and the name of the timestamp parameter in the select request.
	 */
	private static final String KEY_SUCCESS = "success";
	private static final String KEY_DATA = "data";
	/**
	 * The recipient list is stored as a count under group plus one string per entry under group0,
	 * group1 and so on.
	 */
	private static final String APP_PREFERENCES = "settings";
	private static final String APP_PREFERENCES_MY_EMAIL = "myemail";
	private static final String APP_PREFERENCES_GROUP = "group";

	private ProgressDialog pDialog;
	EraseToChat erase_to_chat;
	InsertToChat insert_to_chat;
	/**
	 * Holds the last select URL built by the fetch task; it is only logged.
	 */
	public static String lnk = "";
	/**
	 * Sent as the data parameter of every select request, starting at zero.
	 */
	public static long last_time = 0;
	/**
	 * Sender address, refreshed from the my_email field on each edit and read by all three request
	 * types.
	 */
	public static String author = "";
	/**
	 * Recipients joined by semicolons, e.g. entries A, B and C give A;B;C; rebuilt in onCreate and
	 * after each add or removal.
	 */
	public static String client = "";
	public static int chat_count = 0;
	/**
	 * One map per message; the fetch task replaces this with a new list on success, and
	 * populateChatList binds it.
	 */
	private static ArrayList<HashMap<String, String>> chatList = new ArrayList<HashMap<String, String>>();
	private static ListView chatView;
	private Spinner groupemail;
	private EditText myemail;
	private static EditText textmsg;
	private ImageButton clientPlus;
	private ImageButton clientMinus;
	private ImageButton sendMsg;
	/**
	 * Kept equal to aClients.size() whenever the recipient list is saved.
	 */
	private static int cnt_grp = 0;
	private static ArrayList<String> aClients;

	private static SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Log.v(TAG, "=== onCreate = ");
		setTitle(getResources().getString(R.string.menu_chat));

		// Читаем настройки
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
/*
 * СПИСОК ПОЛУЧАТЕЛЕЙ
 * 
 */
		aClients = new ArrayList<String>();
		// Reads the stored count first, then one entry per index; a missing entry comes back as an
		// empty string and is still added.
		cnt_grp = mSettings.getInt(APP_PREFERENCES_GROUP, 0);
		for (int i = 0; i < cnt_grp; i++)
			aClients.add(mSettings.getString(APP_PREFERENCES_GROUP + i, ""));
		cnt_grp = aClients.size();
		// Список получателей сообщения
		groupemail = (Spinner) findViewById(R.id.group_list);
		// The adapter wraps aClients itself; after each change a new adapter is set on the spinner
		// rather than notifying this one.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner, aClients);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupemail.setAdapter(adapter);
		// Добавляем адрес получателя
		clientPlus = (ImageButton) findViewById(R.id.client_plus);
		clientPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatActivity.this);
				builder.setTitle(getResources()
						.getString(R.string.group_email));
				final EditText input = new EditText(ChatActivity.this);
				input.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				builder.setView(input);
				builder.setPositiveButton(
						getResources().getString(R.string.menu_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Any text is accepted, including an empty string or a duplicate,
								// and goes to the end of the list.
								aClients.add(input.getText().toString());
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										ChatActivity.this,
										R.layout.custom_spinner, aClients);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								groupemail.setAdapter(adapter);
/*
 * ЗАПИСЫВАЕМ НУЖНЫЕ НАСТРОЙКИ В ПРЕФЕРЕНС
 */
								groupemail.setSelection(aClients.size() - 1);
								SharedPreferences.Editor editor = mSettings
										.edit();
								// Rewrites the count and every entry; only indices below the count
								// are read back, so keys past it are ignored on the next load.
								cnt_grp = aClients.size();
								editor.putInt(APP_PREFERENCES_GROUP, cnt_grp);
								for (int i = 0; i < cnt_grp; i++)
									editor.putString(
											APP_PREFERENCES_GROUP + i,
											aClients.get(i));
								editor.apply();
								// Rebuilds the joined recipient string the same way onCreate does,
								// so the next request goes to the updated list.
								client = "";
								for (int i = 0; i < cnt_grp; i++) {
									if (i == 0) {
										client = client
												+ aClients.get(i).toString();
									} else {
										client = client
												+ ";"
												+ aClients.get(i).toString();
									}
								}
								Log.v(TAG, "=== client = " + client);
							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.menu_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		clientMinus = (ImageButton) findViewById(R.id.client_minus);
		clientMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty list there is no selection to show or delete, so the button does
				// nothing.
				if (aClients.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ChatActivity.this);
					builder.setTitle(
							getResources().getString(R.string.group_email)
									+ ": "
									+ aClients.get(groupemail
											.getSelectedItemPosition()))
							.setPositiveButton(
									getResources().getString(R.string.menu_dele),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Removes the entry selected at the time of the click;
											// later entries shift down one index.
											aClients.remove(groupemail
													.getSelectedItemPosition());
											ArrayAdapter<String> adapter = new ArrayAdapter<String>(
													ChatActivity.this,
													R.layout.custom_spinner,
													aClients);
											adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
											groupemail.setAdapter(adapter);
/*
 * ЗАПИСЫВАЕМ НУЖНЫЕ НАСТРОЙКИ В ПРЕФЕРЕНС
 */
											SharedPreferences.Editor editor = mSettings
													.edit();
											// Saving the smaller count puts the old last index
											// outside what onCreate reads, so the removed entry
											// does not come back.
											cnt_grp = aClients.size();
											editor.putInt(APP_PREFERENCES_GROUP,
													cnt_grp);
											for (int i = 0; i < cnt_grp; i++)
												editor.putString(APP_PREFERENCES_GROUP + i, aClients
														.get(i));
											editor.apply();
											// Same join as in onCreate, now without the removed
											// entry.
											client = "";
											for (int i = 0; i < cnt_grp; i++) {
												if (i == 0) {
													client = client + aClients.get(i).toString();
												} else {
													client = client + ";" + aClients.get(i).toString();
												}
											}
										}
									})
							.setNegativeButton(
									getResources().getString(R.string.menu_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.show();
				}
			}
		});

		sendMsg = (ImageButton) findViewById(R.id.send_msg);
		sendMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only text is not sent; the box is cleared instead.
				if (!textmsg.getText().toString().trim().equals("")) {
					// Stays disabled until InsertToChat re-enables it in its finally block, so
					// repeated taps cannot start a second post meanwhile.
					sendMsg.setEnabled(false);
					insert_to_chat = new InsertToChat();
					insert_to_chat.execute();
				} else
					textmsg.setText("");
			}
		});

		myemail = (EditText) findViewById(R.id.my_email);
		myemail.setText(mSettings.getString(APP_PREFERENCES_MY_EMAIL, ""));
		myemail.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Saves on every change, so the stored address tracks the field, and updates
				// author at once for later requests.
				SharedPreferences.Editor editor = mSettings.edit();
				editor.putString(APP_PREFERENCES_MY_EMAIL, myemail.getText()
						.toString());
				editor.apply();
				author = myemail.getText().toString();
				Log.v(TAG, "=== author = " + author);
			}
		});

		textmsg = (EditText) findViewById(R.id.text_msg);

		chatView = (ListView) findViewById(R.id.chatView);

		// Here author and client come from stored values, so a returning user has both before any
		// edit.
		author = myemail.getText().toString();
		client = "";
		for (int i = 0; i < cnt_grp; i++) {
			if (i == 0) {
				client = client + aClients.get(i).toString();
			} else {
				client = client + ";" + aClients.get(i).toString();
			}
		}
		// The first fetch needs both addresses present and no fetch already running, since the
		// server query is keyed by both.
		if (!GeneralValues.main_doing && !author.isEmpty() && !client.isEmpty()) {
			new FetchChatsAsyncTask().execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "=== onStart = ");
		// The flag is set before the service starts and cleared in onStop after it stops.
		ChatService.done = true;
		startService(new Intent(this, ChatService.class));
		// A fresh receiver is made on each start and unregistered in onStop, so broadcasts trigger
		// fetches only between onStart and onStop.
		upd_res = new UpdateReceiver();
		registerReceiver(upd_res, new IntentFilter(
				"ru.org.familytree.action.UPDATE_ListView"));
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "=== onStop = ");
		unregisterReceiver(upd_res);
		stopService(new Intent(this, ChatService.class));
		ChatService.done = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "=== onResume = ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "=== onPause = ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "=== onDestroy = ");
	}

	private void populateChatList() {
		// Maps each row key to a view in chat_list: the user's own messages fill the list_author
		// columns and incoming ones the list_client columns, and the empty strings leave the other
		// side blank.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
				chatList, R.layout.chat_list, new String[] { "list_author",
						"list_author_time", "list_client", "list_client_time",
						"author", "client" }, new int[] { R.id.list_author,
						R.id.list_author_time, R.id.list_client,
						R.id.list_client_time, R.id.author, R.id.client });
		chatView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "=== + onClick(View v) -");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 135, Menu.NONE,
				getResources().getString(R.string.menu_help))
				.setIcon(R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 136, Menu.NONE,
				getResources().getString(R.string.menu_erase))
				.setIcon(R.drawable.ic_menu_erase1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other id goes to the default handling.
		switch (item.getItemId()) {
		case 135:
			doHelp();
			return true;
		case 136:
			doEraseChat();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.menu_chat));
		builder.setMessage(getResources().getString(R.string.chat_guide));
		builder.setPositiveButton(getResources().getString(R.string.menu_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * The erase task runs only after the user confirms; cancelling just closes the dialog.
	 */
	private void doEraseChat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.menu_chat) + " - "
				+ getResources().getString(R.string.menu_erase));
		builder.setPositiveButton(getResources().getString(R.string.menu_dele),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						erase_to_chat = new EraseToChat();
						erase_to_chat.execute();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.menu_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Asks the server to delete the conversation for the current author and client and returns the
	 * HTTP status, or null when the request throws before a status is read.
	 */
	private class EraseToChat extends AsyncTask<Void, Void, Integer> {
		Integer res;
		HttpURLConnection conn;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Uri.encode escapes both addresses, so characters such as @ or ; reach the server
				// as data rather than as URL syntax.
				String urlStr = GeneralValues.chatPath + "chat.php?action="
						+ "delete" + "&author=" + Uri.encode(author)
						+ "&client=" + Uri.encode(client);
				Log.i("chat",
						"=== + ChatActivity - отправляем на сервер новое сообщение: "
								+ urlStr);
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				// Waits at most ten seconds to connect; no read timeout is set.
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-Agent", "Mozilla/5.0");
				conn.connect();
				int responseCode = conn.getResponseCode();
				res = responseCode;
				Log.i("chat",
						"=== + ChatActivity - ответ сервера (200 - все ОК): "
								+ res.toString());
			} catch (Exception e) {
				Log.i("chat",
						"=== + ChatActivity - ошибка соединения: "
								+ e.getMessage());
			} finally {
				conn.disconnect();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// A null result makes this comparison throw while unboxing, which lands in the
				// catch and shows the error toast; a non-200 status is only silent.
				if (result == 200) {
					Log.i("chat",
							"=== + ChatActivity - сообщение успешно ушло.");
				}
			} catch (Exception e) {
				Log.i("chat",
						"=== + ChatActivity - ошибка передачи сообщения:\n"
								+ e.getMessage());
				Toast.makeText(getApplicationContext(),
						"ошибка передачи сообщения", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reacts to the update broadcast by starting a fetch, but skips it rather than queueing when
	 * one is already running.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("chat",
					"=== + ChatActivity - ресивер получил сообщение - обновим ListView");
			if (!GeneralValues.main_doing) {
				new FetchChatsAsyncTask().execute();
			}
		}
	};
	UpdateReceiver upd_res;

	/**
	 * Posts the message text for the current author and client and returns the HTTP status; on 200
	 * the message box is cleared.
	 */
	private class InsertToChat extends AsyncTask<Void, Void, Integer> {
		Integer res;
		HttpURLConnection conn;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The text goes through URLEncoder with UTF-8, which turns spaces into plus signs,
				// while the addresses use Uri.encode, which writes spaces as %20.
				String urlStr = GeneralValues.chatPath + "chat.php?action="
						+ "insert" + "&author=" + Uri.encode(author)
						+ "&client=" + Uri.encode(client)
						+ "&text="
						+ URLEncoder.encode(textmsg.getText().toString().trim(), "UTF-8");
				Log.i("chat",
						"=== + ChatActivity - отправляем на сервер новое сообщение: "
								+ urlStr);
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-Agent", "Mozilla/5.0");
				conn.connect();
				int responseCode = conn.getResponseCode();
				res = responseCode;
				Log.i("chat",
						"=== + ChatActivity - ответ сервера (200 - все ОК): "
								+ res.toString());
			} catch (Exception e) {
				Log.i("chat",
						"=== + ChatActivity - ошибка соединения: "
								+ e.getMessage());
			} finally {
				conn.disconnect();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Only a 200 clears the box; any other status keeps the text so it can be sent
				// again.
				if (result == 200) {
					Log.i("chat",
							"=== + ChatActivity - сообщение успешно ушло.");
					textmsg.setText("");
				}
			} catch (Exception e) {
				Log.i("chat",
						"=== + ChatActivity - ошибка передачи сообщения:\n"
								+ e.getMessage());
				Toast.makeText(getApplicationContext(),
						"ошибка передачи сообщения", Toast.LENGTH_SHORT).show();
			} finally {
				// Runs on every outcome of this method, so the send button comes back after a
				// failure too.
				sendMsg.setEnabled(true);
			}
		}
	}

	/**
	 * Loads the conversation for author and client, rebuilds chatList and rebinds the list; a
	 * non-cancelable progress dialog blocks input meanwhile.
	 */
	private class FetchChatsAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the work starts and cleared in onPostExecute, so
			// onCreate and the receiver can see that a fetch is underway.
			GeneralValues.main_doing = true;
			Log.v(TAG, "=== onPreExecute = ");
			pDialog = new ProgressDialog(ChatActivity.this);
			pDialog.setMessage(getResources().getString(R.string.task_work));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// showing the ProgressBar
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// With last_time at 0 the query ends in action=select&data=0&author=...&client=...,
			// with both addresses escaped.
			lnk = GeneralValues.chatPath + "chat.php?action=" + "select&"
					+ KEY_DATA + "=" + last_time + "&author=" + Uri.encode(author)
					+ "&client=" + Uri.encode(client);
			Log.v(TAG, "=== lnk = " + lnk);
			JSONObject jsonObject = new HttpJsonParser().makeHttpRequest(lnk,
					REQUEST_METHOD_GET, null);
			Log.v(TAG, "=== jsonObject = " + jsonObject.toString());
			// обработка ответа на запрос
			try {
				// Only success equal to 1 replaces the list; any other value or a JSONException
				// leaves the previous chatList to be bound again.
				if (jsonObject.getInt(KEY_SUCCESS) == 1) {
					// A new list is built rather than cleared, so the adapter still bound keeps
					// the old rows until populateChatList runs.
					chatList = new ArrayList<HashMap<String, String>>();
					JSONArray jsonArray = jsonObject.getJSONArray(KEY_DATA);
					chat_count = jsonArray.length();
					// Walks the array from the last element to the first, so the list shows rows
					// in reverse of the server's order; with three elements, indices 2, 1, 0
					// become rows 0, 1, 2.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject JO = jsonArray.getJSONObject(i);
						Log.i("chat", "=================>>> "
								+ JO.getString("user_author") + " | "
								+ JO.getString("user_client") + " | "
								+ JO.getLong("user_data") + " | "
								+ JO.getString("user_text"));
						HashMap<String, String> map = new HashMap<String, String>();
						// Messages written by the user fill the author columns, and messages
						// addressed to the user fill the client columns; a message matching
						// neither is still added as an empty map and shows as a blank row.
						if (author.equals(JO.getString("user_author"))) {
							map.put("author", JO.getString("user_author"));
							map.put("client", "");
							map.put("list_author", JO.getString("user_text"));
							// user_data is read as milliseconds since the epoch and shown as
							// hours:minutes - day.month.year in the device's default time zone.
							map.put(
									"list_author_time",
									new SimpleDateFormat("HH:mm - dd.MM.yyyy")
											.format(new Date(JO
													.getLong("user_data"))));
							map.put("list_client", "");
							map.put("list_client_time", "");
						} else if (author.equals(JO.getString("user_client"))) {
							map.put("author", "");
							map.put("client", JO.getString("user_client"));
							map.put("list_author", "");
							map.put("list_author_time", "");
							map.put("list_client", JO.getString("user_text"));
							map.put(
									"list_client_time",
									new SimpleDateFormat("HH:mm - dd.MM.yyyy")
											.format(new Date(JO
													.getLong("user_data"))));
						}
						chatList.add(map);
					}
					Log.v(TAG, "=== familyList = " + chatList.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// The dialog is dismissed before rebinding, and main_doing is cleared last, so a new
			// fetch can start only once this one has fully finished.
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					populateChatList();
				}
			});
			GeneralValues.main_doing = false;
		}
	}
}
