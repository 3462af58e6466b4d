/*
 * Runs one form-encoded POST to a JSON endpoint on a background thread, renewing the player's
 * session first when it has aged, and reports the outcome to FarCry3Activity on the UI thread.
 * doInBackground compares the time since the last call with a one-hour token life. Past half of
 * it, the token is checked with a SOAP ValidateToken request. Past all of it, or when that check
 * fails, a SOAP LogIn request replaces the token and account id held on FarCry3Activity.mPlayer.
 * The session and player fields are then added to the caller's pairs, the form is posted, and the
 * reply is appended to the caller's vector for onPostExecute to classify.
 */
package com.calranor.farcry.outpost;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class DownloadFilesTask extends AsyncTask<Vector<Object>, Void, Vector<Object>>
{
	/**
	 * Writes content to a file directly under the external storage root; slashes in the name
	 * become underscores so the path stays flat, e.g. "maps/a.json" is written as "maps_a.json".
	 */
	private void save(String file, String content)
	{
		try
		{
            File myFile = new File(
                Environment.getExternalStorageDirectory() + "/" + file.replace("/", "_"));
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(content);
            myOutWriter.close();
            fOut.close();
		}
		// Does nothing
		catch (Exception e) {}
	}

    // Escapes a value for use as XML text content; null stays null
    private static String xmlText(String value)
    {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * @return 0 = OK
     *         1 = connection timeout
     *         2 = not authorized (login called)
     *         3 = exception (call failed)
     */
    private int refreshToken()
    {
        String soap = "";
    	soap += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://publicservice.studio.example/publicservice/2011/05\">";
    	soap += "\t<soapenv:Header/>";
    	soap += "\t<soapenv:Body>";
    	soap += "\t\t<ns:ValidateToken>";
    	soap += "\t\t\t<ns:genomeId>" + Constants.GENOME + "</ns:genomeId>";
    	soap += "\t\t\t<ns:token>" + FarCry3Activity.mPlayer.mToken + "</ns:token>";
    	soap += "\t\t</ns:ValidateToken>";
    	soap += "\t</soapenv:Body>";
    	soap += "</soapenv:Envelope>";
    		
        HttpPost httpPost = new HttpPost("https://signupservice.studio.example/PublicSignupService.svc");
        httpPost.addHeader("Content-Type", "text/xml;charset=UTF-8");
        httpPost.addHeader("SOAPAction","http://publicservice.studio.example/publicservice/2011/05/IPublicSignupService/ValidateToken");
        httpPost.addHeader("User-Agent","Apache-HttpClient/4.1.1 (java 1.5)");

        try {
            HttpEntity postEntity = new StringEntity(soap);
            httpPost.setEntity(postEntity);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIME_OUT);        
        // Only ConnectTimeoutException leaves ret at 1; any other exception sets 3, and a reply
        // that arrives without the matching token sets 2.
        int ret = 1;    // 1 = connection timeout
    	try {
    		HttpResponse httpResponse = httpClient.execute(httpPost);

    		HttpEntity responseEntity = httpResponse.getEntity();        	
    		
            String res = EntityUtils.toString(responseEntity);
            DebugLog.log("httpResponse: " + res);
            // A valid reply must echo the current token between the Token tags; 9 is the length of
            // "<a:Token>", so "<a:Token>abc</a:Token>" yields "abc". A different token or missing
            // tags counts as logged out.
            int start = res.indexOf("<a:Token>");
            if(start >= 0)
            {
            	int end = res.indexOf("</a:Token>");
            	if(end >= start)
            	{
            		String freshToken = res.substring(start + 9, end);
            		if(freshToken.equals(FarCry3Activity.mPlayer.mToken))
            		{
            			// Stamps WebAPI.mTimeStamp, the same field a successful API reply sets in
            			// onPostExecute.
            			WebAPI.mTimeStamp = System.currentTimeMillis();
            			return 0;
            		}
            	}
            }
            //assume logged out
            ret = 2;
    	} catch (ConnectTimeoutException e)
    	{    		
    	} catch (Exception e)
    	{
    		ret = 3;
    		DebugLog.exception(e);
    	}
    	
    	return ret;
    }

    private int refreshLogin()
    {
        String soap = "";
    	soap += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://publicservice.studio.example/publicservice/2011/05\">";
    	soap += "\t<soapenv:Header/>";
    	soap += "\t<soapenv:Body>";
    	soap += "\t\t<ns:LogIn>";
    	soap += "\t\t\t<ns:genomeId>" + Constants.GENOME + "</ns:genomeId>";
    	// User name and password are escaped so characters such as < or & cannot break the
    	// envelope, and the body below is encoded as UTF-8 to match the Content-Type header.
    	soap += "\t\t\t<ns:userName>" + xmlText(FarCry3Activity.mPlayer.mAccountName) + "</ns:userName>";
    	soap += "\t\t\t<ns:password>" + xmlText(FarCry3Activity.mPlayer.mPassword) + "</ns:password>";
    	soap += "\t\t</ns:LogIn>";
    	soap += "\t</soapenv:Body>";
    	soap += "</soapenv:Envelope>";
    		
        HttpPost httpPost = new HttpPost("https://signupservice.studio.example/PublicSignupService.svc");
        httpPost.addHeader("Content-Type", "text/xml;charset=UTF-8");
        httpPost.addHeader("SOAPAction","http://publicservice.studio.example/publicservice/2011/05/IPublicSignupService/LogIn");
        httpPost.addHeader("User-Agent","Apache-HttpClient/4.1.1 (java 1.5)");

        try {
            HttpEntity postEntity = new StringEntity(soap, "UTF-8");
            httpPost.setEntity(postEntity);
        } catch (Exception e) {
            DebugLog.exception(e);
        }
        
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIME_OUT);        
        // Both a connect timeout and any other exception return 1, which doInBackground reports as
        // a timeout; only a reply without the expected tags returns 2.
        int ret = 1;    // 1 = connection timeout or failure
    	try {
    		HttpResponse httpResponse = httpClient.execute(httpPost);
    		int start, end;
    		
    		HttpEntity responseEntity = httpResponse.getEntity();        	
    		
            String r = EntityUtils.toString(responseEntity);
            DebugLog.log("httpResponse: " + r);
            start = r.indexOf("<a:Token>");
            if(start >= 0)
            {
            	end = r.indexOf("</a:Token>");
            	if(end >= start)
            	{
            		// The token is stored before the account id is looked for, so a reply with a
            		// token but no AccountId still replaces mPlayer.mToken yet returns 2; 13 is
            		// the length of "<a:AccountId>".
            		FarCry3Activity.mPlayer.mToken = r.substring(start + 9, end);
            		start = r.indexOf("<a:AccountId>");
                    if(start >= 0)
                    {
                    	end = r.indexOf("</a:AccountId>");
                    	if(end >= 0)
                    	{
                    		FarCry3Activity.mPlayer.mUbiID = r.substring(start + 13, end);
                    		return 0;
                    	}
                    }
            	}
            }
            // User name or password not good
            ret = 2;
    	} catch (ConnectTimeoutException e)
    	{    		
    	} catch (Exception e)
    	{
    		ret = 1;
    		DebugLog.exception(e);
    	}
    	
    	return ret;
    }    
    
	@Override
	protected Vector<Object> doInBackground(Vector<Object>... params)
	{		      
		// Example: 2000 seconds since the last call falls in [1800, 3600), so the token is
		// validated, and if that fails secs becomes 3600 and a full login follows; at 4000 login
		// runs directly; under 1800 neither runs.
		long TOKEN_LIFE = 60 * 60;	// 1 hour in seconds
		Vector<Object> v = params[0];
		
		long secs = WebAPI.getTimeSinceLastCall();
		// Past half the token life: validate the token, fall back to a full login on failure
		if((secs >= TOKEN_LIFE/2) && (secs < TOKEN_LIFE))
		{
			int result = refreshToken();
			if(result != 0)
				secs = TOKEN_LIFE;
		}
		
		if(secs >= TOKEN_LIFE)
		{			
			// A result of 1 returns the vector with "timeout" in the response slot, so
			// onPostExecute reports a timeout. Any other failure returns null, which
			// onPostExecute reports as a login failure.
			int result = refreshLogin();
			if(result != 0)
			{
				if(result == 1)
				{
		            // Connection timeout or failure
					v.add("timeout");
					return v;
				}else
					return null;	// Login failed
			}
		}
		
		// The vector holds the endpoint path at 0, the form pairs at 1 and an Integer at 2 that
		// onPostExecute passes back; the reply is appended, so it sits at index 3 when exactly
		// three elements were passed in.
		String url = (String) v.get(0);		
        List<BasicNameValuePair> 	pairs = (List<BasicNameValuePair>) v.get(1);
        
        // The caller's list is changed in place; null or empty player fields are left out rather
        // than sent blank.
        pairs.add(new BasicNameValuePair("ubiToken", FarCry3Activity.mPlayer.mToken));
        if(FarCry3Activity.mPlayer.mPlatform != null && FarCry3Activity.mPlayer.mPlatform.length() > 0)
        	pairs.add(new BasicNameValuePair("ubiPlatform", FarCry3Activity.mPlayer.mPlatform));
        if(FarCry3Activity.mPlayer.mAccountName != null && FarCry3Activity.mPlayer.mAccountName.length() > 0)
        	pairs.add(new BasicNameValuePair("ubiName", FarCry3Activity.mPlayer.mAccountName));
        if(FarCry3Activity.mPlayer.mUbiID != null && FarCry3Activity.mPlayer.mUbiID.length() > 0)
        	pairs.add(new BasicNameValuePair("ubiID", FarCry3Activity.mPlayer.mUbiID));
        
        // A pid already supplied by the caller takes precedence, so the player's mPID is not added
        // beside it.
        boolean pidSet = false;
        if (pairs.size()>1)
        {
            for (int i=0; i < pairs.size(); i++)
            {
                if (pairs.get(i).getName().equals("pid"))
                {
                    pidSet = true;
                    break;
                }
            }
        }
        if(!pidSet && FarCry3Activity.mPlayer.mPID != null && FarCry3Activity.mPlayer.mPID.length() > 0)
        	pairs.add(new BasicNameValuePair("pid", FarCry3Activity.mPlayer.mPID));
        
        FarCry3Activity.mThis.updateLanguage();
        pairs.add(new BasicNameValuePair("ubiLang", FarCry3Activity.getResString(R.string.LANGUAGE_CODE)));
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpParams httpParameters = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIME_OUT);
        HttpPost httppost = new HttpPost("https://game-api.studio.example/json/" + url);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(pairs));
            httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse httpResponse = httpclient.execute(httppost);
            
            String s = EntityUtils.toString(httpResponse.getEntity());
            DebugLog.log("httpResponse: " + s);

            v.add(s);        	
        } catch (ConnectTimeoutException e) {
        	// On a connect timeout "timeout" is appended; any other failure appends nothing, so
        	// index 3 is absent and onPostExecute reports API_ERROR.
        	v.add("timeout");
        } catch (Exception e) { DebugLog.exception(e); }        
	
        return v;
	}

	@Override
	protected void onPostExecute(Vector<Object> result)
	{
		// A null result comes only from a failed login and is reported against WebAPI.LOGIN.
		if(result != null)
		{
			String res = null;
			if(result != null && result.size() > 3)
				res = (String) result.get(3);
			
			// Missing, empty or error-marked replies give API_ERROR; e.g. "{\"getSuccess\":0}" has
			// the marker at index 1. The test is > 0, so a marker at position 0 is not counted,
			// and the literal "timeout" passes through to the next branch.
			if(res == null || res.length() == 0 || res.indexOf("httpCode") > 0 || res.indexOf("\"getSuccess\":0") > 0)
				FarCry3Activity.APIFail((Integer) result.get(2), WebAPI.API_ERROR);
			else if(res.equals("timeout"))
				FarCry3Activity.APIFail((Integer) result.get(2), WebAPI.API_NORESPONSE);				
			else
			{
				WebAPI.mTimeStamp = System.currentTimeMillis();
				FarCry3Activity.APIResult((Integer) result.get(2), (String) result.get(3));
			}
		}
		else
			FarCry3Activity.APIFail(WebAPI.LOGIN, WebAPI.API_REJECTED);
	}
}
