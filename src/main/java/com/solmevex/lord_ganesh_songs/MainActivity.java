/*
 * Runs the main screen. onCreate publishes the activity and its views in static fields, creates
 * the shared MediaPlayer once, wires the player buttons and phone-state listener, starts loading
 * the program lists, and handles launch extras that ask it to play a song or fetch an upgrade.
 * PlaySong queues a song, resets the player and prepares it asynchronously; the prepared listener
 * then starts playback and posts the now-playing notification. The lists are fetched on a
 * background thread and applied on the UI thread, ending with a RELOAD broadcast.
 */
package com.solmevex.lord_ganesh_songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.SlidingDrawer;

import com.solmevex.lord_ganesh_songs.reemparser.ReemParser;
import com.solmevex.lord_ganesh_songs.util.AudioFocusChange;
import com.solmevex.lord_ganesh_songs.util.GHoriListViewAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity
{
	/**
	 * Set to the activity in onCreate; PlaySong, firePauseButtonTouch and CommonMethods.openAlert
	 * read it.
	 */
	public static Context cContext = null;
	public static boolean isOnResume = false;
	/**
	 * True after onDestroy and false again once an activity is created.
	 */
	public static boolean appExited = false;
	// the video player is not in this app: its view stays gone
	public static View youTubeView = null;
	public static Button playButton = null;
	public static NotificationHelper mNotificationHelper = null;
	public static SlidingDrawer mainPlayerDrawer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		cContext = this;
		appExited = false;
		youTubeView = findViewById(R.id.youTubeView);
		playButton = findViewById(R.id.playButton);
		mainPlayerDrawer = findViewById(R.id.mainPlayerDrawer);
		mNotificationHelper = new NotificationHelper(this);
		// The player is made only once per process, so a recreated activity keeps the same player,
		// and the prepared listener is registered only then.
		if(GenericOnTouchListener.mediaPlayer == null)
		{
			GenericOnTouchListener.mediaPlayer = new MediaPlayer();
			GenericOnTouchListener.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
					CommonMethods.createSongInfoNotification();
				}
			});
		}
		GenericOnTouchListener listener = new GenericOnTouchListener();
		// One listener instance serves all four buttons and switches on the view id.
		for(int id : new int[] { R.id.playButton, R.id.pauseButton, R.id.nextButton, R.id.previousButton })
		{
			findViewById(id).setOnTouchListener(listener);
		}
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		// Returns at once; the lists arrive later on the UI thread.
		loadProgramLists();

		// the extras of SplashActivity or MainSplash, when a broadcast found the app closed
		Intent intent = getIntent();
		String[] song = intent.getStringArrayExtra("noti_songDetails");
		if(intent.getStringExtra("song_url") != null)
		{
			// A song_url extra wins over noti_songDetails and is looked up in the local table; an
			// unknown url gives null, and then nothing plays.
			song = CommonMethods.getSongDetails(intent.getStringExtra("song_url"), this);
		}
		if(song != null)
		{
			PlaySong(song);
			// Opening the drawer shows the player for the song just started.
			mainPlayerDrawer.open();
		}
		if(intent.getStringExtra("upgrade") != null)
		{
			CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, this);
		}
	}

	@Override
	protected void onDestroy()
	{
		appExited = true;
		super.onDestroy();
	}

	// asks the gateway for the program lists, marks each one dirty and has the receiver load their songs
	private void loadProgramLists()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final ArrayList<String[][]> arrRecords = new ReemParser().getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RS=BRTimes&RId=GETPROGRAMLIST", MainActivity.this);
				// On failure getPlainRecord has already broadcast its error and returned null, so
				// the lists loaded before stay as they were.
				if(arrRecords != null && arrRecords.size() > 0)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Only the first result set is used; each row is {title, type,
							// programId}.
							Constants.astrListTitle = arrRecords.get(0);
							Constants.arrDirtyProgramList.clear();
							Constants.astrProgramListSong.clear();
							for(int i = 0; i < Constants.astrListTitle.length; i++)
							{
								// For example, list 0 of type t and program p is marked "0,t,p".
								Constants.arrDirtyProgramList.add(i + "," + Constants.astrListTitle[i][Constants.LIST_TYPE] + "," + Constants.astrListTitle[i][Constants.LIST_PROGRAMID]);
								// The null placeholders keep astrProgramListSong aligned by index
								// with astrListTitle until the songs are filled in.
								Constants.astrProgramListSong.add(null);
							}
							((Gallery) findViewById(R.id.programListGallery)).setAdapter(new GHoriListViewAdapter(MainActivity.this));
							// Sent only after the dirty list is filled and the gallery is set.
							sendBroadcast(new Intent(Constants.RELOAD));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Requests audio focus with a new listener each call, adds the song to the queue only if its
	 * url is new, and makes it the current song.
	 */
	public static void PlaySong(String[] song)
	{
		((AudioManager) cContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(new AudioFocusChange(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(!CommonMethods.CheckSongExistsinPlayerQueue(song))
		{
			Constants.player_queue.add(song);
		}
		// Set before preparing, so the prepared listener's notification finds this song in the
		// queue.
		Constants.strCurrentSong_URL = song[Constants.SONG_URL];
		try
		{
			// started, and the now-playing notification posted, once prepared
			GenericOnTouchListener.mediaPlayer.reset();
			GenericOnTouchListener.mediaPlayer.setDataSource(Constants.strCurrentSong_URL);
			GenericOnTouchListener.mediaPlayer.prepareAsync();
		}
		catch(IOException e)
		{
			// After an IOException the song is still queued and current, but nothing plays.
			e.printStackTrace();
		}
	}

	public static void firePauseButtonTouch()
	{
		// cContext must hold an Activity here, or the cast fails.
		fireTouch(((Activity) cContext).findViewById(R.id.pauseButton));
	}

	/**
	 * The url argument is not used; the touch acts on whatever song is current.
	 */
	public static void firePlayButtonTouch(String url)
	{
		fireTouch(playButton);
	}

	private static void fireTouch(View button)
	{
		// Only a down event is sent, which is what GenericOnTouchListener acts on.
		button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
