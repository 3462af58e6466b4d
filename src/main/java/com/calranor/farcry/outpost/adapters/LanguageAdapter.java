/*
 * Lists the language names from the langNames resource and highlights the one saved under
 * "language" in the activity's private preferences. When nothing is saved, the first row is
 * highlighted instead.
 */
package com.calranor.farcry.outpost.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

public class LanguageAdapter extends ArrayAdapter<String> {

	public LanguageAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		// The count comes from langNames, and langCodes is indexed by the same position, so the
		// two arrays are read as parallel.
		return getContext().getResources().getStringArray(R.array.langNames).length;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This reuses the friend row layout for its txtName view, and a new row is inflated on
		// every call.
		View rowView = inflater.inflate(R.layout.frienditem, parent, false);

		String[] names = getContext().getResources().getStringArray(R.array.langNames);
		String[] codes = getContext().getResources().getStringArray(R.array.langCodes);
		// An empty string means no language has been saved.
		String currentLanguage = FarCry3Activity.mThis.getPreferences(Context.MODE_PRIVATE).getString("language", "");

		((TextView)rowView.findViewById(R.id.txtName)).setText(names[position]);
		// With no saved language, row 0 takes the highlight colour; otherwise the row whose code
		// equals the saved value takes it, and the remaining rows alternate.
		if (position == 0 && currentLanguage.length() == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
		else if(currentLanguage.equals(codes[position])) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_locked));
		else if (position % 2 == 0) rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		else rowView.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));

		return rowView;
	}


}
