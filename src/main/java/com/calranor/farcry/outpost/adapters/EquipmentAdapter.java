/*
 * Lists the assets in one category of Assets.getCategories(), chosen by mIndex, where each
 * position maps to a global asset index through that category's mItems. Unlocked rows (skillsitem)
 * show an icon, a description and a slot box that is filled for big assets, and they flag assets
 * placed in either of the loadout's two equipment slots. Locked rows show the unlock level
 * instead. The adapter itself listens to every clear button and passes the asset index from the
 * button tag to SelectEquipmentLayout.clearEquipment.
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
import com.calranor.farcry.outpost.data.Assets;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.layouts.SelectEquipmentLayout;

public class EquipmentAdapter extends ArrayAdapter<Assets> implements View.OnClickListener {

	/**
	 * mIndex selects the category, and position 0 in that category's mItems is the first row.
	 */
	private int mIndex = 0;
	private SelectEquipmentLayout mParent;
	
	public EquipmentAdapter(Context context, int textViewResourceId, SelectEquipmentLayout parent) {
		super(context, textViewResourceId);
		mParent = parent;
	}
	
	public void setTab(int index) {
		// Unlike setCategory, this does not notify the list, so the caller must trigger the
		// refresh itself.
		mIndex = index;
	}
	
	@Override
	public int getCount() {
		
		int toReturn = 0;
		// An out-of-range category, or any other exception during the lookup, yields zero rows
		// rather than an error.
		try {
			toReturn = Assets.getCategories().get(mIndex).mItems.size();
		} catch (Exception ex) {}
		return toReturn;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions are translated to asset indices through mItems before the unlock check.
		int index = Assets.getCategories().get(mIndex).mItems.get(position);
		return Assets.isUnlocked(index) ? 0 : 1;
	}
	
	@Override
	public long getItemId(int position) {
		// The item id is the asset index, so list callbacks that receive an id get the asset
		// directly.
		return Assets.getCategories().get(mIndex).mItems.get(position);
	}

	public void setCategory(int cat) {
		mIndex = cat;
		notifyDataSetChanged();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Loadout l = FarCry3Activity.getLoadout();
		int skill1 = l.getEquipment(0);
		int skill2 = l.getEquipment(1);
		int type = getItemViewType(position);
		View rowView = null;
		int index = Assets.getCategories().get(mIndex).mItems.get(position);
		// The listener and the sound setting are attached only when a fresh unlocked row is
		// inflated; recycled rows keep them because each view type has its own pool.
		if (convertView == null) {
			if (type == 0){
				rowView = inflater.inflate(R.layout.skillsitem, parent, false);
				rowView.findViewById(R.id.btnClear).setOnClickListener(this);
				rowView.findViewById(R.id.btnClear).setSoundEffectsEnabled(false);
				
			} else {
				rowView = inflater.inflate(R.layout.lockedattachment, parent, false);
			}
		} else
			rowView = convertView;

		TextView txtName = (TextView) rowView
				.findViewById(R.id.txtAttachmentName);
		TextView txtDesc = (TextView) rowView
				.findViewById(R.id.txtAttachmentDesc);
		txtName.setText(Assets.getName(index));
		FarCry3Activity.setGothic(txtName);
		if (type == 0){
			ImageView imgIcon = (ImageView) rowView
					.findViewById(R.id.imgAttachment);
			imgIcon.setImageBitmap(Assets.getIcon(index));
			txtDesc.setText(Assets.getDescription(index));
			
			// The filled box marks a big asset, and the empty box marks a regular one.
			if (Assets.isBig(index)){
				((ImageView)rowView.findViewById(R.id.imgSlot1)).setImageResource(R.drawable.boxfilled);
			} else {
				((ImageView)rowView.findViewById(R.id.imgSlot1)).setImageResource(R.drawable.boxempty);
			}
			
			// An asset counts as equipped when it occupies either equipment slot 0 or slot 1.
			if (skill1 == index || skill2 == index) {
				rowView.findViewById(R.id.imgSelected).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.viewSlots).setVisibility(View.GONE);
				rowView.findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
				FarCry3Activity.setGothic((TextView)rowView.findViewById(R.id.btnClear));
				// The button is visible only in this branch, and the tag set here is what onClick
				// reads.
				rowView.findViewById(R.id.btnClear).setTag(index);
			} else {
				rowView.findViewById(R.id.imgSelected).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.viewSlots).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.btnClear).setVisibility(View.GONE);
			}
			
		} else {
			// The {Level} placeholder is replaced with the asset's unlock level.
			txtDesc.setText(FarCry3Activity.getResString(R.string.MP_ClassCustom_Unlocks).replace("{Level}", "" + Assets.getUnlockLevel(index)));
		}
		
		if (position % 2 == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		else rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		// The row tag holds the asset index rather than the position.
		rowView.setTag(index);
		return rowView;
	}

	@Override
	public void onClick(View arg0) {
		// Clicks arrive only from visible clear buttons, whose tag is set in getView's equipped
		// branch.
		mParent.clearEquipment((Integer)arg0.getTag());
	}

}
