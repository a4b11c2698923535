/*
 * Builds and posts notifications whose tap and buttons send broadcasts rather than start
 * activities. createNotification posts the ongoing now-playing notification under NOTIFICATION_ID;
 * the services post one-off notifications under ids offset from it (+1 for a new song, +2 for a
 * download), so each kind replaces only its own earlier one. clearNotification removes only the
 * now-playing one.
 */
package com.solmevex.lord_ganesh_songs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper
{
	public static final int NOTIFICATION_ID = 1000000;
	private Context mContext;
	private NotificationManager mNotificationManager;

	public NotificationHelper(Context context)
	{
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// the now-playing notification; AudioPlayerBroadcastReceiver handles its broadcasts
	public void createNotification(String strTitle)
	{
		// The action intents capture Constants.strCurrentSong_URL at build time, so a notification
		// names the song that was current when it was posted.
		mNotificationManager.notify(NOTIFICATION_ID, builder(strTitle, action("ACTION_PLAY_SONGINFONOTI")).setOngoing(true)
				.addAction(android.R.drawable.ic_media_previous, "Previous", broadcast(action("PREVIOUS")))
				.addAction(android.R.drawable.ic_media_pause, "Play/Pause", broadcast(action("PAUSE")))
				.addAction(android.R.drawable.ic_media_next, "Next", broadcast(action("NEXT")))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", broadcast(action("CLOSENOTI"))).build());
	}

	public void showNotification(int iId, String strTitle, Intent intent)
	{
		// Auto-cancel removes the notification once it is tapped.
		mNotificationManager.notify(iId, builder(strTitle, intent).setAutoCancel(true).build());
	}

	public void clearNotification()
	{
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	private Notification.Builder builder(String strTitle, Intent intent)
	{
		return new Notification.Builder(mContext).setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(strTitle).setContentIntent(broadcast(intent));
	}

	private Intent action(String strAction)
	{
		// For example "PAUSE" becomes "com.solmevex.lord_ganesh_songs.PAUSE".
		return new Intent("com.solmevex.lord_ganesh_songs." + strAction).putExtra("from", "songInfoNotification").putExtra("song_url", Constants.strCurrentSong_URL);
	}

	private PendingIntent broadcast(Intent intent)
	{
		// All use request code 0 with FLAG_UPDATE_CURRENT: intents with the same action match one
		// PendingIntent and only have their extras replaced, while different actions give distinct
		// ones.
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
