/*
 * Handles a DownloadManager broadcast by looking up the download's status row and checking it for
 * STATUS_SUCCESSFUL. The success branch and both failure branches take no action. The cursor is
 * closed in every case.
 */
package com.solmevex.lord_ganesh_songs.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class DownloadReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//check status of download
		long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// When the id extra is missing, receivedID is -1, and the query is filtered on that value.
		query.setFilterById(receivedID);

		Cursor cur = downloadManager.query(query);

		int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
		// No matching row counts the same as a failed download.
		if (cur.moveToFirst())
		{
			if(cur.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) 
			{
				//download success
			}
			else
			{
				//download failed
		    }
		}
		else
		{
			//download failed
	    }
		//close cursor
		cur.close();
	}
}
