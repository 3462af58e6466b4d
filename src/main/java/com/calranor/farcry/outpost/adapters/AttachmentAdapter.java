/*
 * Lists the attachments for one weapon and one category. The row count and each row's content come
 * from static Attachments lookups keyed by mWeapon, mCategory and position, not from the
 * ArrayAdapter's own item list. A row is unlocked when the player's rank for the weapon reaches
 * the attachment's level, and locked otherwise. Unlocked rows show an icon, a description and
 * plus/minus stat markers, and they flag attachments held in the current loadout's two primary
 * slots. Taps reach the owning SelectAttachmentLayout as selectAttachment or deleteAttachment,
 * with the attachment index read from the view tag.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.layouts.SelectAttachmentLayout;

public class AttachmentAdapter extends ArrayAdapter<Attachments> {
	
	/**
	 * -1 means no weapon is chosen yet, and getItemViewType indexes mWeaponRanks with this value,
	 * so setWeapon must run before any row is built.
	 */
	private int mWeapon = -1;
	private int mCategory = -1;
	private SelectAttachmentLayout mParent;
	
	public AttachmentAdapter(Context context, int textViewResourceId, SelectAttachmentLayout parent) {
		super(context, textViewResourceId);
		mParent = parent;
	}
	
	public void setWeapon(int weapon) {
		mWeapon = weapon;
		// A newly chosen weapon always opens at its first category.
		mCategory = 0;
		// The count and the rows are derived from mWeapon and mCategory, so the list must be told
		// to query getCount and getView again.
		notifyDataSetChanged();
	}
	
	public void setCategory(int category) {
		mCategory = category;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The ArrayAdapter backing array is not consulted; the count is whatever Attachments
		// reports for the current weapon and category pair.
		return Attachments.getAttachmentCount(mWeapon, mCategory);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types give unlocked rows (attachmentitem) and locked rows (lockedattachment)
		// separate recycling pools, so a convertView passed in always has the layout that matches
		// its type.
		return 2;
	}
	
	// 0 = unlocked for the current weapon rank, 1 = locked
	@Override
	public int getItemViewType(int position) {
		int attLevel = Attachments.getLevel(mWeapon, mCategory, position);
		int wpnLevel = FarCry3Activity.mPlayer.mWeaponRanks[mWeapon];
		// For example, weapon rank 3 with attachment level 3 gives 0 (unlocked), while level 4
		// gives 1 (locked).
		return wpnLevel >= attLevel ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// id is the attachment's index across all categories, which is the form the loadout
		// comparison below uses.
		int id = Attachments.getAttachmentIndex(mWeapon, mCategory, position);
		Loadout l = FarCry3Activity.getLoadout();
		int type = getItemViewType(position);
		View rowView = null;
		
		if (type == 0){
			if (convertview != null) rowView = convertview;
			else rowView = inflater.inflate(R.layout.attachmentitem, parent, false);
		} else {
			if (convertview != null) rowView = convertview;
			else rowView = inflater.inflate(R.layout.lockedattachment, parent, false);
		}
		// Both layouts must contain these two views, because they are looked up before the code
		// branches on type.
		TextView txtName = (TextView)rowView.findViewById(R.id.txtAttachmentName);
		TextView txtDesc = (TextView)rowView.findViewById(R.id.txtAttachmentDesc);
		txtName.setText(Attachments.getName(mWeapon,mCategory, position));
		FarCry3Activity.setGothic(txtName);
		if (type == 0){
			ImageView imgIcon = (ImageView)rowView.findViewById(R.id.imgAttachment);
			imgIcon.setImageBitmap(Attachments.getAttachmentIcon(mWeapon, mCategory, position));
			txtDesc.setText(Attachments.getDesc(mWeapon, mCategory, position));
			float stats[] = Attachments.getStats(mWeapon, mCategory, position);
			// The row counts as equipped when its index matches either primary attachment slot 0
			// or slot 1 of the current loadout, each resolved through the two-argument
			// getAttachmentIndex.
			if (id == Attachments.getAttachmentIndex(mWeapon, l.getPrimaryAttachment(0)) || 
					id == Attachments.getAttachmentIndex(mWeapon, l.getPrimaryAttachment(1))) {
				rowView.findViewById(R.id.imgSelected).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.viewSlots).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
				FarCry3Activity.setGothic((TextView)rowView.findViewById(R.id.btnClear));
				// The button tag carries the attachment index, so the one listener type can tell
				// deleteAttachment which attachment to remove.
				rowView.findViewById(R.id.btnClear).setTag(Attachments.getAttachmentIndex(mWeapon, mCategory, position));
			} else {
				// This branch must reset all three views, because a recycled row may come from an
				// equipped attachment.
				rowView.findViewById(R.id.imgSelected).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.viewSlots).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.btnClear).setVisibility(View.INVISIBLE);
			}
			
			
			// All four stat markers start hidden so a recycled row never keeps another
			// attachment's markers; only nonzero stats reveal them.
			rowView.findViewById(R.id.imgStatPlus).setVisibility(View.GONE);
			rowView.findViewById(R.id.imgStatMinus).setVisibility(View.GONE);
			rowView.findViewById(R.id.txtStatPlus).setVisibility(View.GONE);
			rowView.findViewById(R.id.txtStatMinus).setVisibility(View.GONE);
			
			if (stats != null) {
				// The first five entries follow the Weapon stat constants: negative shows the
				// minus label, positive shows the plus label, and zero shows nothing. There is
				// only one label per sign, so when two stats are positive, txtStatPlus ends up
				// naming the later index.
				for (int i = 0; i < 5; i++) {
					if (stats[i] < 0) {
						rowView.findViewById(R.id.imgStatMinus).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.txtStatMinus).setVisibility(View.VISIBLE);
						switch (i) {
						case Weapon.RANGE: ((TextView)rowView.findViewById(R.id.txtStatMinus)).setText(R.string.strRange); break;
						case Weapon.DAMAGE: ((TextView)rowView.findViewById(R.id.txtStatMinus)).setText(R.string.strDamage); break;
						case Weapon.ACCURACY: ((TextView)rowView.findViewById(R.id.txtStatMinus)).setText(R.string.strAccuracy); break;
						case Weapon.SPEED: ((TextView)rowView.findViewById(R.id.txtStatMinus)).setText(R.string.strFireRate); break;
						case Weapon.MOBILITY: ((TextView)rowView.findViewById(R.id.txtStatMinus)).setText(R.string.strMobility); break;
						}
						FarCry3Activity.setGothic((TextView)rowView.findViewById(R.id.txtStatMinus));
					} else if (stats[i] > 0) {
						rowView.findViewById(R.id.imgStatPlus).setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.txtStatPlus).setVisibility(View.VISIBLE);
						switch (i) {
						case Weapon.RANGE: ((TextView)rowView.findViewById(R.id.txtStatPlus)).setText(R.string.strRange); break;
						case Weapon.DAMAGE: ((TextView)rowView.findViewById(R.id.txtStatPlus)).setText(R.string.strDamage); break;
						case Weapon.ACCURACY: ((TextView)rowView.findViewById(R.id.txtStatPlus)).setText(R.string.strAccuracy); break;
						case Weapon.SPEED: ((TextView)rowView.findViewById(R.id.txtStatPlus)).setText(R.string.strFireRate); break;
						case Weapon.MOBILITY: ((TextView)rowView.findViewById(R.id.txtStatPlus)).setText(R.string.strMobility); break;
						}
						FarCry3Activity.setGothic((TextView)rowView.findViewById(R.id.txtStatPlus));
					}
				}
			}
			// The listener is reassigned on every bind, replacing whatever a recycled row held.
			rowView.findViewById(R.id.btnClear).setSoundEffectsEnabled(false);
			((Button)rowView.findViewById(R.id.btnClear)).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mParent comes straight from the constructor and may be null, in which case
					// taps do nothing.
					if (mParent != null)
						mParent.deleteAttachment((Integer)v.getTag());
				}
			});
		} else {
			// For a required level of 5, the {Level} placeholder becomes "5".
			txtDesc.setText(FarCry3Activity.getResString(R.string.MP_WeaponUpgrade_Unlock).replace("{Level}", ""+Attachments.getLevel(mWeapon, mCategory, position)));
		}
		// Even positions (0, 2, 4…) use the even-row colour and odd positions use the odd-row
		// colour, giving alternating stripes.
		if (position % 2 == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		else rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		// The row click listener reads this tag to learn which attachment was tapped.
		rowView.setTag(Attachments.getAttachmentIndex(mWeapon, mCategory, position));
		// Only unlocked rows get a click listener, so tapping a locked row selects nothing.
		if (type == 0){
			rowView.setSoundEffectsEnabled(false);
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					if (mParent != null)
						mParent.selectAttachment(tag);
				}
			});
		}
		return rowView;
	}

}
