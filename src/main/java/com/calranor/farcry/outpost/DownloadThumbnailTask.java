/*
 * Fetches a map's thumbnail from mThumbURL and decodes it on a background thread, then on the UI
 * thread substitutes the bundled nothumb.png when no bitmap was obtained and notifies
 * FarCry3Activity with GET_THUMB.
 */
package com.calranor.farcry.outpost;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calranor.farcry.outpost.data.Map;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThumbnailTask extends AsyncTask<Map, Void, Map>
{

	@Override
	protected Map doInBackground(Map... maps)
	{
		Map m = maps[0]; 
		// Cleared first so a failed connection or undecodable data leaves null, which
		// onPostExecute replaces with the placeholder.
		m.mThumb = null;

		URL Url;
		try {
			Url = new URL(m.mThumbURL);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		    InputStream is = conn.getInputStream();
		    m.mThumb = BitmapFactory.decodeStream(is);
		    is.close();
		    conn.disconnect();
		} catch (Exception e)
		{			
			DebugLog.exception(e);
		}

	    return m;
	    
	}
	
	@Override
	protected void onPostExecute(Map m)
	{	
		if(m.mThumb == null)
			m.mThumb = FarCry3Activity.getBitmapFromAsset("nothumb.png");
        // GET_THUMB is reported whether or not the download succeeded.
        FarCry3Activity.APIResult(WebAPI.GET_THUMB, null);
    }
}
