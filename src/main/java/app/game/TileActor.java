/*
 * Component that draws one tile of the given type at its column and row in tile units, offset by
 * Screen.x and Screen.y; update resets depth to 0.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class TileActor extends Component
{
	private TileActor() {}
	
	public TileActor( int type, int index )
	{
		tileType = type;
		tileIndex = index;
	}
	
	public final void update()
	{
		depth = 0;
	}
	
	public final void paint( Graphics g )
	{
		int tx = Util.tileColumn( tileIndex );
		int ty = Util.tileRow( tileIndex );
		Util.drawTile( g, 
				Screen.x + tx * Util.tileWidth( tileType ), 
				Screen.y + ty * Util.tileHeight( tileType ), 
				tileType, tileIndex );
	}
	
	private int tileType, tileIndex;
}
