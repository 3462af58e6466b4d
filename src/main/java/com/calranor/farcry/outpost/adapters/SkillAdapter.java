/*
 * Shows the skills of one category and lets the player clear a skill already chosen in the
 * loadout. mIndex picks the category from Skills.getCategories(), and each position maps to a
 * skill id in that category. That id decides whether the row is drawn unlocked, with icon and
 * selection state, or locked with its unlock level. Clear buttons carry the skill id as a tag and
 * pass it to SelectSkillLayout.clearSkill.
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
import com.calranor.farcry.outpost.data.Skills;
import com.calranor.farcry.outpost.layouts.SelectSkillLayout;

public class SkillAdapter extends ArrayAdapter<Skills> implements View.OnClickListener {
	private int mIndex = 0;
	private SelectSkillLayout mParent;
	

	public SkillAdapter(Context context, int textViewResourceId, SelectSkillLayout parent) {
		super(context, textViewResourceId);
		
		mParent = parent;
	}
	
	/**
	 * Unlike setCategory, this does not notify the list, so the caller must refresh it for the new
	 * tab to show.
	 */
	public void setTab(int tab) {
		mIndex = tab;
	}
	 
	@Override
	public int getCount() {
		int count = 0;
		
		try {
			// A missing category or item list gives zero rows rather than an exception.
			count = Skills.getCategories().get(mIndex).mItems.size();
		} catch(Exception e) {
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
		 // Unlocked and locked skills use different layouts, so the type comes from the same skill
		 // lookup that getView uses.
		 int skillId = Skills.getCategories().get(mIndex).mItems.get(position);
		
		 if (Skills.isUnlocked(skillId) == true) {
			 return 0;
		 }
		 
		 return 1;
	 }
	 
	 public void setCategory(int cat) {
		 mIndex = cat;
		 
		 notifyDataSetChanged();
	 }
	 
	 @Override
	 public long getItemId(int position) {
		 // The row id is the skill id itself, not the position.
		 return Skills.getCategories().get(mIndex).mItems.get(position);
	 }
	 
	 @Override   
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 Loadout l = FarCry3Activity.getLoadout();
		 // The loadout has two skill slots, and a skill in either one counts as selected.
		 int skill1 = l.getSkill(0);
		 int skill2 = l.getSkill(1);
			 
		 int type = getItemViewType(position);
		 int skillId = Skills.getCategories().get(mIndex).mItems.get(position);
		 
		 
		 // The clear-button listener is bound once at inflation, and only the unlocked layout has
		 // that button.
		 if(rowView==null) {   
			 if (type == 0) {
				 rowView = inflater.inflate(R.layout.skillsitem, parent, false);
				 rowView.findViewById(R.id.btnClear).setOnClickListener(this);
				 rowView.findViewById(R.id.btnClear).setSoundEffectsEnabled(false);
			 } else {
				 rowView = inflater.inflate(R.layout.lockedattachment, parent, false);
			 }
		 }
		 
		 TextView txtName = (TextView) rowView.findViewById(R.id.txtAttachmentName);
		 TextView txtDesc = (TextView) rowView.findViewById(R.id.txtAttachmentDesc);

		 txtName.setText(Skills.getName(skillId));	
		 FarCry3Activity.setGothic(txtName);
		 
		 // Locked rows show only the name and an unlock text whose {Level} placeholder is filled
		 // with the skill's unlock level.
		 if (type == 0) {
			 ImageView imgIcon = (ImageView) rowView.findViewById(R.id.imgAttachment);
			 imgIcon.setImageBitmap(Skills.getIcon(skillId));
			 txtDesc.setText(Skills.getDescription(skillId));

			 if ((skill1 == skillId) || (skill2 == skillId)) {
				 // selected skill
				 rowView.findViewById(R.id.imgSelected).setVisibility(View.VISIBLE);
				 rowView.findViewById(R.id.viewSlots).setVisibility(View.GONE);
				 rowView.findViewById(R.id.btnClear).setVisibility(View.VISIBLE);
				 FarCry3Activity.setGothic((TextView)rowView.findViewById(R.id.btnClear));
				 
				 // The button's tag is refreshed on every bind of a selected row, and onClick
				 // reads it. Unselected rows hide the button.
				 rowView.findViewById(R.id.btnClear).setTag(skillId);
			 } else {
				 // unlocked not selected
				 rowView.findViewById(R.id.imgSelected).setVisibility(View.INVISIBLE);
				 rowView.findViewById(R.id.viewSlots).setVisibility(View.VISIBLE);
				 rowView.findViewById(R.id.btnClear).setVisibility(View.GONE);
			 }
			 
		 } else {
			 // locked
			 txtDesc.setText(FarCry3Activity.getResString(R.string.MP_ClassCustom_Unlocks).replace("{Level}", ""+Skills.getUnlockLevel(skillId)));
		 }

		 if ((position % 2) == 0) {
			 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		 } else {
			 rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		 }
		 
		 rowView.setTag(skillId);
		
		 return rowView;
	 }

	@Override
	public void onClick(View arg0) {
		// Only visible clear buttons get this tag, so it holds the skill id of the row whose
		// button was tapped.
		mParent.clearSkill((Integer)arg0.getTag());		
	}
}
