/*
 * Handles the four player buttons, acting on the touch-down, driving the shared MediaPlayer and
 * stepping through Constants.player_queue relative to the current song's url. mediaPlayer is
 * created in MainActivity.onCreate and must exist before any button is touched. Every touch event
 * is consumed.
 */
package com.solmevex.lord_ganesh_songs;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

public class GenericOnTouchListener implements View.OnTouchListener
{
	public static MediaPlayer mediaPlayer = null;
	public static View view = null;

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The flag is set on the up even though the pause happens on the down;
		// MainActivity.firePauseButtonTouch sends only a down, so pauses it triggers leave the
		// flag false.
		if(event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.pauseButton)
		{
			// only the user's own tap: a pause on focus loss still resumes on focus gain
			Constants.bpausebtnClicked = true;
		}
		// Acting only on the down makes one tap trigger one action.
		if(event.getAction() != MotionEvent.ACTION_DOWN)
		{
			return true;
		}
		view = v;
		switch(v.getId())
		{
			case R.id.playButton:
				playButtonClick(v);
				break;
			case R.id.pauseButton:
				if(mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
				}
				break;
			case R.id.nextButton:
				playNextSong(1);
				break;
			case R.id.previousButton:
				playPreviousSong(v);
				break;
		}
		return true;
	}

	// resumes a paused song, else plays the first song of the queue
	public static void playButtonClick(View v)
	{
		Constants.bpausebtnClicked = false;
		if(Constants.strCurrentSong_URL != null)
		{
			// A non-null current url means a song was already loaded, so it is just restarted
			// where it stopped.
			mediaPlayer.start();
		}
		else if(Constants.player_queue.size() > 0)
		{
			MainActivity.PlaySong(Constants.player_queue.get(0));
		}
	}

	public static void playNextSong(int iStep)
	{
		// With a queue of three songs and the third playing, a step of 1 gives index 3 and nothing
		// happens. When the current url is not in the queue the index starts at -1, so a step of 1
		// plays the first song and a step of -1 does nothing.
		int iIndex = CommonMethods.indexInPlayerQueue(Constants.strCurrentSong_URL) + iStep;
		if(iIndex >= 0 && iIndex < Constants.player_queue.size())
		{
			MainActivity.PlaySong(Constants.player_queue.get(iIndex));
		}
	}

	public static void playPreviousSong(View v)
	{
		playNextSong(-1);
	}
}
