/*
 * Lists the saved loadouts through Loadout's static count, item and id accessors instead of the
 * ArrayAdapter's storage. Each row shows the loadout name in upper case and its primary weapon
 * image on an alternating background.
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

import java.util.Locale;

public class LoadoutsAdapter extends ArrayAdapter<Loadout> {
	public LoadoutsAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return Loadout.getCount();
	}

	@Override
	public Loadout getItem(int position) {
		// Items come from Loadout's static store, so add or remove calls on this adapter do not
		// change what it shows.
		return Loadout.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return Loadout.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the single loadoutsitem layout.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Loadout l = Loadout.getItem(position);
		// When the loadout at this position is null, getView returns null instead of a row.
		if (l != null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.loadoutsitem, parent, false);
			TextView tv = (TextView) rowView.findViewById(R.id.txtName);
			// Upper-casing uses the device's default locale.
			tv.setText(l.getName().toUpperCase(Locale.getDefault()));

			ImageView imgPrimary = (ImageView) rowView.findViewById(R.id.imgPrimary);
			imgPrimary.setImageBitmap(l.getPrimaryImage());

			if (position % 2 == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			else rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
			return rowView;
		} else
			return null;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported as not stable, so the list cannot rely on them to keep rows matched
		// across data changes.
		return false;
	}

	@Override
	public boolean isEmpty() {
		// isEmpty returns false even when getCount is zero.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position reports as enabled, even though areAllItemsEnabled returns false.
		return true;
	}

}
