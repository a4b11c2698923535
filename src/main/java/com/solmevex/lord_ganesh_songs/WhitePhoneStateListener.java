package com.solmevex.lord_ganesh_songs;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener
{
	public static int iCallStateRinging = 0;

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		if(state == TelephonyManager.CALL_STATE_RINGING)
		{
			// the focus change that the call brings is then ignored by AudioFocusChange
			iCallStateRinging = 1;
			if(GenericOnTouchListener.mediaPlayer != null && GenericOnTouchListener.mediaPlayer.isPlaying())
			{
				MainActivity.firePauseButtonTouch();
			}
		}
	}
}
