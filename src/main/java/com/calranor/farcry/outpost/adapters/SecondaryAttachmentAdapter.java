/*
 * Lists one weapon's slot-0 attachments after a leading no-attachment row and forwards taps to
 * SelectSecondaryAttachment. setWeapon chooses the weapon and refreshes the list. getView compares
 * each attachment's level with the player's rank for that weapon to draw it as available or
 * locked. It also gives each row a tag that onClick decodes: -1 for the no-attachment row, -2 for
 * a locked row, otherwise the attachment id. Highlighting and taps both match an attachment
 * through its category against the weapon's own attachment slots.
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
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.layouts.SelectSecondaryAttachment;

public class SecondaryAttachmentAdapter extends ArrayAdapter<Mods> implements View.OnClickListener {
	/**
	 * This is the weapon whose attachments are listed; it is set through setWeapon before rows are
	 * drawn.
	 */
	private int mWeaponId;
	private SelectSecondaryAttachment mParent;

	public SecondaryAttachmentAdapter(Context context, int textViewResourceId, SelectSecondaryAttachment parent) {
		super(context, textViewResourceId);
		
		mParent = parent;
	}
	
	public void setWeapon(int weapon) {
		mWeaponId = weapon;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0;

		try {
			// Slot 0 is used here and in every lookup below. The extra row is the no-attachment
			// entry, and any failure gives an empty list.
			count = Attachments.getAttachmentCount(mWeaponId, 0) + 1;
		} catch (Exception e) {
			count = 0;
		}

		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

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
		
		// find to which level this attachment belongs
		boolean mLocked = true;
		// An attachment is unlocked once the player's rank with this weapon reaches its level, so
		// an equal rank already unlocks it.
		int attLevel = Attachments.getLevel(mWeaponId, 0, position - 1);
		int wpnLevel = FarCry3Activity.mPlayer.mWeaponRanks[mWeaponId];
		
		if (wpnLevel >= attLevel) {
			mLocked = false; // attachment unlocked
		}

		
		UnlockParser.WeaponStruct ws = Weapon.mWeapons.get(mWeaponId);

		int mod;
		
		// The loadout stores the chosen secondary as an index into the weapon's attachment list.
		// That index is turned into the attachment's category so it can be compared with the ids
		// listed here. A negative index means nothing is fitted.
		if (l.getSecondaryAttachment() < 0) {
			mod = -1;
		} else {
			mod = Attachments.getAttachment(ws.mAttachments.get(l.getSecondaryAttachment())).mCategory;
		}
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Listeners are attached only when a row is inflated, and recycled rows keep theirs.
		// Because the tag is rewritten on every bind, a tap always sees the current row's value.
		if (rowView == null) {
			if (position == 0) {
				rowView = inflater.inflate(R.layout.nomoditem, parent, false);
				rowView.setOnClickListener(this);
				rowView.setSoundEffectsEnabled(false);
			} else {
				rowView = inflater.inflate(R.layout.moditem, parent, false);
				rowView.setOnClickListener(this);
				rowView.setSoundEffectsEnabled(false);
			}
		}

		TextView txtName = (TextView) rowView.findViewById(R.id.txtAttachmentName);
		TextView txtDesc = (TextView) rowView.findViewById(R.id.txtAttachmentDesc);
		txtMark = (TextView) rowView.findViewById(R.id.txtMark);
		icon = (ImageView) rowView.findViewById(R.id.imgIcon);
		
		if (position == 0) {
			if (mod == -1) {
				rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
			} else {
				rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			}
			
			txtName.setText(R.string.strNoAttachment);
			FarCry3Activity.setGothic(txtName);
			rowView.setTag(-1);
		} else {
			int realPosition = position - 1;
			
			txtName.setTypeface(FarCry3Activity.mGothic);

			try {
				int id = Attachments.getAttachmentId(mWeaponId, 0, realPosition);
				
				txtName.setText(Attachments.getName(mWeaponId, 0, realPosition));		
				FarCry3Activity.setGothic(txtName);

				if (!mLocked) {
					txtDesc.setText(Attachments.getDesc(mWeaponId, 0, realPosition));
					txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
					txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_pale));
					
					
					icon.setImageBitmap(Attachments.getAttachmentIcon(mWeaponId, 0, realPosition));
					txtMark.setVisibility(View.VISIBLE);
					rowView.setTag(id);
					txtMark.setText("");
				} else {
					// locked
					String s = FarCry3Activity.getResString(R.string.MP_WeaponUpgrade_Unlock);
					
					// The {Level} placeholder is filled with the level this attachment needs.
					s = s.replace("{Level}", ""+attLevel);
					
					txtDesc.setText(FarCry3Activity.getResString(R.string.MP_Intel_ServerStatus_Locked) + "  " + s);
					txtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
					txtDesc.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
					icon.setImageResource(R.drawable.locked);
					txtMark.setVisibility(View.GONE);
					rowView.setTag(-2);
				}

				// Stripes count from the first attachment: offset 0 takes the odd-row colour and
				// offset 1 the even one. This alternates with the no-attachment row above, which
				// uses the even colour.
				if ((realPosition % 2) == 1) {
					if (Attachments.getAttachmentId(mWeaponId, 0, realPosition) == mod) {
						rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
					} else {
						rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
					}

					rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
				} else {
					if (Attachments.getAttachmentId(mWeaponId, 0, realPosition) == mod) {
						rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
					} else {
						rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
					}

					rowView.findViewById(R.id.viewBackground).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
				}
			} catch (Exception e) {
				DebugLog.exception(e);
			}
		}

		return rowView;
	}

	@Override
	public void onClick(View v) {
		// getView gives every row an Integer tag, so this cast holds for any row this adapter
		// inflated.
		int id = (Integer) v.getTag();

		if (id >= 0) {
			// select the weapon's attachment slot whose category matches the tapped one
			UnlockParser.WeaponStruct ws = Weapon.mWeapons.get(mWeaponId);
			
			// An attachment id is mapped back to the first weapon slot whose attachment has that
			// category, and the parent selects that slot index. If no slot matches, the tap does
			// nothing.
			for (int i =0; i < ws.mAttachments.size(); i++) {
				if (Attachments.getAttachment(ws.mAttachments.get(i)).mCategory == id) {
					mParent.selectAttachment(i);
					return;
				}
			}
			
			return;
		}
		
		// A locked row (-2) ignores taps, while the no-attachment row passes -1 to the parent.
		if (id != -2) {
			mParent.selectAttachment(id);
		}
	}
}
