/*
 * Runs as a foreground service that asks a chat server for a message count every three seconds
 * and, when the count changes, stores it in ChatActivity.chat_count and broadcasts a list-update
 * intent. onStart posts a notification that reopens ChatActivity, moves the service to the
 * foreground, then starts a daemon thread. The thread's loop runs while the static flag done is
 * true. Each pass builds a URL from GeneralValues.chatPath and ChatActivity's author and client,
 * reads the whole response as text and parses it as an integer.
 */
package org.zenladex.treesfamilies;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChatService extends Service
{
    public static final String ServiceIntent = "custom.CHAT_SERVICE";
	/**
	 * Shared static flag checked at the top of each pass, so setting it false from elsewhere stops
	 * the thread only after its current pass and sleep finish.
	 */
	public static boolean			done			= true;
	Thread							thr;
	HttpURLConnection				conn;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound, only started.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.i("chat", "=== + FoneService - запуск сервиса");
		// поднимаем сервис на передний план с уведомлением
		Intent notificationIntent = new Intent(getApplicationContext(), ChatActivity.class);
		// CLEAR_TOP with SINGLE_TOP makes a tap bring an existing ChatActivity to the front
		// instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
		// target.
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(
				getApplicationContext());
		builder.setContentIntent(pIntent).setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon))
				.setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.task_work));
		// Notification id 101 identifies the foreground notification; startLoop runs on every
		// onStart call, and each call creates a new thread while thr keeps only the latest.
		startForeground(101, builder.build());
		// поток запускаем
		startLoop();
	}
	
	private void startLoop()
	{
		thr = new Thread(new Runnable()
		{
			String	ansver;
			String	lnk;
			
			@Override
			public void run()
			{
				Log.i("chat", "=== + FoneService --------------- run()");
				while(done)
				{
					// The URL is rebuilt each pass, so changes to ChatActivity.author or client
					// are picked up; Uri.encode keeps spaces or '&' in names from breaking the
					// query string.
					lnk = GeneralValues.chatPath + "chat.php?action=count&author=" + Uri.encode(ChatActivity.author) + "&client=" + Uri.encode(ChatActivity.client);
					Log.i("chat", "=== + FoneService --------------- run() while (true)");
					try
					{
						Log.i("chat", "=== + FoneService --------------- ОТКРОЕМ СОЕДИНЕНИЕ" + lnk);
						// открываем соединение
						conn = (HttpURLConnection)new URL(lnk).openConnection();
						// The 10-second read and connect timeouts bound how long one pass can
						// block before the exception path logs and moves on.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("User-Agent", "Mozilla/5.0");
						conn.setDoInput(true);
						conn.connect();
					}
					catch(Exception e)
					{
						Log.i("chat", "=== + FoneService ошибка: " + e.getMessage());
					}
					try
					{
						// ответ
						InputStream inputStream = conn.getInputStream();
						// Lines are appended without separators, so a multi-line reply is joined
						// into one string before parsing.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
						String inputLine;
						StringBuilder builder = new StringBuilder();
						while((inputLine = reader.readLine()) != null)
						{
							builder.append(inputLine);
						}
						// выводим полный ответ
						Log.i("chat", "=== + FoneService - полный ответ сервера:\n" + builder.toString());
						ansver = builder.toString();
						Log.i("chat", "=== + ansver: " + ansver);
						inputStream.close();
						reader.close();
					}
					catch(Exception e)
					{
						Log.i("chat", "=== + FoneService ошибка: " + e.getMessage());
					}
					finally
					{
						conn.disconnect();
						Log.i("chat", "=== + FoneService --------------- ЗАКРОЕМ СОЕДИНЕНИЕ");
					}
					// получен ответ и начали проверку
					if(ansver != null && !ansver.trim().equals(""))
					{
						try
						{
							Log.i("chat", "=== + FoneService ---------- ответ содержит JSON1: " + ChatActivity.chat_count);
							Log.i("chat", "=== + FoneService ---------- ответ содержит JSON2: " + Integer.parseInt(ansver));
							// A negative chat_count blocks any update; e.g. chat_count 5 with
							// reply "7" stores 7, but chat_count -1 with reply "7" changes
							// nothing.
							if(ChatActivity.chat_count >= 0 && Integer.parseInt(ansver) != ChatActivity.chat_count)
							{
								// The count is stored before main_doing is checked, so while
								// main_doing is true the change is recorded without a broadcast
								// and later passes see no difference to announce.
								ChatActivity.chat_count = Integer.parseInt(ansver);
								// посылаем сообщение активити об изменении значения
								// счетчика
								Log.i("chat", "+ com.zenladex.myfamilyonline.action.UPDATE_ListView");
								// при GeneralValues.main_doing не посылаем !
								if(!GeneralValues.main_doing)
									sendBroadcast(new Intent("ru.org.familytree.action.UPDATE_ListView"));
							}
						}
						catch(NumberFormatException e)
						{
							// A non-numeric reply such as "abc" makes parseInt throw; it is logged
							// and the count is left as it was.
							Log.i("chat", "=== + FoneService ошибка: " + e.getMessage());
						}
					}
					else
					{
						Log.i("chat", "=== + FoneService ---------- ответ не содержит JSON!");
					}
					try
					{
						// Pause of 3000 ms between polls; an interrupt is caught and the loop
						// keeps going.
						Thread.sleep(3000);
					}
					catch(Exception e)
					{
						Log.i("chat", "=== + FoneService - ошибка процесса: " + e.getMessage());
					}
				}
			}
		});
		// As a daemon the thread does not keep the process's JVM alive by itself.
		thr.setDaemon(true);
		thr.start();
	}
}
