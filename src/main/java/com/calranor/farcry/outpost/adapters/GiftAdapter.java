/*
 * Shows one row per entry of the shared DecodingLayout.mGifts list. Each row shows the gift's
 * weapon and mod names, the mark tier label, the sender and the weapon icon, plus a marker for new
 * gifts.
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
import com.calranor.farcry.outpost.data.Gift;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.Reward;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

public class GiftAdapter extends ArrayAdapter<Gift> {
	public GiftAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return DecodingLayout.mGifts.size();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.giftitem, parent, false);

		Gift g = DecodingLayout.mGifts.get(position);
		Reward r = g.mData;
		TextView tv = (TextView) rowView.findViewById(R.id.txtWeapon);
		// mWeaponIndex is one higher than the index Weapon and Mods expect, so a reward with
		// mWeaponIndex 1 shows weapon 0.
		tv.setText(Weapon.getName(r.mWeaponIndex - 1));
		tv = (TextView) rowView.findViewById(R.id.txtMod);
		tv.setText(Mods.getName(r.mWeaponIndex - 1, r.mModIndex));
		tv = (TextView) rowView.findViewById(R.id.txtMark);
		// Tiers 0 to 5 map to the labels Mk0 to Mk5; any other value leaves the layout's default
		// text.
		switch (r.mTier) {
		case 0:
			tv.setText(R.string.MP_WeaponMods_Mk0);
			break;
		case 1:
			tv.setText(R.string.MP_WeaponMods_Mk1);
			break;
		case 2:
			tv.setText(R.string.MP_WeaponMods_Mk2);
			break;
		case 3:
			tv.setText(R.string.MP_WeaponMods_Mk3);
			break;
		case 4:
			tv.setText(R.string.MP_WeaponMods_Mk4);
			break;
		case 5:
			tv.setText(R.string.MP_WeaponMods_Mk5);
			break;
		}

		if (position % 2 == 0)
			rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		else
			rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));

		tv = (TextView) rowView.findViewById(R.id.txtFrom);
		// The [sender] placeholder in the string is replaced with the sender's name.
		tv.setText(FarCry3Activity.getResString(R.string.strFrom).replace("[sender]", g.mSenderName));

		ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgWeapon);
		imgIcon.setImageBitmap(Weapon.getIcon(r.mWeaponIndex - 1));
		
		// Any nonzero mIsNew shows the marker, and zero hides it.
		if (g.mIsNew != 0)
			rowView.findViewById(R.id.txtNew).setVisibility(View.VISIBLE);
		else
			rowView.findViewById(R.id.txtNew).setVisibility(View.INVISIBLE);

		return rowView;
	}
}
