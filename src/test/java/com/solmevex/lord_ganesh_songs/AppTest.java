/*
 * Drives the app end to end under Robolectric against a local gateway process started from
 * stubs/Gateway.java, which also serves the songs under "songs/". Each test starts through a
 * splash activity and waits for the program lists and their songs to load. It then acts through
 * button touches, broadcasts or PendingIntents and checks the shadow MediaPlayer's data source and
 * state, posted notifications, saved rows and started services. Static state in Constants and
 * GenericOnTouchListener outlives each test, so setUp resets it.
 */
package com.solmevex.lord_ganesh_songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.*;

import com.solmevex.lord_ganesh_songs.reemparser.ReemParser;
import com.solmevex.lord_ganesh_songs.services.*;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	private static final String ACTION = "com.solmevex.lord_ganesh_songs.";
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		// The system property doubles as a once-per-JVM flag. The child process prints its port as
		// its first line, which the Scanner reads, and the shutdown hook stops the process when
		// the JVM exits.
		if(System.getProperty("gateway") == null)
		{
			// the gateway stand-in on a free port, once for the whole run
			Process gateway = new ProcessBuilder("java", "stubs/Gateway.java", "0").start();
			Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
			System.setProperty("gateway", "http://127.0.0.1:" + new Scanner(gateway.getInputStream()).nextLine() + "/");
		}
		Constants.strBaseUrl = System.getProperty("gateway");
		app = RuntimeEnvironment.getApplication();
		MainActivity.cContext = null;
		// A null player makes the next onCreate build a fresh one with its prepared listener.
		GenericOnTouchListener.mediaPlayer = null;
		Constants.player_queue.clear();
		// An empty queue and no current song make the play button start from the first queued
		// song.
		Constants.strCurrentSong_URL = null;
		// Every data source reports 60000 ms of length and no preparation delay, so prepareAsync
		// completes as soon as the main looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls up to 500 times at 20 ms, about ten seconds, then fails; running the main looper
		// each round delivers runOnUiThread posts and broadcasts.
		for(int i = 0; !condition.getAsBoolean(); i++)
		{
			assertTrue(i < 500);
			Thread.sleep(20);
			idle();
		}
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String url(String grid)
	{
		// For example grid "101" gives the base url followed by "songs/101.mp3".
		return Constants.strBaseUrl + "songs/" + grid + ".mp3";
	}

	// through the splash screen that the launcher or a broadcast started
	private MainActivity start(Class<? extends Activity> splash, Intent intent) throws Exception
	{
		// Cleared so waitFor cannot pass on lists left over from an earlier test.
		Constants.astrListTitle = new String[0][];
		Robolectric.buildActivity(splash, intent).setup();
		// The splash has finished after starting MainActivity, and the intent it started carries
		// the forwarded extras.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Waits until the lists are set and the RELOAD handling has filled every list's songs.
		waitFor(() -> Constants.astrListTitle.length > 0 && !Constants.astrProgramListSong.contains(null));
		return activity;
	}

	private MainActivity start() throws Exception
	{
		return start(SplashActivity.class, new Intent());
	}

	private MainActivity startPlaying() throws Exception
	{
		MainActivity activity = start();
		// Queues the "Aarti" songs saved during start; play then begins with the first of them,
		// "101".
		Constants.player_queue.addAll(Arrays.asList(CommonMethods.getProgramSongListFromDatabase("Aarti", app)));
		touch(activity, R.id.playButton);
		assertPlaying("101");
		return activity;
	}

	private void touch(Activity activity, int id)
	{
		// Only a down event is sent, since the listener ignores other actions.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	private void send(Intent intent)
	{
		app.sendBroadcast(intent);
		idle();
	}

	private void send(PendingIntent intent) throws Exception
	{
		intent.send();
		idle();
	}

	private void assertPlaying(String grid)
	{
		assertEquals(DataSource.toDataSource(url(grid)), shadowOf(GenericOnTouchListener.mediaPlayer).getDataSource());
		assertTrue(GenericOnTouchListener.mediaPlayer.isPlaying());
	}

	private static void assertPaused()
	{
		assertFalse(GenericOnTouchListener.mediaPlayer.isPlaying());
	}

	private Notification notification(int id)
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationHelper.NOTIFICATION_ID + id);
	}

	private Intent startedService() throws Exception
	{
		Intent[] started = new Intent[1];
		// The one-cell array lets the lambda hand the found intent back.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		return started[0];
	}

	@Test
	public void startShowsTheGatewaysListsSongListAndPlayer() throws Exception
	{
		MainActivity activity = start();
		Gallery gallery = activity.findViewById(R.id.programListGallery);
		assertEquals("Bhajan", ((TextView) gallery.getAdapter().getView(1, null, gallery)).getText().toString());
		// The gateway returns two lists, so there are two song slots.
		assertEquals(2, Constants.astrProgramListSong.size());
		assertSame(activity, HomeFragment.lv_SongList.getContext());
		assertSame(activity.findViewById(R.id.mainPlayerDrawer), MainActivity.mainPlayerDrawer);
	}

	@Test
	public void reloadSavesEveryDirtyList() throws Exception
	{
		start();
		// RELOAD is the first broadcast of the run, and once it has been handled no list is left
		// dirty.
		assertEquals(Constants.RELOAD, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(Constants.arrDirtyProgramList.isEmpty());
		assertEquals("Vakratunda Mahakaya", Constants.astrProgramListSong.get(1)[1][Constants.SONG_TITLE]);
		assertEquals(url("102"), CommonMethods.getProgramSongListFromDatabase("Aarti", app)[1][Constants.SONG_URL]);
	}

	@Test
	public void tappingListTitlesQueuesTheirSongsOnce() throws Exception
	{
		Gallery gallery = start().findViewById(R.id.programListGallery);
		TextView bhajan = (TextView) gallery.getAdapter().getView(1, null, gallery);
		gallery.getAdapter().getView(0, null, gallery).performClick();
		bhajan.performClick();
		gallery.getAdapter().getView(0, null, gallery).performClick();
		// The Bhajan song at queue index 2 shows that the second tap on the first list queued
		// nothing new.
		assertEquals("Ganpati Bappa Morya", Constants.player_queue.get(2)[Constants.SONG_TITLE]);
		// The tapped title is shown in white.
		assertEquals(Color.WHITE, bhajan.getCurrentTextColor());
		assertEquals(4, HomeFragment.lv_SongList.getAdapter().getCount());
	}

	@Test
	public void playerButtonsStepThroughTheQueue() throws Exception
	{
		MainActivity activity = startPlaying();
		touch(activity, R.id.nextButton);
		// With two Aarti songs queued, the first next moves from 101 to 102 and the second steps
		// past the end, so 102 keeps playing.
		touch(activity, R.id.nextButton);
		assertPlaying("102");
		touch(activity, R.id.previousButton);
		touch(activity, R.id.pauseButton);
		assertPaused();
		// The current url is set, so play resumes 101 rather than restarting the queue.
		touch(activity, R.id.playButton);
		assertPlaying("101");
	}

	@Test
	public void focusAndCallsPauseAndResumeUnlessTheUserPaused() throws Exception
	{
		MainActivity activity = startPlaying();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		// A transient loss pauses and a gain resumes, because the user did not pause.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertPaused();
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPlaying("101");
		// The ringing state pauses through the phone-state listener, and the gain after it must
		// not resume.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPaused();
		// An up on the pause button marks a user pause, so the next gain also leaves the player
		// paused.
		activity.findViewById(R.id.pauseButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPaused();
		// Play clears the user-pause flag, and a permanent loss then pauses and abandons focus
		// with the same listener.
		touch(activity, R.id.playButton);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertPaused();
		assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void nowPlayingNotificationButtonsControlThePlayer() throws Exception
	{
		startPlaying();
		Notification playing = notification(0);
		assertEquals("Jai Ganesh Deva", shadowOf(playing).getContentTitle());
		// The actions follow createNotification's order: 0 previous, 1 play/pause, 2 next, 3
		// close.
		send(playing.actions[2].actionIntent);
		assertPlaying("102");
		send(playing.actions[0].actionIntent);
		send(playing.actions[1].actionIntent);
		assertPaused();
		send(playing.actions[1].actionIntent);
		assertPlaying("101");
		// Tapping the notification body opens the player drawer.
		send(playing.contentIntent);
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		// Close pauses the player and removes the now-playing notification.
		send(playing.actions[3].actionIntent);
		assertPaused();
		assertNull(notification(0));
	}

	@Test
	public void outgoingCallPauses() throws Exception
	{
		startPlaying();
		send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertPaused();
	}

	@Test
	public void loungeTrackIsSavedAndPlayed() throws Exception
	{
		start();
		// The "202" song from this broadcast is saved under the "banner" list and played.
		send(new Intent(ACTION + "ACTION_LOUNGE_PLAY_SONG").putExtra("grid", "202"));
		assertPlaying("202");
		assertEquals(url("202"), CommonMethods.getProgramSongListFromDatabase("banner", app)[0][Constants.SONG_URL]);
	}

	@Test
	public void newSongNotificationPlaysTheNewestSong() throws Exception
	{
		start();
		send(new Intent(ACTION + "START_NOTIFY_SERVICE"));
		// The broadcast only starts NotifyService; the test runs that intent itself, and the
		// service's notification uses id NOTIFICATION_ID + 1.
		Robolectric.buildIntentService(NotifyService.class, startedService()).create().handleIntent();
		send(notification(1).contentIntent);
		assertPlaying("202");
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
	}

	@Test
	public void downloadFetchesTheFirstMissingSongAndItsNotificationPlaysIt() throws Exception
	{
		start();
		Constants.player_queue.addAll(Arrays.asList(CommonMethods.getProgramSongListFromDatabase("Aarti", app)));
		// An empty "101.mp3" makes 101 count as downloaded, so the service fetches 102.
		new File(app.getFilesDir(), "101.mp3").createNewFile();
		send(new Intent(ACTION + "START_DOWNLOAD_SERVICE"));
		Robolectric.buildIntentService(DownloadServices8.class, startedService()).create().handleIntent();
		// The file must have the full length the gateway serves for 102, so the whole stream was
		// written.
		assertEquals("102|Sukhkarta Dukhharta|11".length() * 1000, new File(app.getFilesDir(), "102.mp3").length());
		send(notification(2).contentIntent);
		assertPlaying("102");
	}

	@Test
	public void upgradeEnqueuesTheApkWhetherTheAppIsClosedOrOpen() throws Exception
	{
		// The first upgrade broadcast finds the app closed and starts a splash, and the second
		// reaches the running app; the enqueued request must point at the apk under the base url.
		send(new Intent(ACTION + "ACTION_UPGRADE"));
		start(SplashActivity.class, shadowOf(app).getNextStartedActivity());
		send(new Intent(ACTION + "ACTION_UPGRADE"));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(Constants.strBaseUrl + Constants.apkName, shadowOf(downloads.getRequest(1)).getUri().toString());
	}

	@Test
	public void gatewayFailuresBroadcastTheirErrorAndOpenAnAlert() throws Exception
	{
		ReemParser parser = new ReemParser();
		// An unknown request id fails on the server, so null comes back and ERR_SERVER is
		// broadcast; idling delivers it and an alert opens.
		assertNull(parser.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RId=UNKNOWN", app));
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing() && Constants.ERR_MSG_SHOWN);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the same failure is reported as ERR_NETWORK, so exactly those two
		// broadcasts are recorded.
		parser.getPlainRecord(Constants.strBaseUrl + "Gateway/GatewayServlet?RId=UNKNOWN", app);
		assertEquals(Arrays.asList(Constants.ERR_SERVER, Constants.ERR_NETWORK),
				shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).toList());
	}

	@Test
	public void closedAppIsOpenedByTheNotificationsThatFindIt() throws Exception
	{
		new NotificationHelper(app).createNotification("Jai Ganesh Deva");
		// With no activity running, CLEARNOTI and PAUSE must still remove the now-playing
		// notification.
		send(new Intent(ACTION + "CLEARNOTI"));
		send(new Intent(ACTION + "PAUSE"));
		assertNull(notification(0));
		// A new-song tap while the app is closed starts MainSplash, and an album tap starts
		// SplashActivity.
		send(new Intent(ACTION + "ACTION_PLAY_NOTIFICATION").putExtra("noti_songDetails", new String[] { "Vakratunda Mahakaya", url("202") }));
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(MainSplash.class.getName(), splash.getComponent().getClassName());
		send(new Intent(ACTION + "ACTION_OPEN_ALBUM").putExtra("noti_item_id", "7"));
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Starting MainSplash with the forwarded noti_songDetails plays 202 and opens the drawer.
		start(MainSplash.class, splash);
		assertPlaying("202");
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		// With appExited true, a song-info tap relaunches the app with song_url, whose row in the
		// table makes 101 play.
		MainActivity.appExited = true;
		send(new Intent(ACTION + "ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification").putExtra("song_url", url("101")));
		start(MainSplash.class, shadowOf(app).getNextStartedActivity());
		assertPlaying("101");
	}
}
