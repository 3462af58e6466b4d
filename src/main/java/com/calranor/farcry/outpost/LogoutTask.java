/*
 * Sends a SOAP LogOut request for a token captured when the task is built and passes the raw
 * response body to FarCry3Activity.APIResult under LOGGING_OUT. The body is not parsed here. This
 * task has no timeout sentinel, unlike the login tasks: connect timeouts, unknown hosts and every
 * other exception all return null. That null is reported as APIFail with API_REJECTED, so a caller
 * cannot tell a lost connection from a refused logout.
 */
package com.calranor.farcry.outpost;

import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Ends the session for the current token and reports the outcome under LOGGING_OUT.
 */
class LogoutTask extends AsyncTask<Void, Void, String>
{
	// Taken when the task is made, before signing out clears the player's token.
	private final String mToken = FarCry3Activity.mPlayer.mToken;

	@Override
	protected String doInBackground( Void... params )
	{
		String soap = "";
		soap += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://api.vendor.example/ns/2011/05\">";
		soap += "	<soapenv:Header/>";
		soap += "	<soapenv:Body>";
		soap += "		<ns:LogOut>";	
		soap += "			<ns:genomeId>" + Constants.GENOME + "</ns:genomeId>";
		soap += "			<ns:token>" + mToken + "</ns:token>";
		soap += "		</ns:LogOut>";
		soap += "	</soapenv:Body>";
		soap += "</soapenv:Envelope>";

		HttpPost httpPost = new HttpPost( "https://auth.vendor.example/PublicSignupService.svc" );
		httpPost.addHeader( "Content-Type", "text/xml;charset=UTF-8" );
		httpPost.addHeader( "SOAPAction", "http://api.vendor.example/ns/2011/05/IPublicSignupService/LogOut" );
		httpPost.addHeader( "User-Agent", "Apache-HttpClient/4.1.1 (java 1.5)" );

		try
		{
			HttpEntity postEntity = new StringEntity( soap );
			httpPost.setEntity( postEntity );
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connect and read limits are both Constants.TIME_OUT milliseconds.
		HttpConnectionParams.setConnectionTimeout( httpParameters, Constants.TIME_OUT );
		HttpConnectionParams.setSoTimeout( httpParameters, Constants.TIME_OUT );

		HttpResponse httpResponse;
		try
		{
			httpResponse = httpClient.execute( httpPost );

			HttpEntity ret = httpResponse.getEntity();
			String ret_string = EntityUtils.toString( ret );
			DebugLog.log( "httpResponse: " + ret_string );
			return ret_string;
		}
		catch ( Exception e )
		{
			// Every exception, timeouts included, is logged and falls through to return null.
			DebugLog.exception( e );
		}
		
		return null;
	}

	@Override
	protected void onPostExecute( String result )
	{
		if ( result == null )
		{
			FarCry3Activity.APIFail( WebAPI.LOGGING_OUT, WebAPI.API_REJECTED );
			return;
		}

		// Any body the server sends counts as a result, whatever it contains, and deciding whether
		// the logout worked is left to APIResult.
		FarCry3Activity.APIResult( WebAPI.LOGGING_OUT, result );
	}

}
