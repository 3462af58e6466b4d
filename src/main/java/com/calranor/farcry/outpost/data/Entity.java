/*
 * Holds one entity's name, type, decoding and data counters, speed-boost multiplier and decoding
 * time. Two shared five-entry tables map a slot position to a view id and a type to an icon
 * drawable.
 */
package com.calranor.farcry.outpost.data;

import com.calranor.farcry.outpost.R;

public class Entity {
	public static int					mCount							= 0;

	public static int ENTITY_TYPE_COUNT = 5;
	public static int[] mEntityItemIds = {R.id.entity1, R.id.entity2, R.id.entity3, R.id.entity4, R.id.entity5};
	public static int[] mEntityItemIcons = {R.drawable.type_0, R.drawable.type_1, R.drawable.type_2, R.drawable.type_3, R.drawable.type_4};

	public int							mId;
	public String						mName;
	public int							mType;
	public int							mDecoding;
	public int							mDataCount;
	public double						mSpeedBoostMul;
	public double						mDecodingTime;

	public void close() {
		mName = null;
		mEntityItemIds = null;
		mEntityItemIcons = null;
	}
	/**
	 * The icon is looked up by mType, so mType must be 0 to 4.
	 */
	public int getImageId() {
		return mEntityItemIcons[mType];
	}
	
	public static int getViewId(int pos) {
		return mEntityItemIds[pos];
	}
}
