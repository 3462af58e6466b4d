/*
 * Lists the battle-cry tactics from the static Tactics table, one row per entry. Rows whose unlock
 * level is at most the player's rank use one layout and the rest use another, and recycled views
 * are kept apart per layout. Each row shows the name, plus the icon and description when unlocked
 * or an unlock-level notice otherwise. The entry matching the loadout's current battle cry gets an
 * orange background.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Tactics;

public class TacticAdapter extends ArrayAdapter<Tactics> {
	public TacticAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	@Override
	public int getCount() {
		try {
			// The count follows the shared static list, not the adapter's own items; any failure
			// reading it gives an empty list.
			return Tactics.mTactics.size();
		}
		catch (Exception e) {
		}
		
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 when the player's rank has reached the unlock level, so rank 5 with unlock level
		// 5 is type 0; getView picks the layout by this type.
		int unlockLevel = Tactics.getUnlockLevel(position);
		
		return (unlockLevel <= FarCry3Activity.mPlayer.mRank) ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The loadout's battle-cry id is compared with each row's Tactics id to decide the
		// highlight.
		final Loadout l = FarCry3Activity.getLoadout();
		final int mod = l.getBattleCry();
		final LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int type = getItemViewType(position);
		View rowView = convertView;		
		
		// Only fresh rows are inflated; a recycled view already has this row's type because of
		// getItemViewType.
		if (convertView == null) {
			if (type == 0) {
				rowView = vi.inflate(R.layout.tacticsitem, parent, false);	
			}
			else {
				rowView = vi.inflate(R.layout.moditem, parent, false);				
			}			
		}

	    final TextView txtName = (TextView)rowView.findViewById(R.id.txtAttachmentName);
	    final TextView txtDesc = (TextView)rowView.findViewById(R.id.txtAttachmentDesc);	    
	    final TextView txtMark = (TextView)rowView.findViewById(R.id.txtMark);
	    final ImageView icon = (ImageView)rowView.findViewById(R.id.imgIcon);
	    
	    txtName.setText(Tactics.getName(position, true));
	    txtMark.setVisibility(View.INVISIBLE);
	    
	    if (Tactics.isUnlocked(position)) {
	    	icon.setImageBitmap(Tactics.getIcon(position));
	    	txtDesc.setText(Tactics.getDescription(position));
	    	txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
	    	txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
	    }
	    else {
	    	// Locked rows replace the {Level} placeholder with the tactic's unlock level.
	    	txtDesc.setText(FarCry3Activity.getResString(R.string.MP_ClassCustom_Unlocks).replace("{Level}", "" + Tactics.getUnlockLevel(position)));
	    	txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
	    	txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
	    }
	    
	    FarCry3Activity.setGothic(txtName);
	    	
	    // The currently selected battle cry is highlighted in orange
	    if ((position % 2) == 1) {
	    	if (Tactics.getId(position) == mod) {
	    		rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
	    	}
	    	else {
	    		rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
	    	}
			// The inner background keeps the plain parity colour even on a highlighted row. Odd
			// positions use the even-row colour and even positions the odd-row one.
			rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		}
		else {
			if (Tactics.getId(position) == mod) {
				rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
	    	}
	    	else {
	    		rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
	    	}
			
			rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		}
			
		return rowView;
	}
}
