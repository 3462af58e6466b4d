/*
 * Lists the languages through LanguageAdapter and saves the one picked. Picking a row closes the
 * list, shows the language-selected dialog and then calls FarCry3Activity.saveLanguage with the
 * matching code.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.adapters.LanguageAdapter;

public class SelectLanguageDialog extends Dialog implements OnItemClickListener
{
	public SelectLanguageDialog(Context context) 
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlglanguages);
		
		TextView title = (TextView)findViewById(R.id.txtTitle);
		title.setText(R.string.strLanguage);
		
		// The list is looked up by the listFriends id and uses the frienditem row layout, with
		// dividers removed.
		ListView lv = (ListView)findViewById(R.id.listFriends);
		lv.setAdapter(new LanguageAdapter(getContext(), R.layout.frienditem));
		lv.setOnItemClickListener(this);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		FarCry3Activity.setGothic(title);
		
		findViewById(R.id.btnClose).setSoundEffectsEnabled(false);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		dismiss();
		FarCry3Activity.showFC3Dialog(Constants.DLG_LANGUAGE_SELECTED);
		
		// Row 0 saves an empty string without reading the array. Any other row takes the entry at
		// the same position in langCodes, so that array must line up with the adapter's rows and
		// have an element at every position.
		if (position == 0) 
		{
			FarCry3Activity.saveLanguage("");
		} else
		{
			String[] lang = getContext().getResources().getStringArray(R.array.langCodes);
			FarCry3Activity.saveLanguage(lang[position]);
		}
	}
}
