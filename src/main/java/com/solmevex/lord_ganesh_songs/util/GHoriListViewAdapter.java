/*
 * Adapter that shows one tappable title per entry in Constants.astrListTitle. The entry matching
 * Constants.strCurrentListSelectedItem is drawn in white, and the others in black. Tapping a title
 * loads that program's songs from the database and adds the ones missing to
 * Constants.player_queue. It then marks the title as selected, redraws the list, animates
 * HomeFragment's song list and rebinds its adapter. Several views and names are static, so they
 * are shared by all instances and overwritten on each row build or click.
 */
package com.solmevex.lord_ganesh_songs.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevex.lord_ganesh_songs.CommonMethods;
import com.solmevex.lord_ganesh_songs.Constants;
import com.solmevex.lord_ganesh_songs.HomeFragment;
import com.solmevex.lord_ganesh_songs.MainActivity;
import com.solmevex.lord_ganesh_songs.R;

public class GHoriListViewAdapter extends BaseAdapter implements OnClickListener
{
	
	private LayoutInflater inflater;
	/**
	 * Reassigned in every getView call and in setTextColor, so it refers to the view used most
	 * recently, not to a particular row.
	 */
	public static TextView tv_ProgTitleL = null;
	public static TextView tv_ProgTitleM = null;
	public static TextView tv_ProgTitleR = null;
	Context context;
	public static String strNameL, strNameM, strNameR="Top Songs";
	public static LinearLayout ll_txt_progList_container =null;
	public static int iCount = 0;
	public Animation animBlink;

	public GHoriListViewAdapter(Context co)
	{
		context = co;
	}
	
	@Override
	public int getCount() 
	{
		// One row per program title, taken from Constants.astrListTitle.
		return Constants.astrListTitle.length;	
	}

	@Override
	public Object getItem(int position) 
	{
		// The item is the position itself. No row data is returned.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View mainView = inflater.inflate(R.layout.adapter_ghorlist,parent, false);
		tv_ProgTitleL = mainView.findViewById(R.id.listNameL);
		// The right-to-left animation is loaded here for each row build and played on the song
		// list when a title is tapped.
		animBlink = AnimationUtils.loadAnimation(MainActivity.cContext,R.anim.righttoleft); 
	
		strNameL = Constants.astrListTitle[position][Constants.LIST_TITLE];
		tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(), Typeface.BOLD);
	
		tv_ProgTitleL.setText(strNameL);
		tv_ProgTitleL.setOnClickListener(this);
		tv_ProgTitleL.setTextColor(Color.BLACK);
		
		// highlight the currently selected list
		if(Constants.strCurrentListSelectedItem != null && Constants.strCurrentListSelectedItem.equalsIgnoreCase(strNameL))
		tv_ProgTitleL.setTextColor(Color.WHITE);
		
		return mainView;
	}

	
	@Override
	public void onClick(View v) 
	{
		// The tapped title's text is the key for the database lookup. Songs already in the player
		// queue, as judged by CheckSongExistsinPlayerQueue, are skipped, so repeated taps do not
		// add duplicates.
		strNameL=((TextView) v).getText().toString();
		String[][] data=CommonMethods.getProgramSongListFromDatabase( strNameL,context);
		if(data!=null)
		{
			for(int i=0;i<data.length;i++)
			{
				if(!CommonMethods.CheckSongExistsinPlayerQueue(data[i]))
				{
					Constants.player_queue.add(data[i]);
				}
			}
				
		}
		// The selection is recorded before notifyDataSetChanged, so the redrawn rows highlight the
		// new title.
		setTextColor(v,strNameL);
		notifyDataSetChanged();
		HomeFragment.lv_SongList.startAnimation(animBlink);
		CommonMethods.CallSongListAdapter(MainActivity.cContext,Constants.AudioData);		
		 			
		
	}
			
		/**
		 * Stores the selected name and turns the given view's title white and bold. Other rows
		 * keep their old colour until the list is redrawn.
		 */
		public static void setTextColor(View v,String strNameL)
		{
			Constants.strCurrentListSelectedItem = strNameL; 
			tv_ProgTitleL = v.findViewById(R.id.listNameL);
			tv_ProgTitleL.setTextColor(Color.WHITE);
			tv_ProgTitleL.setTypeface(tv_ProgTitleL.getTypeface(),Typeface.BOLD);
			
		}

}
