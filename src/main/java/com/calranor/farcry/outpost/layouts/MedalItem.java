/*
 * A list row that shows one medal's progress. bind fills the name, description, progress text, bar
 * and image from a MedalData, using the first tier whose progress is below 1. Views are looked up
 * on the first bind and then reused, so a row can be rebound to other medals. A static counter,
 * raised in each constructor and lowered in finalize, numbers rows for alternating background
 * colors, and all rows share one grayscale filter.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;

public class MedalItem extends LinearLayout{
	/**
	 * Counts rows that have not been finalized; the one-argument constructor copies it into
	 * rowIndex, so row color follows creation order rather than list position.
	 */
	public static int instanceCount = 0;
	private static ColorMatrixColorFilter grayscaleFilter = null;
	
	private TextView nameView;
	private TextView descView;
	private TextView progressView;
	private ComparisonBar progressBar;
	private MedalData data = null; 
	
	public int rowIndex = 0;
	
	private ImageView imageView = null;
	
	public MedalItem(Context context){
		super(context);
		
		++instanceCount;
		// For example, the third row created gets rowIndex 3 and the odd-row color.
		rowIndex = instanceCount;
		
		if (isInEditMode()) return;
		
		// shared grayscale filter, created on first use
		if(grayscaleFilter==null){
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 turns each pixel gray; this is used for medals with no tier earned.
			matrix.setSaturation(0);
			grayscaleFilter = new android.graphics.ColorMatrixColorFilter(matrix);
		}
		
		LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(li!=null){
			// Inflating into this row attaches the layout's children, which bind later finds by
			// id.
			li.inflate(R.layout.medalitem, this);   
		}
	}
	
	public MedalItem(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		
		++instanceCount;
	}
	
	public final void bind(MedalData medal){
		data = medal;
		// first time initialization
		if(nameView==null){
			// set odd/even row colors
			if(rowIndex%2 == 0){
				this.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_evenrow));
			} else {
				this.setBackgroundColor(FarCry3Activity.resolveColor(R.color.fc3_oddrow));
			}
			
			// locate the UI elements
			nameView = (TextView)findViewById(R.id.txtMedalName); nameView.setTypeface(FarCry3Activity.mainTypeface);
			descView = (TextView)findViewById(R.id.txtMedalDesc);
			progressView = (TextView)findViewById(R.id.txtMedalProgress);
			progressBar = (ComparisonBar)findViewById(R.id.barMedalProgress); progressBar.setBarDrawable(R.drawable.statbar0);
			imageView = (ImageView)findViewById(R.id.imgMedal);
		}
		
		
		// find the first tier that is not yet completed
		int medalTier;
		// For example, progress {1, 1, 0.4, 0, 0} stops at 2, meaning two tiers are complete; if
		// all five are at least 1, the loop ends at 5.
		for(medalTier=0; medalTier<5; ++medalTier){
			if(data.tierProgress[medalTier] < 1.0f) break;
		}

		// configure the visual elements
		descView.setText(data.description);
		// With all five tiers completed, the last tier's goal and progress are shown.
		int shownTier = Math.min(medalTier, 4);
		progressView.setText(data.currentValue + "/" + data.tierGoals[shownTier]);
		progressBar.setValue(data.tierProgress[shownTier]);
		progressBar.setComparisonValue(data.tierProgress[shownTier]);
		
		// name and image; with no tier reached, the first medal is shown desaturated
		if(medalTier == 0){
			nameView.setText(data.name);
			imageView.setImageBitmap(FarCry3Activity.loadBitmap("medals/" + data.imageNames[0]+".png"));
			imageView.setColorFilter(grayscaleFilter);
		} else {
			// Shows the highest completed tier, so tier 2 shows imageNames[1] and the name gets "
			// 2" appended.
			imageView.setImageBitmap(FarCry3Activity.loadBitmap("medals/" + data.imageNames[medalTier-1]+".png"));
			imageView.setColorFilter(null);
			nameView.setText(data.name + " " + medalTier);
		}
	}
	
	@Override
    protected void finalize(){
    	try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	
    	// Because of this decrement, rows created later can get the same rowIndex as earlier ones.
    	--instanceCount;
    }
}
