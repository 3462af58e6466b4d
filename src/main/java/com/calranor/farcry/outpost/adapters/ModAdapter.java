/*
 * Lists the weapon mods for the current loadout's primary weapon, after a fixed first row that
 * stands for no mod. The row count and each row's contents are read from
 * FarCry3Activity.getLoadout() on every call, so the list follows the loadout each time it is
 * drawn. Positions after the first are mapped through the weapon's mSortedMods order to mod
 * indices. Those indices are compared with the loadout's primary mod to highlight the fitted one.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;

public class ModAdapter extends ArrayAdapter<Mods> {
	public ModAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	 
	@Override
	public int getCount() {
		int count = 0;
		
		// Any failure while reading the loadout or the mod count gives an empty list instead of an
		// exception during layout.
		try {
			Loadout l = FarCry3Activity.getLoadout();
			int wpn = l.getPrimaryId();
			// The extra row is the leading no-mod entry, so mod rows start at position 1.
			count = Mods.getCount(wpn) + 1;
		} catch(Exception e) {
			count = 0;
		}
		 
		 return count;
	 }
	 
	 @Override
	 public int getViewTypeCount() {
		 return 2;
	 }
	 
	 /**
	  * Only position 0 uses the no-mod layout, and its separate view type stops ListView from
	  * recycling it into a mod row.
	  */
	 @Override
	 public int getItemViewType(int position) {
		 if (position == 0) {
			 return 0;
		 }
		 
		 return 1;
	 }
	 
	 
	 @Override   
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;
		 ImageView icon;
		 TextView txtMark;
		 Loadout l = FarCry3Activity.getLoadout();
		 int mod = l.getPrimaryMod();
		 
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 
		 if(rowView==null) {   
			 if (position == 0) {
				 rowView = inflater.inflate(R.layout.nomoditem, parent, false);
			 }
			 else {
			 rowView = inflater.inflate(R.layout.moditem, parent, false);
			 
			 }
		 }
	
		 if (position == 0) {
			 // A primary mod of -1 means none is fitted, so this row is the highlighted one.
			 if (mod == -1) {
				 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
			 } else {
				 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			 }
			 
			 TextView txtName = (TextView) rowView.findViewById(R.id.txtAttachmentName);
			 FarCry3Activity.setGothic(txtName);		 }
		 else {
			 // Display order comes from the weapon's sorted mod list. Position 3 reads entry 2,
			 // and that value is the mod index used for the lookup, the icon and the selection
			 // test.
			 int realPosition = Weapon.mWeapons.get(l.getPrimaryId()).mSortedMods.get(position - 1);
			 
			 TextView txtName = (TextView) rowView.findViewById(R.id.txtAttachmentName);
			 TextView txtDesc = (TextView) rowView.findViewById(R.id.txtAttachmentDesc); 
			 txtMark = (TextView) rowView.findViewById(R.id.txtMark);
	
			
			 icon = (ImageView) rowView.findViewById(R.id.imgIcon);
			 txtName.setTypeface(FarCry3Activity.mGothic);
			 
			 try {
				 UnlockParser.ModStruct ms = Mods.get(l.getPrimaryId(), realPosition);

				 txtName.setText(ms.mName);
				 FarCry3Activity.setGothic(txtName);
				 
				 // A level above zero counts as unlocked and picks the Mk1 to Mk5 label. Otherwise
				 // the row is greyed, with the locked description and no icon.
				 if (ms.mLevel > 0) {
					 txtDesc.setText(ms.mDesc);
					 txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
					 txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
					 icon.setImageBitmap(Mods.getIcon(l.getPrimaryId(), realPosition));
					 txtMark.setVisibility(View.VISIBLE);
					 int str = -1;
					 
					 switch (ms.mLevel) {
					 case 1:
						 str = R.string.MP_WeaponMods_Mk1;
						 break;
						 
					 case 2:
						 str = R.string.MP_WeaponMods_Mk2;
						 break;
						 
					 case 3:
						 str = R.string.MP_WeaponMods_Mk3;
						 break;
						 
					 case 4:
						 str = R.string.MP_WeaponMods_Mk4;
						 break;
						 
					 case 5:
						 str = R.string.MP_WeaponMods_Mk5;
						 break;
					 }
					 
					 txtMark.setText(str);
				 } else {
					 // locked
					 txtDesc.setText(R.string.MP_WeaponMods_Locked_Desc);
					 txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
					 txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
					 icon.setImageBitmap(null);
					 txtMark.setVisibility(View.GONE);
				 }
				 
				 // Stripes count from the first mod row, so positions 1, 3 and so on take the
				 // even-row colour. The fitted mod turns the row's own background orange, while
				 // the inner viewBackground keeps the stripe colour.
				 if ((position % 2) == 1) {
					 if (realPosition == mod) {
						 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
					 } else {
						 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
					 }
					 
					 rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
				 } else {
					 if (realPosition == mod) {
						 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
					 } else {
						 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
					 }

					 rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
				 }
			 } catch (Exception e) {
				 // A lookup failure is only logged, and the row is returned with whatever was set
				 // before it.
				 DebugLog.exception(e);
			 }
		 }
		 
		 return rowView;
	 }

}
