/*
 * Fetches the newest songs from the gateway, saves them under the list "notification", and posts a
 * notification for the first one. Its tap broadcasts ACTION_PLAY_NOTIFICATION carrying the whole
 * {title, url} array.
 */
package com.solmevex.lord_ganesh_songs.services;

import android.app.IntentService;
import android.content.Intent;

import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.NotificationHelper;
import com.solmevex.lord_ganesh_songs.reemparser.ReemParser;

public class NotifyService extends IntentService
{
	public NotifyService()
	{
		super("NotifyService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		ReemParser rParser = new ReemParser();
		String[][] songs = rParser.saveSongs(rParser.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETNOTIFICATION", this), "notification", this);
		// Null means the fetch failed or returned nothing; a non-null result has at least one row,
		// since getPlainRecord never adds an empty set.
		if(songs != null)
		{
			String strTitle = songs[0][Constants.SONG_TITLE];
			Intent play = new Intent("com.solmevex.lord_ganesh_songs.ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails", songs[0]).putExtra("noti_songTitle", strTitle);
			// Id NOTIFICATION_ID + 1 keeps it apart from the now-playing and download
			// notifications.
			new NotificationHelper(this).showNotification(NotificationHelper.NOTIFICATION_ID + 1, "New song: " + strTitle, play);
		}
	}
}
