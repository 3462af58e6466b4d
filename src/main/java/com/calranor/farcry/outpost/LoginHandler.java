package com.calranor.farcry.outpost;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the sign-in service's LogIn reply: the token, the account id and the account's user name
 * are stored on the player.
 */
class LoginHandler extends DefaultHandler
{
	private StringBuilder mText = new StringBuilder();

	// The element's name without its prefix, whether or not the parser is namespace-aware
	static String name( String localName, String qName )
	{
		String name = localName != null && localName.length() > 0 ? localName : qName;
		return name.substring( name.indexOf( ':' ) + 1 );
	}

	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
		mText.setLength( 0 );
	}

	@Override
	public void characters( char[] ch, int start, int length )
	{
		mText.append( ch, start, length );
	}

	@Override
	public void endElement( String uri, String localName, String qName )
	{
		String name = name( localName, qName );
		if ( name.equals( "Token" ) )
			FarCry3Activity.mPlayer.mToken = mText.toString();
		else if ( name.equals( "AccountId" ) )
			FarCry3Activity.mPlayer.mUbiID = mText.toString();
		else if ( name.equals( "UserName" ) )
			FarCry3Activity.mPlayer.mAccountName = mText.toString();
	}
}
