/*
 * Builds a game list from key=value text. loadConfig decodes the "/mi" resource as UTF-8 into
 * properties, then lets Util.readProperty override game entries numbered from 1 until one has no
 * name, plus the operator and text keys. layout() picks the message and icon for gameIndex and
 * wraps the text into lines. getGameLink and openLink resolve the entry's link for
 * Util.platformRequest. properties starts null and must be assigned before loadConfig or lookup is
 * used.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu
{
	public final void openLink( int gameIndex )
	{
		String link = getGameLink( gameIndex );
		
		// Null or empty links do nothing rather than issuing a platform request.
		if( link == null || link.equals( "" ) ) return;
		
		Util.platformRequest( link );
	}
	
	public final void layout()
	{
		if( softkeyIcons == null )
		{
			try
			{
				softkeyIcons = Image.createImage( "/mg/softkeyicons.png" );
				// The strip holds six icons side by side, so e.g. a 96x16 image gives icon size 16
				// and margin 16.
				softkeyIconSize = softkeyIcons.getWidth() / 6;
				softkeyIconMargin = softkeyIcons.getHeight();
			}
			catch( Exception ex )
			{
				// A failed load clears the image and both sizes so the fallback below applies.
				softkeyIcons = null;
				softkeyIconMargin = softkeyIconSize = 0;
			}
		}
		
		if( softkeyIcons == null )
			softkeyIconSize = softkeyIconMargin = Util.lineHeight( 1 );
		
		iconSize = softkeyIconSize;
		// Leaves one icon width at each side, e.g. 176 - 2*16 = 144 on a 176-pixel-wide screen.
		textWidth = Util.screenWidth - ( iconSize << 1 );
		iconY = 5;
		textY = Util.screenHeight - ( iconY + softkeyIconMargin );
		
		String message = "";
		String gameName = lookup( "moregames." + "game" + "." + gameIndex + "." + "name" );
		String jarSizeKey = "moregames.text.jarsize1";
		// Operator id 0 with a jarsize1 text shows that text instead of any game's description.
		if( operatorId == 0 && lookup( jarSizeKey ) != null )
		{
			message = lookup( jarSizeKey );
		}
		else if( gameName != null )
		{	
			message = (String) properties.get( "moregames." + "game" + "." + gameIndex + "." + "desc" );
			
			try
			{
				gameIcon = Image.createImage( "/mg/game" + gameIndex + ".png" );
				// Text space shrinks by the icon height plus 10.
				iconY = gameIcon.getHeight() + 10;
			}
			catch( Exception ex ) { gameIcon = null; }
		}
		else if( lookup( "moregames." + "operator" + "." + "name" ) != null &&
		         gameIndex == operatorId )
		{
			if( browserAvailable )		  
			   message = (String) properties.get( 
				"moregames." + "operator" + "." + "desc" );
			else
			{
			   message = (String) properties.get( 
				"moregames.text.nobrowser" );
			   
			}
			try
			{
				gameIcon =  Image.createImage( "/mg/operator.png" );
				iconY = 5;
			}
			catch( Exception ex ) { gameIcon = null; }
		}
		
		// Recomputes textY, replacing the earlier value; the softkey margin is subtracted only
		// when the strip image failed to load.
		textY = Util.screenHeight - ( iconY + ( softkeyIcons != null ? 0 : softkeyIconMargin ) );
		
		// A missing description leaves lines from the previous layout in place.
		if( message != null )
			lines = Util.wrap( message, Util.fontOf( 1 ), textWidth );
		scrollPos = 0;
		scrollDelay = 800;
	}
	
	public final boolean loadConfig()
	{
		DataInputStream dis;
		try
		{
			dis = new DataInputStream( getClass().getResourceAsStream( "/mi" ) );
			if( dis.available() <= 0 )
				return false;
			
			try
			{
				int b;
				dis.available();
				StringBuffer raw = new StringBuffer();
				while( ( b = readUtf8Char( dis ) ) != -1 )
				{
					// a code point above 0xFFFF takes a surrogate pair
					if( b > 0xFFFF )
						raw = raw.append( ( char ) ( 0xD7C0 + ( b >> 10 ) ) ).append( ( char ) ( 0xDC00 | ( b & 0x3FF ) ) );
					else
						raw = raw.append( ( char ) b );
				}
	      
                parseConfig( raw.toString() );	
			}
			catch( Exception ex ) { /* problem reading config */ }
			dis.close();
			
			boolean isLast = false;
			// Stops after the first index whose name is absent, so numbering must run continuously
			// from 1.
			for( int i = 1; !isLast; i++ )
			{
				loadProperty( "moregames." + "game" + "." + i + "." + "name" );
				loadProperty( "moregames." + "game" + "." + i + "." + "desc" );
				loadProperty( "moregames." + "game" + "." + i + "." + "link" );
				
				String jadkey = null;				
				// If a link.jad.key property is present, its value names another property whose
				// value replaces the game's link.
				if  ( (jadkey = getProperty( 
					    "moregames." + "game" + "." + i + 
 					   "." + "link" + ".jad.key" ) ) != null )
				{
					String link = null;
				    if( ( link = getProperty( jadkey ) ) != null )
				    {
				    	properties.put( "moregames." + "game" + "." + i 
				    		+ "." + "link", link );
				    }
				}
				
				if( lookup( "moregames." + "game" + "." + i + "." + "name" ) == null )
				{
					isLast = true;
				}
			}
			loadProperty( "moregames." + "operator" + "." + "name" );
			loadProperty( "moregames." + "operator" + "." + "desc" );
			loadProperty( "moregames." + "operator" + "." + "link" );
			loadProperty( "moregames." + "operator" + "." + "link" + ".jad.key" );
			loadProperty( "moregames.text.exitapp" );
			loadProperty( "moregames.text.nobrowser" );
			loadProperty( "moregames.text.jarsize1" );
			// Returns true even when parsing the text failed, as long as the resource opened.
			return true;
		}
		catch( Exception ex ) { }
		return false;
	}
  
    private void parseConfig( String raw )
    {
    	if( raw == null ) { return; }
    	
    	int newlinePos = 0;
    	int lastNewlinePos = 0;
    	int keyValueSeparatorPos = 0;
    	String key = null;
    	String value = null;
    	// Each entry ends at '\r'. E.g. "a=1\r\nb=2\r\n" stores a=1, skips the '\r' and the next
    	// character to start at b, and stores b=2. A trailing line without '\r' is ignored, and
    	// parsing ends early when no '=' follows.
    	while( ( ( newlinePos = raw.indexOf( '\r', lastNewlinePos ) )
    		!= -1 ) )
    	{
    		keyValueSeparatorPos = raw.indexOf( '=', lastNewlinePos );
    		if( keyValueSeparatorPos == -1 ) { return; }
    		if( keyValueSeparatorPos > newlinePos ) { lastNewlinePos = newlinePos + 2; continue; }
    		key = raw.substring( lastNewlinePos , keyValueSeparatorPos );
    		lastNewlinePos = keyValueSeparatorPos + 1;
    		value = raw.substring( lastNewlinePos, newlinePos );

    		properties.put( key , value );
    		// Lets a value from Util.readProperty override the one just parsed.
    		loadProperty( key );
    		
    		lastNewlinePos = newlinePos + 2;
    		
    		key = value = null;
    	}
    }
      
    private void loadProperty( String key )
    {
    	String value = null;
    	// A null result leaves any existing value in place.
    	if( ( value = Util.readProperty( key ) ) == null ) return;
    	properties.put( key, value );
    }
  
    public final String getProperty( String key )
    {
    	// Refreshes the key from Util.readProperty before reading the table.
    	loadProperty( key );
    	return lookup( key );
    }
  
    public final String lookup( String key )
    {
    	if( key == null || key.equals( "" ) ) { return null; }
    	return (String) properties.get( key );
    }
  
    private static int readUtf8Char( InputStream in )
    {
        int c0;
		
        int result    = -1;
        boolean finished = false;
        int bytesLeft = 0;
        int bytesRead = 0;

        try {
            // Decodes one code point. Returns -1 at the end of the stream, on a read error, or
            // when the stream ends inside a sequence.
            while ( !finished && ( c0 = in.read() ) != -1 ) {
                // read the first byte
                if ( bytesLeft <= 0 || ( c0 & 0xC0 ) != 0x80 ) {
					bytesRead = 0;
					bytesLeft = 0;
                    if ( ( c0 & 0x80 ) == 0 ) {
                        result = c0;
                        finished = true;
                    } else if ( ( c0 & 0xE0 ) == 0xC0 ) {
                        // 110xxxxx two bytes (one following byte)
                        bytesLeft = 1;
                        bytesRead = ( c0 & 0x1f ) << 6;
                    } else if ( ( c0 & 0xF0 ) == 0xE0 ) {
                        // 1110xxxx three bytes (two following bytes)
                        bytesLeft = 2;
                        bytesRead = ( c0 & 0xf ) << 12;
                    } else if ( ( c0 & 0xF8 ) == 0xF0 ) {
                        // 11110xxx four bytes (three following bytes)
                        bytesLeft = 3;
                        bytesRead = ( c0 & 0x7 ) << 18;
                    }
				} else {
					// read the next byte
					--bytesLeft;
					// Continuation bits fill from the top; e.g. C3 A9 gives (0x03 << 6) | 0x29 =
					// 0xE9.
					bytesRead |= ( c0 & 0x3f ) << ( bytesLeft * 6 );
					if ( bytesLeft == 0 ) {
						// integer value completed
						result = bytesRead;
						finished = true;
					}
				}
            }
        } catch (Exception e) {
        }
		
        return result;
    }
    
    public final String getGameLink( int gameIndex )
 	{
 		String link = null;
 		// The operator entry is used only when gameIndex equals operatorId and an operator name is
 		// configured; otherwise the numbered game link is used.
 		if( gameIndex == operatorId
 				&& lookup( "moregames." + "operator" + "." + "name" ) != null
 			)
 			link = lookup( "moregames." + "operator" + "." + "link" );
 		else
 		 link = lookup( "moregames." + "game" + "." + gameIndex
 			+ "." + "link" );
 		return link;
 	}
 	
 	public static boolean isHttpUrl( String url )
 	{
 		if( url == null )
 			return false;
 		// The check is case-sensitive and covers http only; an https URL returns false.
 		return url.startsWith( "http://" );
 	}
 	
 	public final void setMessage( String message )
 	{
 		// Text-only layout: no icons, and the full screen width and height.
 		iconSize = 0;
 		iconY = 0;
 		textWidth = Util.screenWidth;
 		textY = Util.screenHeight;
 		textOnly = true;
 		lines = Util.wrap( message, Util.fontOf( 1 ), textWidth );
 		scrollPos = 0;
 		scrollDelay = 800;
 	}
 	
 	public int operatorId = 0;
 	public int iconY = 0;
 	public int iconSize = 0;
 	public int gameIndex = 1;
 	public int selectedGame = -1;
 	public int textWidth = 0;
 	public int textY = 0;
 	public int scrollPos = 0;
 	public int scrollDelay = 0;
 	public int dirtyRegions[] = new int[2 * 3];
 	public String[] lines = null;
 	public Image softkeyIcons = null;
 	public Image gameIcon = null;
 	public int softkeyIconSize = 0;
 	public int softkeyIconMargin = 0;
 	public boolean browserAvailable = true;
 	public boolean loaded = false;
 	public boolean hasOperator = false;
 	public String infoText;
 	public String url;
 	public String downloadUrl;
 	public String caption;
 	public Hashtable properties = null;
 	public boolean textOnly = false;
}
