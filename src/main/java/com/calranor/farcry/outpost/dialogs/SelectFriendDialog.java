/*
 * Shows the friend list and, once a friend is picked, closes and starts one of three web requests
 * chosen by the constructor's call code: friend stats, gifting a reward on the current server, or
 * sending a speed boost. Each request is preceded by a progress dialog shown through the activity.
 * Any other call code only closes the dialog.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.FriendAdapter;
import com.calranor.farcry.outpost.data.Friend;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

public class SelectFriendDialog extends Dialog implements OnItemClickListener
{
	/**
	 * Only WebAPI.FRIEND_STATS, GIFT_REWARD or FRIEND_SPEEDBOOST lead to a request.
	 */
	private int mCall;
	
	public SelectFriendDialog(Context context, int call) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCall = call;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlgfriends);
		
		ListView lv = (ListView)findViewById(R.id.listFriends);
		lv.setAdapter(new FriendAdapter(getContext(), R.layout.frienditem)); 
		lv.setOnItemClickListener(this);
		
		findViewById(R.id.btnClose).setSoundEffectsEnabled(false);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				dismiss();
				// Closing while choosing for friend stats still reports that result with null,
				// since no getFriendStats request is made.
				if (mCall == WebAPI.FRIEND_STATS)
				{
					FarCry3Activity.APIResult(WebAPI.FRIEND_STATS, null);
				}
			}
		});
	}
	
	//
	// mCall selects what is done with the chosen friend
	//
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The row position indexes DecodingLayout.mFriends directly, so the adapter's rows must
		// follow that list's order.
		Friend friend = DecodingLayout.mFriends.get(position);
		dismiss();

		if (mCall == WebAPI.FRIEND_STATS)
		{
			FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_STATS);
			
			WebAPI.getFriendStats(friend.mPID);
			// Records the chosen friend's name on the activity's shared mFriend object.
			FarCry3Activity.mFriend.mAccountName = friend.mName;
		} else
		if (mCall == WebAPI.GIFT_REWARD)
		{
			// The reward dialog is removed from the activity before the sending dialog appears.
			FarCry3Activity.mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
			FarCry3Activity.showFC3Dialog(Constants.DLG_SENDING_GIFT);
			
			WebAPI.giftReward(friend.mPID, FarCry3Activity.mCurrentServer);
		} else
		if (mCall == WebAPI.FRIEND_SPEEDBOOST)
		{
			FarCry3Activity.showFC3Dialog(Constants.DLG_SENDING_BOOST);
			WebAPI.sendSpeedBoost(FarCry3Activity.mCurrentServer, friend.mPID);
		}
	}
}
