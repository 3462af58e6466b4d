package com.calranor.farcry.outpost;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the sign-in service's Get reply: the name of the account's profile on the player's
 * platform, <a:Profile platform="2">name</a:Profile>, becomes the player's account name.
 */
class GetHandler extends DefaultHandler
{
	private StringBuilder mText = null;

	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes )
	{
		if ( LoginHandler.name( localName, qName ).equals( "Profile" )
				&& FarCry3Activity.mPlayer.mPlatform.equals( attributes.getValue( "platform" ) ) )
			mText = new StringBuilder();
	}

	@Override
	public void characters( char[] ch, int start, int length )
	{
		if ( mText != null )
			mText.append( ch, start, length );
	}

	@Override
	public void endElement( String uri, String localName, String qName )
	{
		if ( mText != null )
		{
			FarCry3Activity.mPlayer.mAccountName = mText.toString();
			mText = null;
		}
	}
}
