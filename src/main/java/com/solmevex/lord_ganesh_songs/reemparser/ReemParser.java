/*
 * Fetches the gateway's pipe-separated text over HTTP, splits it into result sets, and saves song
 * rows into the local table. getPlainRecord is the only network step; on failure it broadcasts one
 * of the error actions from Constants and returns null instead of throwing. saveSongs and
 * getListItems pass that null on, so a failed fetch saves nothing. The calls block, so callers run
 * them off the main thread.
 */
package com.solmevex.lord_ganesh_songs.reemparser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.solmevex.lord_ganesh_songs.CommonMethods;
import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.util.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

public class ReemParser
{
	// one String[][] per result set of the gateway's answer, or null once the error is broadcast
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
			// A connect or read taking over 15 seconds raises SocketTimeoutException, which is
			// handled on its own.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			ArrayList<String[][]> arrRecords = new ArrayList<String[][]>();
			ArrayList<String[]> arrRows = new ArrayList<String[]>();
			String strLine;
			// A line is one row split on "|", and a blank line or the end of the stream closes a
			// set. For example "a|b", "c|d", "", "e|f" gives [[a,b],[c,d]] and [[e,f]]. Repeated
			// blank lines add no empty set, because the row list is empty by then.
			do
			{
				strLine = reader.readLine();
				if(strLine != null && strLine.length() > 0)
				{
					// String.split drops trailing empty fields, so "a|b|" gives only two fields.
					arrRows.add(strLine.split("\\|"));
				}
				else if(arrRows.size() > 0)
				{
					arrRecords.add(arrRows.toArray(new String[0][]));
					arrRows.clear();
				}
			}
			while(strLine != null);
			reader.close();
			// An empty response returns an empty list, not null.
			return arrRecords;
		}
		catch(SocketTimeoutException e)
		{
			// This catch must come before IOException, since SocketTimeoutException is a subclass
			// of it.
			context.sendBroadcast(new Intent(Constants.ERR_TIMEOUT));
		}
		catch(IOException e)
		{
			// With no connected network the error is ERR_NETWORK; otherwise the server is blamed
			// with ERR_SERVER.
			context.sendBroadcast(new Intent(Utilities.isNetworkAvailable(context) ? Constants.ERR_SERVER : Constants.ERR_NETWORK));
		}
		return null;
	}

	// saves every row of the first result set as a song of strList
	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String strList, Context context)
	{
		if(arrRecords == null || arrRecords.isEmpty())
		{
			// Returns before opening the database, so a failed fetch leaves the table untouched.
			return null;
		}
		SQLiteDatabase db = CommonMethods.openDatabase(context);
		// Only the first set is saved, and each row needs at least two fields.
		for(String[] song : arrRecords.get(0))
		{
			ContentValues values = new ContentValues();
			values.put("list", strList);
			values.put("title", song[Constants.SONG_TITLE]);
			values.put("url", song[Constants.SONG_URL]);
			// Replacing on conflict means a repeated list and url pair keeps the newest title.
			db.insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		db.close();
		// Returns the rows as received, not reread from the table.
		return arrRecords.get(0);
	}

	public String[][] getListItems(String strType, String strProgramId, Context context)
	{
		String strList = null;
		// The loop has no break, so when several lists match, the last title wins; with no match
		// strList stays null.
		for(String[] list : Constants.astrListTitle)
		{
			if(list[Constants.LIST_TYPE].equals(strType) && list[Constants.LIST_PROGRAMID].equals(strProgramId))
			{
				strList = list[Constants.LIST_TITLE];
			}
		}
		return saveSongs(getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETLISTITEMS&m::p1=" + strType + "&m::p2=" + strProgramId, context), strList, context);
	}
}
