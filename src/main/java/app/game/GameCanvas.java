/*
 * Full-screen MIDP canvas that hands painting, key presses and releases, and visibility and size
 * changes to HG, translating keypad keys first.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class GameCanvas extends Canvas 
{
	public GameCanvas()
	{
		setFullScreenMode( true );
	}
	
	protected final void paint( Graphics g )
	{
		HG.render( g );
	}
	
	// maps keypad keys to the letter codes used by the game's key handling
	private static int mapKeyCode( int keyCode )
	{
		// Only digits, star and pound are rewritten, so a press and its release reach HG.setKey as
		// the same letter; any other code, such as a soft key, passes through unchanged.
		switch( keyCode )
		{
		case Canvas.KEY_NUM0:
			keyCode = 'm';
			break;
		case Canvas.KEY_NUM1:
			keyCode = 'r';
			break;
		case Canvas.KEY_NUM2:
			keyCode = 't';
			break;
		case Canvas.KEY_NUM3:
			keyCode = 'y';
			break;
		case Canvas.KEY_NUM4:
			keyCode = 'f';
			break;
		case Canvas.KEY_NUM5:
			keyCode = 'g';
			break;
		case Canvas.KEY_NUM6:
			keyCode = 'h';
			break;
		case Canvas.KEY_NUM7:
			keyCode = 'v';
			break;
		case Canvas.KEY_NUM8:
			keyCode = 'b';
			break;
		case Canvas.KEY_NUM9:
			keyCode = 'n';
			break;
		case Canvas.KEY_STAR:
			keyCode = 'u';
			break;
		case Canvas.KEY_POUND:
			keyCode = 'j';
			break;
		}
		return keyCode;
	}
	
	protected final void keyPressed( int keyCode )
	{
		HG.setKey( mapKeyCode( keyCode ), true );
	}
	
	protected final void keyReleased( int keyCode )
	{
		HG.setKey( mapKeyCode( keyCode ), false );
	}
	
	protected final void hideNotify()
	{
		HG.midlet.pauseApp();
	}
	
	protected final void showNotify()
	{
		// Re-reads the size on show, since the display can change while the canvas is hidden.
		HG.resize( getWidth(), getHeight() );
	}
	
	protected final void sizeChanged( int w, int h )
	{
		HG.resize( w, h );
	}
}
