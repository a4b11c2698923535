/*
 * Shows a bare ListView as the fragment's whole view and publishes it in a static field so
 * CommonMethods.CallSongListAdapter can fill it; each new view replaces the field.
 */
package com.solmevex.lord_ganesh_songs;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class HomeFragment extends Fragment
{
	public static ListView lv_SongList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		lv_SongList = new ListView(getActivity());
		return lv_SongList;
	}
}
