/*
 * Lets the player choose the loadout's battle cry from a list. Tapping an unlocked entry stores
 * that entry's id in the shared loadout and redraws the list, and locked entries do nothing. The
 * save button sends the whole loadout. Back asks whether to cancel the edit when the battle cry
 * differs from the original loadout.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.TacticAdapter;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Tactics;

public class SelectTacticLayout extends FC3Layout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView mListLayouts;
	private TacticAdapter mAdapter;

	private Button mBtnSave;

	public SelectTacticLayout(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate()
	{
		if (!isInEditMode())
		{
			// The activity's language update runs before the header and button texts are set.
			FarCry3Activity.mThis.updateLanguage();

			if (mListLayouts == null)
			{
				mListLayouts = (ListView) findViewById(R.id.listAssets);
				mAdapter = new TacticAdapter(getContext(), R.layout.loadoutsitem);
				mListLayouts.setAdapter(mAdapter);
				mListLayouts.setOnItemClickListener(this);
			}

			mBtnSave = (Button) findViewById(R.id.btnSave);

			mBtnSave.setOnClickListener(this);

			mBtnSave.setSoundEffectsEnabled(false);

			FarCry3Activity.setGothic(mBtnSave);

			initHeader(R.string.strBattleCry);

			findViewById(R.id.btnBack).setSoundEffectsEnabled(false);
			// This is set after initHeader, so it is the listener that stays in effect on the back
			// button.
			findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Loadout l = FarCry3Activity.getLoadout();
					Loadout o = FarCry3Activity.getOrigLoadout();
					// An unsaved battle cry change asks first whether to cancel the edit.
					if (l.getBattleCry() != o.getBattleCry())
						FarCry3Activity.showFC3Dialog(Constants.DLG_CANCEL_EDIT_LOADOUT);
					else
						FarCry3Activity.mThis.onBackPressed();
				}
			});
		}
	}

	@Override
	public void loadView()
	{
	}

	@Override
	public void destroyView()
	{
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnSave)
			WebAPI.saveLoadout(FarCry3Activity.getLoadout());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Loadout l = FarCry3Activity.getLoadout();
		// The list position indexes Tactics directly, and getId turns it into the battle cry id
		// that the loadout stores.
		if (Tactics.isUnlocked(position))
		{
			l.setBattleCry(Tactics.getId(position));
			// The data is invalidated so every row redraws and shows the new selection.
			mAdapter.notifyDataSetInvalidated();
		}
	}
}
