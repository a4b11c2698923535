/*
 * Runs on the IntentService worker thread: it scans a snapshot of the player queue and names each
 * song's local file after the last path segment of its url. On a successful download it posts a
 * notification whose tap broadcasts ACTION_PLAY with the song's url and title.
 */
package com.solmevex.lord_ganesh_songs.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

// downloads the first song of the player queue that is not in the app's files yet
public class DownloadServices8 extends IntentService
{
	public DownloadServices8()
	{
		super("DownloadServices8");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Iterates a copy, so changes to the queue during a long download do not disturb this
		// loop.
		for(String[] song : new ArrayList<String[]>(Constants.player_queue))
		{
			// For example a url ending in "songs/102.mp3" maps to "102.mp3"; two urls with the
			// same last segment share one file.
			File file = new File(getFilesDir(), Uri.parse(song[Constants.SONG_URL]).getLastPathSegment());
			if(!file.exists())
			{
				try(InputStream in = new URL(song[Constants.SONG_URL]).openStream(); FileOutputStream out = new FileOutputStream(file))
				{
					byte[] buffer = new byte[8192];
					for(int n = in.read(buffer); n > 0; n = in.read(buffer))
					{
						out.write(buffer, 0, n);
					}
					Intent play = new Intent("com.solmevex.lord_ganesh_songs.ACTION_PLAY").putExtra("from", "downloadNotification")
							.putExtra("song_url", song[Constants.SONG_URL]).putExtra("song_title", song[Constants.SONG_TITLE]);
					// Uses id NOTIFICATION_ID + 2, so each download notification replaces the
					// previous one.
					new NotificationHelper(this).showNotification(NotificationHelper.NOTIFICATION_ID + 2, "Downloaded: " + song[Constants.SONG_TITLE], play);
				}
				catch(IOException e)
				{
					// The partial file is deleted so a later run treats the song as missing and
					// retries it.
					file.delete();
				}
				// Stops after the first missing song, whether it succeeded or not; later missing
				// songs wait for another intent.
				return;
			}
		}
	}
}
