/*
 * Signs the player in with a username and password. doInBackground reads the username from element
 * 0 of the Vector and the password from element 1, posts a SOAP LogIn request, and returns the
 * body, "timeout", or null. onPostExecute clears the player's account name and token and parses
 * the body with LoginHandler. When both come back non-empty, it goes on to WebAPI.getPID, either
 * directly or through GetPlatformTask, depending on mPlatform. Every failure is reported through
 * FarCry3Activity.APIFail under LOGIN.
 */
package com.calranor.farcry.outpost;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.Vector;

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

class LoginTask extends AsyncTask<Vector<String>, Void, String>
{
	// escapes user input placed inside the SOAP body
	private static String escapeXml( String text )
	{
		// TextUtils.htmlEncode replaces markup characters with entities, so "a<b&c" becomes
		// "a&lt;b&amp;c" and user input cannot end or add elements. A null value comes back null,
		// and string concatenation then writes it as the text "null".
		return text == null ? null : TextUtils.htmlEncode( text );
	}

	@Override
	protected String doInBackground( Vector<String>... params )
	{
		// Only the first Vector is used, and it must hold at least two elements, or get throws.
		Vector<String> v = params[ 0 ];
		String soap = "";
		soap += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://api.vendor.example/ns/2011/05\">";
		soap += "	<soapenv:Header/>";
		soap += "	<soapenv:Body>";
		soap += "		<ns:LogIn>";	
		soap += "			<ns:genomeId>" + Constants.GENOME + "</ns:genomeId>";
		soap += "			<ns:userName>" + escapeXml( v.get( 0 ) ) + "</ns:userName>";
		soap += "			<ns:password>" + escapeXml( v.get( 1 ) ) + "</ns:password>";
		soap += "		</ns:LogIn>";
		soap += "	</soapenv:Body>";
		soap += "</soapenv:Envelope>";

		HttpPost httpPost = new HttpPost( "https://auth.vendor.example/PublicSignupService.svc" );
		httpPost.addHeader( "Content-Type", "text/xml;charset=UTF-8" );
		httpPost.addHeader( "SOAPAction", "http://api.vendor.example/ns/2011/05/IPublicSignupService/LogIn" );
		httpPost.addHeader( "User-Agent", "Apache-HttpClient/4.1.1 (java 1.5)" );

		try
		{
			// Encodes the body as UTF-8 to match the charset in the Content-Type header, so
			// non-ASCII names and passwords reach the server intact.
			HttpEntity postEntity = new StringEntity( soap, "UTF-8" );
			httpPost.setEntity( postEntity );
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout( httpParameters, Constants.TIME_OUT );
		HttpConnectionParams.setSoTimeout( httpParameters, Constants.TIME_OUT );

		HttpResponse httpResponse;
		try
		{
			httpResponse = httpClient.execute( httpPost );

			HttpEntity ret = httpResponse.getEntity();
			String ret_string = EntityUtils.toString( ret );
			// Logs only the length of the body, for example "httpResponse: 512 chars", not its
			// text.
			DebugLog.log( "httpResponse: " + ret_string.length() + " chars" );
			return ret_string;
		}
		catch ( ConnectTimeoutException | UnknownHostException e )
		{
			// An unknown host, as when the device has no network, is treated like a connect
			// timeout and reported as API_NORESPONSE. Other I/O errors end as null.
			return "timeout";
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}
		
		return null;
	}

	/**
	 * Same file naming as GetPlatformTask's save, with the slash-to-underscore rule, but any
	 * exception here is discarded without logging.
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

		if ( result.equals( "timeout" ) )
		{
			FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_NORESPONSE );
			return;
		}

		// Parsing happens on the UI thread, after the network call has finished in the background.
		SAXParserFactory factory = SAXParserFactory.newInstance(); 
		// do not resolve external entities in the server response
		try
		{
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch ( Exception e )
		{
			DebugLog.exception( e );
		}
		try
		{
			SAXParser parser = factory.newSAXParser();
			FarCry3Activity.mPlayer.mAccountName = null;
			FarCry3Activity.mPlayer.mToken = null;
			LoginHandler handler = new LoginHandler();
			StringReader sr = new StringReader( result );
			InputSource is = new InputSource( sr );
			parser.parse( is, handler );
			
			// Both were cleared before parsing, so a value left from an earlier call can't pass this
			// check. Both the account name and the token must be non-empty.
			if ( FarCry3Activity.mPlayer.mAccountName == null || FarCry3Activity.mPlayer.mAccountName.length() == 0
					|| FarCry3Activity.mPlayer.mToken == null || FarCry3Activity.mPlayer.mToken.length() == 0 )
			{
				FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_REJECTED );
			}
			else
			{
				// Platform "1" goes straight to getPID. Any other value first runs
				// GetPlatformTask, which calls getPID itself on success. A null mPlatform throws
				// here, and the catch below reports the failure.
				if ( !FarCry3Activity.mPlayer.mPlatform.equals( "1" ) )
					new GetPlatformTask().execute();
				else
					WebAPI.getPID( FarCry3Activity.mPlayer.mAccountName );
			}

			// Runs only when parse and the checks above succeed, because an exception jumps
			// straight to the catch.
			sr.close();
		}
		catch ( Exception e )
		{
			// Parse errors are reported as API_REJECTED, the same result as a missing name or
			// token.
			DebugLog.exception( e );
			FarCry3Activity.APIFail( WebAPI.LOGIN, WebAPI.API_REJECTED );
		}
	}

}
