/*
 * Shows and edits the current loadout, the one FarCry3Activity.getLoadout returns. loadView
 * inflates the content, looks up every widget and registers this object as their click listener.
 * reloadData then copies the loadout's images, names and mod rank into those widgets, and
 * destroyView drops the references and clears the content. Taps never change the loadout here:
 * onClick only opens the matching selection screen or the delete dialog through FarCry3Activity.
 * reloadData runs again each time this layout becomes visible.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.UnlockParser;

import java.util.Locale;

public class EditLoadoutLayout extends FC3Layout implements View.OnClickListener
{
	/**
	 * Row buttons for each loadout slot; their image and text children are looked up inside them
	 * in loadView. mBtnPrimary also tells onFinishInflate whether loadView has run.
	 */
	private RelativeLayout mBtnPrimary;
	private LinearLayout mBtnSecondary;
	private LinearLayout mBtnEquipment;
	private LinearLayout mBtnSkills;
	private LinearLayout mBtnBattleCry;

	/**
	 * mBtnMod is bound to the same view as mImgMod (R.id.imgMod), so one view both shows the mod
	 * icon and opens the mod screen.
	 */
	private View mBtnPrimaryAttachment;
	private View mBtnMod;

	private ImageButton mImgBtnSecondaryAttachment;

	private ImageView mImgPrimaryWeapon;
	private TextView mTxtPrimaryName;
	private ImageView mImgSecondaryWeapon;
	private TextView mTxtSecondaryName;
	private ImageView mImgPrimaryAttachment1;
	private ImageView mImgPrimaryAttachment2;
	private ImageView mImgAsset1;
	private ImageView mImgAsset2;
	private ImageView mImgSkill1;
	private ImageView mImgSkill2;
	private ImageView mImgBattlecry;
	private ImageView mImgMod;

	private TextView mTxtLoadoutName;
	private TextView mTxtModName;
	private TextView mTxtModRank;

	private Button mBtnDelete;

	/**
	 * Inflated content placed under R.id.contentView; null before loadView and after destroyView.
	 */
	private View mContentView;

	public EditLoadoutLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Deletes whatever loadout is current when called. The delete button below only opens the
	 * confirmation and never calls this directly.
	 */
	public void deleteLoadout()
	{
		WebAPI.deleteLoadout(FarCry3Activity.getLoadout());
	}

	@Override
	protected void onFinishInflate()
	{
		// Sets up the shared header only while the content is not loaded, leaving the title empty
		// for reloadData to fill with the loadout name. The edit-mode check keeps the layout
		// editor preview from running app code.
		if (!this.isInEditMode() && mBtnPrimary == null)
		{
			initHeader("");
			hideLoadingView();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		// Refreshes the widgets each time this layout itself turns visible; a visibility change
		// reported for an ancestor arrives with a different changedView and is ignored. The
		// loading view is hidden even when reloadData skips its work.
		if (!this.isInEditMode() && changedView == this && visibility == View.VISIBLE)
		{
			reloadData();
			hideLoadingView();
		}
	}

	@Override
	public void reloadData()
	{
		// Skips everything when no loadout is current, or when loadView has not run or destroyView
		// has cleared the widgets, since every field used below would then be null.
		if (FarCry3Activity.getLoadout() != null && mImgPrimaryWeapon != null)
		{
			Loadout loadout = FarCry3Activity.getLoadout();

			mImgPrimaryWeapon.setImageBitmap(loadout.getPrimaryImage());
			mTxtPrimaryName.setText(loadout.getPrimaryName());
			mImgSecondaryWeapon.setImageBitmap(loadout.getSecondaryImage());
			mTxtSecondaryName.setText(loadout.getSecondaryName());
			// The primary weapon has two attachment slots, asked for by index 0 and 1; the
			// secondary has a single image.
			mImgPrimaryAttachment1.setImageBitmap(loadout.getPrimaryAttachmentImage(0));
			mImgPrimaryAttachment2.setImageBitmap(loadout.getPrimaryAttachmentImage(1));
			mImgBtnSecondaryAttachment.setImageBitmap(loadout.getSecondaryAttachmentImage());

			int mWeaponId = loadout.getSecondaryId();

			// The slot background appears only when the secondary weapon has at least one
			// attachment counted with index 0. INVISIBLE rather than GONE keeps the slot's space,
			// so the row does not shift.
			if (Attachments.getAttachmentCount(mWeaponId, 0) > 0)
			{
				mContentView.findViewById(R.id.imgSecondarySlotBg).setVisibility(VISIBLE);
			}
			else
			{
				mContentView.findViewById(R.id.imgSecondarySlotBg).setVisibility(INVISIBLE);
			}

			mImgMod.setImageBitmap(loadout.getPrimaryModIcon());

			mImgAsset1.setImageBitmap(loadout.getEquipmentIcon(0));
			mImgAsset2.setImageBitmap(loadout.getEquipmentIcon(1));
			mImgSkill1.setImageBitmap(loadout.getSkillIcon(0));
			mImgSkill2.setImageBitmap(loadout.getSkillIcon(1));
			mImgBattlecry.setImageBitmap(loadout.getBattleCryIcon());

			// Uppercased with the device locale and written into the header title that initHeader
			// left empty.
			mTxtLoadoutName.setText(loadout.getName().toUpperCase(Locale.getDefault()));

			// A null ModStruct for this weapon and mod shows the undefined name text and removes
			// the rank line entirely.
			UnlockParser.ModStruct ms = Mods.get(loadout.getPrimaryId(), loadout.getPrimaryMod());
			if (ms != null)
			{
				mTxtModRank.setVisibility(VISIBLE);
				mTxtModName.setText(loadout.getPrimaryModName().toUpperCase(Locale.getDefault()));
				// Levels 0 and 1 both show Mk1, and 2 to 5 show Mk2 to Mk5; any other level leaves
				// the rank text from the previous call in place.
				switch (ms.mLevel)
				{
					case 0:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk1);
						break;
					case 1:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk1);
						break;
					case 2:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk2);
						break;
					case 3:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk3);
						break;
					case 4:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk4);
						break;
					case 5:
						mTxtModRank.setText(R.string.MP_WeaponMods_Mk5);
						break;
				}
			}
			else
			{
				mTxtModName.setText(R.string.MP_WeaponMods_Undefined_Undefined);
				mTxtModRank.setVisibility(GONE);
			}

			// Applied after the text is set on every reload; loadView uses the same font helper
			// for the delete button.
			FarCry3Activity.setGothic(mTxtModName);
			hideLoadingView();
		}
	}

	public void onClick(View v)
	{
		// Checks run in order and the first match wins. Both attachment images and their
		// surrounding button open the same primary attachment picker, while the weapon rows pass
		// the slot constant and the loadout's current id for that slot to SelectWeaponLayout.init.
		if (v == mBtnPrimaryAttachment || v == mImgPrimaryAttachment1 || v == mImgPrimaryAttachment2)
		{
			((SelectAttachmentLayout) FarCry3Activity.showView(Constants.VIEW_ATTACHMENTS))
					.init(SelectWeaponLayout.PRIMARY_WEAPON);
		}
		else if (v == mImgBtnSecondaryAttachment)
		{
			// The secondary attachment picker is only shown; no init call follows, unlike the
			// primary picker.
			FarCry3Activity.showView(Constants.VIEW_SELECT_SECONDARY_ATTACHMENTS);
		}
		else if (v == mBtnPrimary)
		{
			((SelectWeaponLayout) FarCry3Activity.showView(Constants.VIEW_SELECT_PRIMARY_WEAPON))
					.init(SelectWeaponLayout.PRIMARY_WEAPON, FarCry3Activity.getLoadout().getPrimaryId());
		}
		else if (v == mBtnSecondary)
		{
			((SelectWeaponLayout) FarCry3Activity.showView(Constants.VIEW_SELECT_SECONDARY_WEAPON))
					.init(SelectWeaponLayout.SECONDARY_WEAPON, FarCry3Activity.getLoadout().getSecondaryId());
		}
		else if (v == mBtnEquipment)
		{
			FarCry3Activity.showView(Constants.VIEW_EQUIPMENT);
		}
		else if (v == mBtnSkills)
		{
			FarCry3Activity.showView(Constants.VIEW_SKILLS);
		}
		else if (v == mBtnBattleCry)
		{
			FarCry3Activity.showView(Constants.VIEW_TACTICS);
		}
		else if (v == mBtnMod)
		{
			((SelectModLayout) FarCry3Activity.showView(Constants.VIEW_MODS)).refresh();
		}
		else if (v == mBtnDelete)
		{
			FarCry3Activity.showFC3Dialog(Constants.DLG_DELETE_LOADOUT);
		}
	}

	@Override
	public void loadView()
	{
		// The content is inflated without a parent and attached only at the end, so until then
		// findViewById on this layout cannot see it; lookups go through mContentView, and only the
		// header title is found on this layout.
		mContentView = ((LayoutInflater) FarCry3Activity.mThis.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.editloadout_content, null);

		mBtnPrimary = (RelativeLayout) mContentView.findViewById(R.id.btnPrimary);
		mBtnSecondary = (LinearLayout) mContentView.findViewById(R.id.btnSecondary);
		mBtnEquipment = (LinearLayout) mContentView.findViewById(R.id.btnEquipment);
		mBtnSkills = (LinearLayout) mContentView.findViewById(R.id.btnSkills);
		mBtnBattleCry = (LinearLayout) mContentView.findViewById(R.id.btnBattleCry);
		mBtnPrimaryAttachment = mContentView.findViewById(R.id.btnPrimaryAtt);
		mBtnMod = mContentView.findViewById(R.id.imgMod);
		mImgBtnSecondaryAttachment = (ImageButton) mContentView.findViewById(R.id.imgSecondarySlot);
		mImgPrimaryAttachment1 = (ImageView) mContentView.findViewById(R.id.imgPrimaryAtt1);
		mImgPrimaryAttachment2 = (ImageView) mContentView.findViewById(R.id.imgPrimaryAtt2);
		mImgMod = (ImageView) mContentView.findViewById(R.id.imgMod);

		// Every clickable area reports to onClick, which tells them apart by identity, and click
		// sounds are turned off for each of them.
		mBtnPrimary.setOnClickListener(this);
		mBtnSecondary.setOnClickListener(this);
		mBtnEquipment.setOnClickListener(this);
		mBtnSkills.setOnClickListener(this);
		mBtnBattleCry.setOnClickListener(this);

		mBtnPrimary.setSoundEffectsEnabled(false);
		mBtnSecondary.setSoundEffectsEnabled(false);
		mBtnEquipment.setSoundEffectsEnabled(false);
		mBtnSkills.setSoundEffectsEnabled(false);
		mBtnBattleCry.setSoundEffectsEnabled(false);

		mBtnPrimaryAttachment.setOnClickListener(this);
		mImgPrimaryAttachment1.setOnClickListener(this);
		mImgPrimaryAttachment2.setOnClickListener(this);
		mBtnMod.setOnClickListener(this);
		mImgBtnSecondaryAttachment.setOnClickListener(this);

		mBtnPrimaryAttachment.setSoundEffectsEnabled(false);
		mImgPrimaryAttachment1.setSoundEffectsEnabled(false);
		mImgPrimaryAttachment2.setSoundEffectsEnabled(false);
		mBtnMod.setSoundEffectsEnabled(false);
		mImgBtnSecondaryAttachment.setSoundEffectsEnabled(false);

		// Children are searched inside their own row button rather than the whole content.
		mImgPrimaryWeapon = (ImageView) mBtnPrimary.findViewById(R.id.imgPrimaryWeapon);
		mTxtPrimaryName = (TextView) mBtnPrimary.findViewById(R.id.txtPrimaryName);
		mImgSecondaryWeapon = (ImageView) mBtnSecondary.findViewById(R.id.imgSecondaryWeapon);
		mTxtSecondaryName = (TextView) mBtnSecondary.findViewById(R.id.txtSecondaryName);
		mImgAsset1 = (ImageView) mBtnEquipment.findViewById(R.id.imgAsset1);
		mImgAsset2 = (ImageView) mBtnEquipment.findViewById(R.id.imgAsset2);
		mImgSkill1 = (ImageView) mBtnSkills.findViewById(R.id.imgSkill1);
		mImgSkill2 = (ImageView) mBtnSkills.findViewById(R.id.imgSkill2);
		mImgBattlecry = (ImageView) mBtnBattleCry.findViewById(R.id.imgBattlecry);

		// The title lives in the shared header, not in the inflated content.
		mTxtLoadoutName = (TextView) findViewById(R.id.screenName);
		mTxtModName = (TextView) mContentView.findViewById(R.id.txtModName);
		mTxtModRank = (TextView) mContentView.findViewById(R.id.txtModRank);

		mBtnDelete = (Button) mContentView.findViewById(R.id.btnDeleteLoadout);
		FarCry3Activity.setGothic(mBtnDelete);
		mBtnDelete.setOnClickListener(this);
		mBtnDelete.setSoundEffectsEnabled(false);

		// Attaching comes last, after all lookups and listeners; hideLoadingView then uncovers the
		// filled content.
		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		insertPoint.addView(mContentView);
		hideLoadingView();
	}

	@Override
	public void destroyView()
	{
		// Clearing the widget fields makes reloadData skip its work until loadView runs again.
		mBtnPrimary = null;
		mBtnSecondary = null;
		mBtnEquipment = null;
		mBtnSkills = null;
		mBtnBattleCry = null;
		mImgPrimaryWeapon = null;
		mTxtPrimaryName = null;
		mImgSecondaryWeapon = null;
		mTxtSecondaryName = null;
		mBtnPrimaryAttachment = null;
		mBtnMod = null;
		mImgPrimaryAttachment1 = null;
		mImgPrimaryAttachment2 = null;
		mImgMod = null;
		mImgBtnSecondaryAttachment = null;
		mImgAsset1 = null;
		mImgAsset2 = null;
		mImgSkill1 = null;
		mImgSkill2 = null;
		mImgBattlecry = null;
		mTxtLoadoutName = null;
		mTxtModName = null;
		mTxtModRank = null;

		mBtnDelete = null;
		mContentView = null;

		// The content is removed from its container and the loading view covers the empty area
		// until the next loadView.
		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		FarCry3Activity.closeAllChildren(insertPoint);
		showLoadingView();

		// These only request a collection and finalization; the runtime decides whether either
		// happens.
		System.gc();
		System.runFinalization();
	}
}
