/*
 * Fetches the signed-in player's account details with the token left by login, then continues to
 * WebAPI.getPID. doInBackground runs off the UI thread and posts a SOAP Get request carrying
 * Constants.GENOME and FarCry3Activity.mPlayer.mToken. It returns the response body, the string
 * "timeout" for a connect timeout, or null for any other failure. onPostExecute then runs on the
 * UI thread: it turns those sentinels into APIFail calls, or parses the body with GetHandler and
 * checks the player's account name and token before calling getPID.
 */
package com.calranor.farcry.outpost;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

class GetPlatformTask extends AsyncTask<Void, Void, String>
{
	@Override
	protected String doInBackground( Void... params )
	{
		String soap = "";
		soap += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://api.vendor.example/ns/2011/05\">";
		soap += "	<soapenv:Header/>";
		soap += "	<soapenv:Body>";
		soap += "		<ns:Get>";	
		soap += "			<ns:genomeId>" + Constants.GENOME + "</ns:genomeId>";
		// LoginTask starts this task only after checking that this token is non-empty.
		soap += "			<ns:token>" + FarCry3Activity.mPlayer.mToken + "</ns:token>";
		soap += "		</ns:Get>";
		soap += "	</soapenv:Body>";
		soap += "</soapenv:Envelope>";

		HttpPost httpPost = new HttpPost( "https://auth.vendor.example/PublicSignupService.svc" );
		httpPost.addHeader( "Content-Type", "text/xml;charset=UTF-8" );
		httpPost.addHeader( "SOAPAction", "http://api.vendor.example/ns/2011/05/IPublicSignupService/Get" );
		httpPost.addHeader( "User-Agent", "Apache-HttpClient/4.1.1 (java 1.5)" );

		try
		{
			HttpEntity postEntity = new StringEntity( soap );
			httpPost.setEntity( postEntity );
		}
		catch ( Exception e )
		{
			// If building the entity fails, the request is still sent, with no body.
			DebugLog.exception( e );
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// HttpConnectionParams takes milliseconds, and the same limit covers both connecting and
		// waiting for data.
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
		catch ( ConnectTimeoutException e )
		{
			// Only a connect timeout gets this sentinel. A read timeout (SocketTimeoutException)
			// is a different exception, so it falls to the next catch and ends as null and
			// API_REJECTED.
			return "timeout";
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}
		
		// null stands for any failure other than a connect timeout and is reported as
		// APIFail(LOGIN, API_REJECTED).
		return null;
	}

	/**
	 * Writes data to a file in the external storage root, replacing each slash in the name with an
	 * underscore, so "a/b.xml" becomes "a_b.xml". FileOutputStream truncates any file that already
	 * exists, and any exception is only logged.
	 */
	private void save( String name, String data )
	{
		try
		{
		File myFile = new File( Environment.getExternalStorageDirectory() + "/" + name.replace( "/", "_" ) );
		myFile.createNewFile();
		FileOutputStream fOut = new FileOutputStream( myFile );
		OutputStreamWriter myOutWriter = new OutputStreamWriter( fOut );
		myOutWriter.append( data );
		myOutWriter.close();
		fOut.close();
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}
	}

	@Override
	protected void onPostExecute( String result )
	{
		if ( result == null )
		{
			FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_REJECTED );
			return;
		}

		// Matches the sentinel from doInBackground, so a connect timeout is reported as no
		// response rather than as a rejection.
		if ( result.equals( "timeout" ) )
		{
			FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_NORESPONSE );
			return;
		}

		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		// do not resolve external entities in the server response
		try
		{
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch ( Exception e )
		{
			// If the parser lacks these features, the failure is only logged and parsing goes
			// ahead with the factory defaults.
			DebugLog.exception( e );
		}
		try
		{
			SAXParser parser = factory.newSAXParser();
	
			// Clearing the name means one left from an earlier call cannot pass the check below.
			// The token is not cleared and is checked as it stands after parsing.
			FarCry3Activity.mPlayer.mAccountName = null;
	
			GetHandler handler = new GetHandler();
			StringReader sr = new StringReader( result );
			InputSource is = new InputSource( sr );
			parser.parse( is, handler );
	
			// Both values must be non-empty before the flow moves on to getPID with the parsed
			// account name.
			if ( FarCry3Activity.mPlayer.mAccountName == null || FarCry3Activity.mPlayer.mAccountName.length() == 0
					|| FarCry3Activity.mPlayer.mToken == null || FarCry3Activity.mPlayer.mToken.length() == 0 )
			{
				FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_REJECTED );
			}
			else
			{
				WebAPI.getPID( FarCry3Activity.mPlayer.mAccountName );
			}
		}
		catch ( Exception e )
		{
			// Malformed XML and parser setup errors end the same way as a missing name or token.
			DebugLog.exception( e );
			FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_REJECTED );
		}
	}

}
