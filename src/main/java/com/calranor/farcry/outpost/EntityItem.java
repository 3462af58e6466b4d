/*
 * Fills a row with an entity's name, its count of decoding items and its type icon, dimming all
 * three when the count is zero. The child views are looked up on each layout pass, so a setEntity
 * call before the first layout only stores the entity, and setupUI, which skips any view or entity
 * still null, runs again once onLayout finds them.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.data.Entity;

public class EntityItem extends LinearLayout
{
	private Entity mEntity;
    private TextView mTxtName;
    private TextView mTxtCount;
    private ImageView mIcon;

	public EntityItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public Entity getEntity()
	{
		return mEntity;
	}

    private void setupUI()
    {

        if (mEntity != null)
        {
            if (mTxtName != null)
            {
                mTxtName.setText(mEntity.mName);
                FarCry3Activity.setGothic(mTxtName);
                if (mEntity.mDataCount == 0)
                {
                    // OR-ing 0x80000000 sets the top alpha bit, so a color with alpha 0x00 becomes
                    // 0x80 while an opaque one is unchanged.
                    mTxtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked)
                        | 0x80000000);
                } else
                {
                    mTxtName.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_white)
                        | 0x80000000);
                }
            }
            if (mTxtCount != null)
            {
                // The {NUMBER} placeholder in the localized template is replaced by the count,
                // e.g. 3 gives "3".
                mTxtCount
                    .setText(FarCry3Activity
                        .getResString(R.string.MP_Intel_Common_Decoding_Items).replace(
                            "{NUMBER}", "" + mEntity.mDataCount));
                if (mEntity.mDataCount == 0)
                {
                    mTxtCount.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_locked)
                        | 0x80000000);
                } else
                {
                    mTxtCount.setTextColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
                }
            }
            if (mIcon != null)
            {
                mIcon.setImageResource(mEntity.getImageId());
                // 128 draws the icon at about half opacity for entities with no data.
                if(mEntity.mDataCount == 0)
                    mIcon.setAlpha(128);
                else
                    mIcon.setAlpha(255);
            }
        }
    }
     
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)  {
		super.onLayout(changed, l, t, r, b);
		
		if (!isInEditMode()) {
			mTxtName = (TextView) findViewById(R.id.txtName);
	    	mTxtCount = (TextView) findViewById(R.id.txtCount);
	    	mIcon = (ImageView) findViewById(R.id.imgEntityType);
            setupUI();
		}
		
	}
    
    public void setEntity(Entity e)
    {
    	mEntity = e;
        setupUI();
    }
}
