/*
 * Holds a map's name, thumbnail bitmap and its URL, plus like and favourite counts.
 */
package com.calranor.farcry.outpost.data;

import android.graphics.Bitmap;

public class Map {
	public String		mName;
	public Bitmap		mThumb;
	public String		mThumbURL;
	public int			mLikes;
	public int			mFavs;
}
