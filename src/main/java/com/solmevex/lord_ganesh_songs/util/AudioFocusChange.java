/*
 * Pauses or resumes the app's player when Android audio focus changes, by calling MainActivity's
 * play and pause controls. A ringing-call flag shared with WhitePhoneStateListener takes priority
 * over all of this. A transient or permanent loss pauses only when
 * GenericOnTouchListener.mediaPlayer exists and is playing. A gain resumes with a faked touch on
 * the play button, unless the user pressed pause themselves.
 */
package com.solmevex.lord_ganesh_songs.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.GenericOnTouchListener;
import com.solmevex.lord_ganesh_songs.MainActivity;
import com.solmevex.lord_ganesh_songs.WhitePhoneStateListener;

public class AudioFocusChange implements AudioManager.OnAudioFocusChangeListener 
{

	/* (non-Javadoc)
	 * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
	 */
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		
		System.out.println("Focus "+focusChange);
		
		
		// While the ringing flag is non-zero, this focus change is ignored and the flag is reset
		// to 0. The next focus change is then handled normally.
		if(WhitePhoneStateListener.iCallStateRinging == 0)
		{
			switch (focusChange) 
			{

		        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		            // Pause while focus is temporarily lost
		        	 Log.e("InAudio", "InAudio loss transient");
		        	if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
						{
					        	MainActivity.firePauseButtonTouch();
					}
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS:
		            // Stop playback
		        	if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
					{
		        		Log.e("InAudio", "InAudio loss");
		        		// Permanent loss hands focus back to the system. If isOnResume is set,
		        		// that flag is used up in place of the pause, so the pause is skipped that
		        		// one time.
		        		AudioManager mAudioManager = (AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE);
		        		mAudioManager.abandonAudioFocus(this);
		        		if(MainActivity.isOnResume)
		        		{
		        			MainActivity.isOnResume = false;
		        		}
		        		else
		        		{

				        	MainActivity.firePauseButtonTouch();
		        		}
					}
		            break;
		        case AudioManager.AUDIOFOCUS_GAIN:
		        	Log.e("InAudio", "InAudio loss gain");
		        	// Constants.bpausebtnClicked records a manual pause, and it blocks the
		        	// automatic resume on gain.
		        	if(!Constants.bpausebtnClicked)
		        	{
		        		if(MainActivity.youTubeView!=null && MainActivity.youTubeView.getVisibility() != View.VISIBLE)
		        		{
		        		// Resumes only when the YouTube view exists but is hidden. The synthetic
		        		// event is an ACTION_DOWN at (0, 0) whose event time is 100 ms after its
		        		// down time, sent straight to playButton.
		        		MainActivity.playButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN,0, 0, 0));
		        		}
		        	}
		            // Resume playback 
		        	
		            break;
			}
		}
		else 
		{
	           WhitePhoneStateListener.iCallStateRinging = 0;
	    } 
		
		
	}

}
