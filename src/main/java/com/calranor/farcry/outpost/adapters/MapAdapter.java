/*
 * Builds a sectioned list of maps in five tiers from static state in MyMapsLayout, not from the
 * adapter's own array. mCellCount gives the row total, and mHeaders gives each tier's header
 * position, or -1 when a tier has none. mGold through mUnpublished hold each tier's maps. getView
 * draws either a tier header or a map row, working out which tier list and offset the row comes
 * from, so MyMapsLayout must fill these fields consistently before the list draws.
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
import com.calranor.farcry.outpost.data.Map;
import com.calranor.farcry.outpost.layouts.MyMapsLayout;

import java.util.Locale;

public class MapAdapter extends ArrayAdapter<Map> {
	 public MapAdapter(Context context, int textViewResourceId) {
		 super(context,textViewResourceId);
	 }
	 
	 @Override
	 public int getCount() {
		// The row total comes from shared layout state and must count header rows as well as map
		// rows.
		return MyMapsLayout.mCellCount;
	 }
	 
	 @Override 
	 public int getViewTypeCount() {
		 // Headers and maps use different layouts, and ListView only recycles a view into a row of
		 // the same type, so a header view never reaches the map branch.
		 return 2;
	 }
	 
	 // positions holding a tier header use view type 1
	 @Override
	 public int getItemViewType(int position) {
		 for (int i = 0; i < 5; i++) {
			 if (MyMapsLayout.mHeaders[i] == position) {
				 return 1;
			 }
		 }
		 
		 return 0;
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;
		 int index = -1;
		 
		 if (getItemViewType(position) == 1) {
			 if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					rowView = inflater.inflate(R.layout.mapheader, parent, false);
				}
			 	// header found
			 	for (int i = 0; i < 5; i++) {
					 if (MyMapsLayout.mHeaders[i] == position) {
						 index = i;
						 break;
					 }
				}
			 	int color = -1;
			 	int string = -1;
			 	
			 	// The header's slot in mHeaders picks the tier: 0 gold, 1 silver, 2 bronze, 3 tin,
			 	// 4 unpublished, each with its own tint and label.
			 	switch (index) {
			 	case 0:
			 		color = R.color.fc3_gold;
			 		string = R.string.strGoldLevel;
			 		break;
			 		
			 	case 1:
			 		color = R.color.fc3_silver;
			 		string = R.string.strSilverLevel;
			 		break;
			 		
			 	case 2:
			 		color = R.color.fc3_bronze;
			 		string = R.string.strBronzeLevel;
			 		break;
			 		
			 	case 3:
			 		color = R.color.fc3_tin;
			 		string = R.string.strTinLevel;
			 		break;
			 		
			 	case 4:
			 		color = R.color.fc3_unpublished;
			 		string = R.string.strUnpublished;
			 		break;
			 	}
			 	
			 	((ImageView)rowView.findViewById(R.id.imgShadow)).setColorFilter(FarCry3Activity.resolveColor(color));
				((TextView)rowView.findViewById(R.id.txtTier)).setTextColor(FarCry3Activity.resolveColor(color));
				((TextView)rowView.findViewById(R.id.txtTier)).setText(FarCry3Activity.getResString(string).toUpperCase(Locale.getDefault()));
				((TextView)rowView.findViewById(R.id.txtTier)).setTypeface(FarCry3Activity.mGothic);
				
			 return rowView;
		 }
		 
		 if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				rowView = inflater.inflate(R.layout.mapitem, parent, false);
			}
		 
		 // Scans from the last tier back and picks the highest tier whose header is set and lies
		 // before this position. With headers {0, 4, -1, 7, -1} and position 6, tiers 4 and 2 are
		 // unset and tier 3's header 7 is not before 6, so tier 1 is chosen.
		 for (int i = 4; i >= 0; i--) {
			 if (MyMapsLayout.mHeaders[i] != -1 && MyMapsLayout.mHeaders[i] < position) {
				 index = i;
				 break;
			 }
		 }
		 
		 // This is the offset inside the chosen tier's list. In the example above it is 6 - (4 +
		 // 1) = 1, the second silver map.
		 int nextCell = position - (MyMapsLayout.mHeaders[index] + 1);
		 Map m = null;
		 
		 switch (index) {
		 case 0:
			 m = MyMapsLayout.mGold.get(nextCell);
			 break;
			 
		 case 1:
			 m = MyMapsLayout.mSilver.get(nextCell);
			 break;
			 
		 case 2:
			 m = MyMapsLayout.mBronze.get(nextCell);
			 break;
			 
		 case 3:
			 m = MyMapsLayout.mTin.get(nextCell);
			 break;
			 
		 case 4:
			 m = MyMapsLayout.mUnpublished.get(nextCell);
			 break;
		 }
		 
		 ((TextView)rowView.findViewById(R.id.txtName)).setText(m.mName);
		 
		 // Until a thumbnail bitmap exists, the loading bar replaces the image and its overlay.
		 // Both branches set all three views because a recycled row may carry the other state.
		 if (m.mThumb == null) {
			 rowView.findViewById(R.id.barLoading).setVisibility(View.VISIBLE);
			 rowView.findViewById(R.id.imgThumb).setVisibility(View.GONE);
			 rowView.findViewById(R.id.imgDirt).setVisibility(View.GONE);
		 } else {
			 rowView.findViewById(R.id.barLoading).setVisibility(View.GONE);
			 rowView.findViewById(R.id.imgThumb).setVisibility(View.VISIBLE);
			 rowView.findViewById(R.id.imgDirt).setVisibility(View.VISIBLE);

			 ((ImageView)rowView.findViewById(R.id.imgThumb)).setImageBitmap(m.mThumb);
		 }
		 
		 FarCry3Activity.setGothic((TextView) rowView.findViewById(R.id.txtLikes));
		 FarCry3Activity.setGothic((TextView) rowView.findViewById(R.id.txtFavs));
		 
		 ((TextView) rowView.findViewById(R.id.txtLikes)).setText(""+m.mLikes);
		 ((TextView) rowView.findViewById(R.id.txtFavs)).setText(""+m.mFavs);
		 
		 // Striping follows the offset within the tier, so the first map under every header takes
		 // the even-row colour.
		 if ((nextCell % 2) == 0) {
			 rowView.findViewById(R.id.viewCell).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			 ((ImageView)rowView.findViewById(R.id.imgMask)).setColorFilter(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
		 } else {
			 rowView.findViewById(R.id.viewCell).setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
			 ((ImageView)rowView.findViewById(R.id.imgMask)).setColorFilter(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
		 }
		 
		 return rowView;
	}
}
