/*
 * Shows one row per entry of the shared DecodingLayout.mFriends list, each with the friend's name
 * on an alternating background.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.data.Friend;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

public class FriendAdapter extends ArrayAdapter<Friend> {


	public FriendAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		// The count is read from the shared list on every call, so changes to the list appear on
		// the next refresh.
		return DecodingLayout.mFriends.size();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.frienditem, parent, false);

		Friend f = DecodingLayout.mFriends.get(position);
		TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
		txtName.setText(f.mName);
		
		// Even positions use the even-row colour and odd positions the odd-row colour.
		if (position % 2 == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		else rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));

		return rowView;
	}


}
