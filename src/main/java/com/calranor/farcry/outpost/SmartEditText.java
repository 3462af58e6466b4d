package com.calranor.farcry.outpost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the rename dialog.
 */
public class SmartEditText extends EditText
{
	public SmartEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
