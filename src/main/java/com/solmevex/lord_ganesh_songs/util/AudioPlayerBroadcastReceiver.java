/*
 * Routes broadcast intents for the app to their handlers by action string. Notification buttons go
 * to player controls, timers start services, error actions raise alerts, and a reload refreshes
 * program lists. When MainActivity has no context or the app has exited, notification actions
 * relaunch the app through a splash activity and return early. Other actions go through a chain of
 * independent if blocks, so one intent can reach several of them. Much of the state is static
 * fields on MainActivity, Constants and GenericOnTouchListener, read and changed here. Network
 * fetches run on worker threads, and results come back to a Handler.
 */
package com.solmevex.lord_ganesh_songs.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solmevex.lord_ganesh_songs.CommonMethods;
import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.GenericOnTouchListener;
import com.solmevex.lord_ganesh_songs.MainActivity;
import com.solmevex.lord_ganesh_songs.MainSplash;
import com.solmevex.lord_ganesh_songs.NotificationHelper;
import com.solmevex.lord_ganesh_songs.SplashActivity;
import com.solmevex.lord_ganesh_songs.reemparser.ReemParser;
import com.solmevex.lord_ganesh_songs.services.DownloadServices8;
import com.solmevex.lord_ganesh_songs.services.NotifyService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver
{

	/**
	 * Context of the latest broadcast. It is saved so the worker threads and the reload handler
	 * below can use it after onReceive has moved on.
	 */
	private Context cContext;
	/**
	 * Alert throttle timestamps in milliseconds. lLastTime stays 0 until the first error-alert
	 * pass of this instance has run.
	 */
	private long lCurrentTime = 0, lLastTime = 0;
	private String[][] data;
	/**
	 * Last entry read by the RELOAD loop. Each worker thread uses its own split copy, not this
	 * field.
	 */
	private String strItem;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		cContext = context;
		
		
		Log.e("I m in Action", intent.getAction());
		Log.e("I m in App Exited", MainActivity.appExited ? "true" : "false");
		if(action!=null)
		{
			Log.e("In play song", "In play song"+action);
			Log.e("In play song", "In play song"+intent.getExtras());
			
			
			// Fallback path when the UI is absent or exited. Four notification actions are turned
			// into activity launches with FLAG_ACTIVITY_NEW_TASK, which is needed when starting
			// from a receiver context. Each one returns, so none of the handlers below run for
			// them.
			if(MainActivity.cContext == null || cContext == null || ((MainActivity.cContext != null) && MainActivity.appExited) )
			{
				Log.e("I m in null context", "I m in null context ok");
				if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_PLAY_NOTIFICATION")) 
				{
					Log.e("I m in play noti", "I m in play noti ok");
					Bundle b = intent.getExtras();
					Intent i = new Intent();
					i.setClassName("com.solmevex.lord_ganesh_songs", "com.solmevex.lord_ganesh_songs.MainSplash");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_songDetails", b.getStringArray("noti_songDetails"));
					i.putExtra("fromNotification", "1");
					cContext.startActivity(i);
					return;
				}
				else if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_OPEN_ALBUM")) 
				{
					Bundle b = intent.getExtras();
					Log.e("com.solmevex.lord_ganesh_songs","I m in display album noti ok");
					Intent i = new Intent();
					i.setClassName("com.solmevex.lord_ganesh_songs", "com.solmevex.lord_ganesh_songs.SplashActivity");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("noti_item_id", b.getString("noti_item_id"));
					i.putExtra("fromAlbumNotification", "1");
					cContext.startActivity(i);
					return;
				}
				else if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_UPGRADE")) 
				{
					Intent i = new Intent(cContext, SplashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("upgrade", "upgrade");
					cContext.startActivity(i);
					return;
				}
				else if(action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_PLAY_SONGINFONOTI"))
				{
					Log.e("In play song", "In play song");
					String strFrom = intent.getStringExtra("from");
					String strSongUrl = intent.getStringExtra("song_url");
					Log.e("In play song", "Song url "+strSongUrl+" From "+strFrom);
					// A missing URL becomes an empty string, so MainSplash always gets a non-null
					// song_url extra.
					if(strSongUrl == null)
					{
						strSongUrl = "";
					}
					if(strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification"))
					{ 		
						Intent i = new Intent(cContext,MainSplash.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("from1", strFrom);
						i.putExtra("song_url", strSongUrl);
						cContext.startActivity(i);
					}
					return;
				}
			}
			
			// The music-service pause and play commands are handled only when the receiving
			// context's package name differs from this app's package.
			if(!context.getApplicationInfo().packageName.equalsIgnoreCase("com.solmevex.lord_ganesh_songs"))
			{
				if(action.equalsIgnoreCase("com.android.music.musicservicecommand")) 
				{
					String strCommand = intent.getStringExtra("command");
					if(strCommand != null)
					{
						if(strCommand.equalsIgnoreCase("pause"))
						{
							MainActivity.firePauseButtonTouch();	
						}
						if(strCommand.equalsIgnoreCase("play"))
						{
							MainActivity.firePlayButtonTouch(Constants.strCurrentSong_URL);	
						}
					}
				}
			}

			if(action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
			{
				System.out.println("You are in boot completed");
				Log.e("In boot completed", "In boot completed");
				// On boot, NotifyService is started directly.
				Intent serviceLauncher = new Intent(context, NotifyService.class);
				context.startService(serviceLauncher);
			}
			
			if(action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.START_DOWNLOAD_SERVICE"))
			{
				Log.e("Download Service", "Download Service");
				// Each service start runs on its own short thread. The receiver itself returns at
				// once.
				Thread th = new Thread(new Runnable() ///Refrain from doing this on UI thread
				{
					public void run()
					{
						//calling the download service
						Intent intent = new Intent(cContext, DownloadServices8.class);
						intent.putExtra("downloadNextSong", "downloadNext");
						cContext.startService(intent);
					}
				});
				
				th.start();
				
				// On Xiaomi devices, this same broadcast is scheduled again 100000 ms (100 s)
				// later. FLAG_CANCEL_CURRENT replaces an earlier pending alarm with the same
				// action, so at most one repeat per action is queued. The download and notify
				// alarms differ by action, so they do not cancel each other.
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
				{
					AlarmManager am = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					Intent intent2 = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
					intent2.setAction("com.solmevex.lord_ganesh_songs.START_DOWNLOAD_SERVICE");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(cContext, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
					am.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pendingIntent);
				}
			}
			
			if(action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.START_NOTIFY_SERVICE"))
			{
				Log.e("Notify Service", "Notify Service");
				Thread th = new Thread(new Runnable() ///Refrain from doing this on UI thread
				{
					public void run()
					{
						//calling the notify service
						Intent intent = new Intent(cContext, NotifyService.class);
						cContext.startService(intent);
					}
				});
				
				th.start();
				
				if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
				{
					AlarmManager am = (AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE);
					Intent intent2 = new Intent(cContext, AudioPlayerBroadcastReceiver.class);
					intent2.setAction("com.solmevex.lord_ganesh_songs.START_NOTIFY_SERVICE");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(cContext, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
					am.set(AlarmManager.RTC, System.currentTimeMillis() + 100000, pendingIntent);
				}
			}
			
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.CLOSENOTI")) 
			{
				if(MainActivity.mNotificationHelper != null)
				{
					// The close action first pauses playback, then removes the song notification
					// and clears its flag, all guarded by the notification helper being present.
					MainActivity.firePauseButtonTouch();
					MainActivity.mNotificationHelper.clearNotification();
					Constants.bIsSongNoti = false;
				}
			}
			
			///////////////////////////////////OUTGOING CALLS /////////////////////////////////////////////
			if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL"))
			{
				///////////////Pause the player if it is running when a call is placed

				if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
				{
					MainActivity.firePauseButtonTouch();
				}

			}
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_PLAY")) 
			{
				String strFrom = intent.getStringExtra("from");
				// Only download notifications carry a song URL to play here. The row is looked up
				// from the URL, and it plays only if MainActivity still has a context.
				if(strFrom != null && strFrom.equalsIgnoreCase("downloadNotification"))
				{
					String strUrl = intent.getStringExtra("song_url");
					
					String[] data = CommonMethods.getSongDetails(strUrl, context);

					if(MainActivity.cContext != null)
						MainActivity.PlaySong(data);
					
				}
			}
			
			// Every action below this point is handled only when the action is not
			// ACTION_PLAY_SONGINFONOTI, because of this if/else.
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_PLAY_SONGINFONOTI")) 
			{
					String strFrom = intent.getStringExtra("from");
					if(strFrom != null && strFrom.equalsIgnoreCase("songInfoNotification"))
					{
						String strUrl = intent.getStringExtra("song_url");
	
						// When a player exists, MainActivity is brought up and the player drawer
						// is opened. The song_url that was read is not used in this branch.
						if(GenericOnTouchListener.mediaPlayer != null)
						{
							Intent int1 = new Intent(MainActivity.cContext, MainActivity.class);
							MainActivity.cContext.startActivity(int1);
							MainActivity.mainPlayerDrawer.open();
						
						}
						
					}
				
			}
			else
			{
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_LOUNGE_PLAY_SONG")) 
			{
				
				ReemParser rParser = new ReemParser();
				
				if(intent != null && intent.getStringExtra("grid") != null)
				{
					// Fetches the track for the "grid" extra from the gateway, saves it under
					// "banner", and plays the first saved row.
					ArrayList<String[][]> arrItemRecord = rParser.getPlainRecord(Constants.strBaseUrl+"Gateway/GatewayServlet?RS=BRTimes&RId=GETTRACKWITHGRID&m::p3="+intent.getStringExtra("grid"), context);
					String[][] strSongDetails = rParser.saveSongs(arrItemRecord, "banner", context);
					if(strSongDetails != null)
						MainActivity.PlaySong(strSongDetails[0]);
				}
				else
				{
					// Without a grid extra, onReceive ends here, so none of the later handlers or
					// the alert throttle run.
					return;
				}
			}
			
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_PLAY_NOTIFICATION")) 
			{
				Bundle b = intent.getExtras();

				
					if(b != null)
					{
						String[] arrSongDetails = b.getStringArray("noti_songDetails");

						
						if(arrSongDetails != null)
						{
							// The song-details array from the notification is played as is, and
							// the player drawer is opened.
							MainActivity.PlaySong(arrSongDetails);
							MainActivity.mainPlayerDrawer.open();
						}
					}
			}
			
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_OPEN_ALBUM")) 
			{
				 String strAlbumId = intent.getStringExtra("noti_item_id");
				 if(strAlbumId != null)
				 {
				 }
			}
			
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.ACTION_UPGRADE")) 
			{
				// The upgrade URL is the base URL joined with the APK name.
				CommonMethods.UpdateApp(Constants.strBaseUrl+Constants.apkName,MainActivity.cContext);
			}
			
			if (action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) 
			{
				System.out.println("PHONE LOCK");
			}
			
			if (action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) 
			{
				System.out.println("PHONE UNLOCK");
			}
			
			//Previous Button
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.PREVIOUS")) 
			{
				// Previous, pause and next act only when the YouTube view exists and is hidden.
				// Each one rebuilds the song-info notification afterwards so it shows the new
				// state.
				if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
				{
					GenericOnTouchListener.playPreviousSong(GenericOnTouchListener.view);
	            	CommonMethods.createSongInfoNotification();
				}
			}
			//Pause Button
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.PAUSE")) 
			{
				// The pause button toggles. It pauses a playing player, and it resumes a paused
				// one through the play-button click handler.
				if (GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying() && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE) 
				{
					GenericOnTouchListener.mediaPlayer.pause();
					CommonMethods.createSongInfoNotification();
				} 
				else if(GenericOnTouchListener.mediaPlayer != null && !GenericOnTouchListener.mediaPlayer.isPlaying() && MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
	            {
	            	GenericOnTouchListener.playButtonClick(MainActivity.playButton);
	            	CommonMethods.createSongInfoNotification();
	            }
			}
			//Next Button
			if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.NEXT")) 
			{
				if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
				{
					GenericOnTouchListener.playNextSong(1);
					CommonMethods.createSongInfoNotification();
				}
			}
			if (action.equalsIgnoreCase(Constants.RELOAD)) 
			{
				
				// The handler is created inside onReceive, on the receiver's thread, so worker
				// results are applied back on that thread. A message is applied only when arg1 is
				// 1, obj is non-null and the network is up. Its list is stored at index arg2, and
				// its entry is removed from the dirty list.
				Handler handler = new Handler(){
					@Override
					 public void handleMessage(Message msg) 
					{
						if(msg.arg1==1)
						{					
							if(msg.obj != null)
							{
								if(Utilities.isNetworkAvailable(cContext))
								{
						    		
									
									// The index check skips results whose slot no longer exists in
									// astrProgramListSong.
									if(Constants.astrProgramListSong.size()>msg.arg2)
									{
										Constants.astrProgramListSong.set(msg.arg2,(String[][]) msg.obj);
									}
									
									// Removal is matched on the rejoined "index,type,programId"
									// string. It happens here in the handler, not inside the loop
									// that iterates the dirty list.
									int iIndex = Constants.arrDirtyProgramList.indexOf(msg.getData().getString("strItem"));
									if(iIndex !=-1 && iIndex  < Constants.arrDirtyProgramList.size())
									{
										Constants.arrDirtyProgramList.remove(iIndex);
									}
									
									
								}
							}
						}
					}
				  };
					
					// Each dirty entry has the form "index,type,programId". For example,
					// "3,album,42" starts a worker that fetches the items for type "album" and
					// program "42". The worker then posts them with arg2 = 3.
					for (Iterator<String> dfIter = Constants.arrDirtyProgramList.iterator(); dfIter.hasNext();)
					{
						strItem = dfIter.next();
						String[] arr = strItem.split(",");
						final String strListItemType = arr[1];
						final String strProgramid = arr[2];
						Thread worker = new Thread(new Runnable() 
			            {
						   public void run() 
						   {
							   int iCurrent = Integer.parseInt(arr[0]);
								// do your network query
								ReemParser rParser= new ReemParser(); 
								String[][] str = rParser.getListItems(strListItemType,strProgramid, cContext);
								 Message msg = new Message();
								 msg.obj= str;
								 msg.arg1= 1;
								 msg.arg2= iCurrent;
								 msg.getData().putString("strItem", TextUtils.join(",", arr));
								 handler.sendMessage(msg);
						   }
			           });

						worker.start();
					}
					
			}

			// Throttle. The block runs only when more than 5000 ms have passed since lLastTime.
			// Error alerts are shown only while lLastTime is still 0, so at most once per receiver
			// instance. Example: with lLastTime 0, the first error shows its alert and sets
			// lLastTime to now. A CLEARNOTI arriving 3000 ms later fails the 5000 ms check and
			// does nothing.
			lCurrentTime = (new Date()).getTime();
			if ((lCurrentTime - lLastTime) > 5000) 
			{

				if (lLastTime == 0) 
				{

					// Each alert is also skipped if Constants.ERR_MSG_SHOWN is already set.
					if (action.equalsIgnoreCase(Constants.ERR_TIMEOUT) && !Constants.ERR_MSG_SHOWN)
					{
						CommonMethods.openConnectionTimeoutAlert(context);
					}
					if (action.equalsIgnoreCase(Constants.ERR_SERVER) && !Constants.ERR_MSG_SHOWN && context != null)
					{
						CommonMethods.openInternalServerAlert(context);
					}
					
					if (action.equalsIgnoreCase(Constants.ERR_NETWORK) && !Constants.ERR_MSG_SHOWN)
					{
						CommonMethods.openNetworkAlert(context);
					}
					
					
					lLastTime = (new Date()).getTime();
				}

				
				if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.REG_CONNECTIVITY"))
				{
				}
				
				
				if (action.equalsIgnoreCase("com.solmevex.lord_ganesh_songs.CLEARNOTI"))
				{
					// The notification is cleared only when MainActivity has no context, that is,
					// when no UI is running.
					if(MainActivity.cContext == null)
					{
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent intent2 = new Intent(context, AudioPlayerBroadcastReceiver.class);
						intent2.setAction("com.solmevex.lord_ganesh_songs.CLEARNOTI");
						// Builds a PendingIntent with the same identity (this receiver, the
						// CLEARNOTI action, request code 0), so cancel removes any alarm holding
						// an equal PendingIntent.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
						am.cancel(pendingIntent);
						Log.e("Cancelled now", "Cancelled the alarm");
						NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nMgr.cancel(NotificationHelper.NOTIFICATION_ID);	
					}
				}

			}
			}
		}
	}
}
