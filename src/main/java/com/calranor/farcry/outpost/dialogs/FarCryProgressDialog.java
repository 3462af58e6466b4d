/*
 * A plain ProgressDialog that only passes the context to its parent.
 */
package com.calranor.farcry.outpost.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class FarCryProgressDialog extends ProgressDialog  
{
	public FarCryProgressDialog(Context context) 
	{
		super(context);
	}
}
