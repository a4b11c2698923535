/*
 * Forwards its launch intent's extras to MainActivity and finishes at once, so it never stays on
 * the back stack.
 */
package com.solmevex.lord_ganesh_songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		// Copies every extra, so noti_songDetails, song_url and upgrade reach
		// MainActivity.onCreate.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
