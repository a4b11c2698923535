/*
 * Keeps a local SQLite table of songs and helper routines around the shared player queue in
 * Constants, the home song list and user alerts. Songs travel everywhere as {title, url} arrays,
 * so the same arrays fill the queue, come back from queries and name the now-playing notification.
 * Every database call goes through openDatabase, which creates the table if needed, and each query
 * opens and closes its own connection. openAlert holds Constants.ERR_MSG_SHOWN true from showing
 * an alert until that alert is dismissed.
 */
package com.solmevex.lord_ganesh_songs;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class CommonMethods
{
	// one table of songs: one row per list and url
	public static SQLiteDatabase openDatabase(Context context)
	{
		SQLiteDatabase db = context.openOrCreateDatabase("songs.db", Context.MODE_PRIVATE, null);
		// Creating the table on every open means no separate setup step is needed. The composite
		// key lets one url sit in several lists but only once per list.
		db.execSQL("CREATE TABLE IF NOT EXISTS songs (list TEXT, title TEXT, url TEXT, PRIMARY KEY (list, url))");
		return db;
	}

	private static String[][] querySongs(String strWhere, String strArg, Context context)
	{
		SQLiteDatabase db = openDatabase(context);
		// strWhere is pasted into the SQL, so it must be a column name ("url" or "list") chosen by
		// this class; only the value is bound. Ordering by rowid returns songs in the order they
		// were written.
		Cursor cursor = db.rawQuery("SELECT title, url FROM songs WHERE " + strWhere + " = ? ORDER BY rowid", new String[] { strArg });
		// The array is sized from the cursor's row count, and each row is stored at the cursor's
		// position, so slot i holds row i.
		String[][] data = new String[cursor.getCount()][];
		while(cursor.moveToNext())
		{
			data[cursor.getPosition()] = new String[] { cursor.getString(0), cursor.getString(1) };
		}
		cursor.close();
		db.close();
		// An empty result gives null, not an empty array. For example, a url that was never saved
		// makes getSongDetails return null.
		return data.length > 0 ? data : null;
	}

	public static String[] getSongDetails(String strUrl, Context context)
	{
		String[][] data = querySongs("url", strUrl, context);
		// A url saved under several lists yields several rows; the earliest one in rowid order is
		// returned.
		return data != null ? data[0] : null;
	}

	public static String[][] getProgramSongListFromDatabase(String strList, Context context)
	{
		return querySongs("list", strList, context);
	}

	public static boolean CheckSongExistsinPlayerQueue(String[] song)
	{
		// Membership is decided by url alone, so the same url under another title counts as
		// already queued.
		return indexInPlayerQueue(song[Constants.SONG_URL]) != -1;
	}

	public static int indexInPlayerQueue(String strUrl)
	{
		// The scan returns the first matching index. A null strUrl never matches, because
		// equals(null) is false, so the result is then -1.
		for(int i = 0; i < Constants.player_queue.size(); i++)
		{
			if(Constants.player_queue.get(i)[Constants.SONG_URL].equals(strUrl))
			{
				return i;
			}
		}
		return -1;
	}

	public static void CallSongListAdapter(Context context, ArrayList<String[]> songs)
	{
		ArrayList<String> titles = new ArrayList<String>();
		for(String[] song : songs)
		{
			titles.add(song[Constants.SONG_TITLE]);
		}
		// HomeFragment.onCreateView must have run first, or lv_SongList is still null.
		HomeFragment.lv_SongList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
	}

	public static void createSongInfoNotification()
	{
		// The notification is posted only when the current url is in the queue; otherwise
		// bIsSongNoti keeps its old value.
		int iIndex = indexInPlayerQueue(Constants.strCurrentSong_URL);
		if(iIndex != -1)
		{
			MainActivity.mNotificationHelper.createNotification(Constants.player_queue.get(iIndex)[Constants.SONG_TITLE]);
			Constants.bIsSongNoti = true;
		}
	}

	/**
	 * Enqueues a download with default request settings and returns without waiting for it.
	 */
	public static void UpdateApp(String strUrl, Context context)
	{
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(strUrl)));
	}

	public static void openConnectionTimeoutAlert(Context context)
	{
		openAlert(context, "The connection timed out.");
	}

	public static void openInternalServerAlert(Context context)
	{
		openAlert(context, "The server could not answer.");
	}

	public static void openNetworkAlert(Context context)
	{
		openAlert(context, "No network connection.");
	}

	private static void openAlert(Context context, String strMessage)
	{
		// Set before showing, so other code can tell that an alert is already on screen.
		Constants.ERR_MSG_SHOWN = true;
		// The activity stored in MainActivity.cContext is preferred; the passed context is used
		// only when no activity has been created.
		new AlertDialog.Builder(MainActivity.cContext != null ? MainActivity.cContext : context).setMessage(strMessage).setPositiveButton("OK", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						Constants.ERR_MSG_SHOWN = false;
					}
				}).show();
	}
}
