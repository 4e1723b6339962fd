/*
 * Moves Sentinels through a timed phase cycle. In phase 0, two steps after the last change,
 * startAction probes the tile ahead; finding an idle Sentinel, it takes it off the level (phase 1,
 * finished by update after 250 ms). It then holds it in phase 2 until the tile ahead is free, and
 * places it ahead (phase 3, 250 ms) before returning to phase 0. A failed probe shows phase 4 for
 * 400 ms. paint draws each phase, and save/load keep a held Sentinel by its origin.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Enemy extends Actor
{
	public Enemy( int x, int y, int z )
	{
		super( x, y, z, 32 );
	}
	
	public final void detach()
	{
		HG.spawn( position, 74, this );
	}
	
	public final boolean isMoving()
	{
		return phase == 2 || phase == 3;
	}
	
	// Walks only with its hands free or holding a Sentinel, not while taking or placing one.
	public final boolean walk( int dir )
	{
		return ( phase == 0 || phase == 2 ) && super.walk( dir );
	}
	
	public final void onContact( Entity sender )
	{
		if( sender instanceof Collectible )
		{
			if( ( (Collectible) sender ).isPassive() )
				return;
			Collectible item = (Collectible) sender;
			int dist = Math.abs( item.position.col - position.col ) + 
				       Math.abs( item.position.row - position.row );
			// Engages when an untaken Collectible is within Manhattan distance 1, or at any
			// distance while an effect is active.
			if( dist > 1 && state == 0 )
				return;
			HG.onCaught( this );
		}
	}
	
	public final void startAction()
	{
		if( !awake )
			return;
		if( state != 0 )
			return;
		Enemy self = this;
		Point targetPos;
		switch( self.phase )
		{
		case 0:
			// Waits two steps (HG.stepMs << 1) after the last phase change.
			if( HG.time - self.phaseStartTime < HG.stepMs << 1 )
				break;
			// Phase 4 is set before probing; finding a Sentinel overwrites it with 1 below.
			self.phase = 4;
			self.phaseStartTime = HG.time;
			targetPos = new Point( self.offsets[ self.facing ] );
			targetPos.add( self.position );
			if( !HG.level.isInside( targetPos ) || (HG.level.getTile( targetPos ) & 0x80) == 0 )
			{
				if( Util.canPlay( 20 ) )
					Sound.play( self.position, 20 );
				Util.vibrate( 200 );
				break;
			}
			// When bit 0x80 is set, entries on the tile are scanned from findEntityIndex while their
			// position matches, which relies on Level.entities grouping entries by position.
			found_target: if( (HG.level.getTile( targetPos ) & 0x80) != 0 )
			{
				int startIndex = HG.level.findEntityIndex( targetPos );
				int end = HG.level.entities.size();
				int i = startIndex;
				while( i < end )
				{
					Entity entity = (Entity) HG.level.entities.elementAt( i );
					if( !targetPos.equals( entity.getPosition() ) )
						break found_target;
					if( entity instanceof Shadow )
						entity = ( (Shadow) entity ).target;
					if( entity instanceof Sentinel && ( (Sentinel) entity ).isIdle() )
					{
						Sound.play( self.position, 19 );
						self.phase = 1;
						self.target = ( (Sentinel) entity );
						self.proxy.position.set( self.target.position );
						self.target.cancelMove();
						HG.level.remove( self.target );
						HG.level.remove( self.target.proxy );
						HG.level.add( self.proxy );
						self.target.suspend();
						return;
					}
					i++;
				}
			}
			if( Util.canPlay( 20 ) )
				Sound.play( self.position, 20 );
			Util.vibrate( 200 );
			break;
		case 2:
			if( HG.time - self.phaseStartTime < HG.stepMs << 1 )
				break;
			targetPos = new Point( self.offsets[ self.facing ] );
			targetPos.add( self.position );
			// Blocked by the level edge or by a tile whose 0x700 bits equal 0x100; the target
			// stays held and the move is retried on later calls.
			if( !HG.level.isInside( targetPos ) || (HG.level.getTile( targetPos ) & 0x700) == 0x100 )
				break;
			check_collision: if( (HG.level.getTile( targetPos ) & 0x80) != 0 )
			{
				int startIndex = HG.level.findEntityIndex( targetPos );
				for( int i = startIndex; i < HG.level.entities.size(); ++i )
				{
					Entity entity = (Entity) HG.level.entities.elementAt( i );
					if( !entity.getPosition().equals( targetPos ) )
						break check_collision;
					if( entity instanceof Shadow )
						entity = ( (Shadow) entity ).target;
					if( entity instanceof Prop )
					{
						int priority = ( (Prop) entity ).priorityFor( self.target );
						// A Prop whose priority for the target is anything but 0 or 3 blocks the
						// move.
						if( priority != 0 && priority != 3 )
							return;
					}
				}
			}
			if( Util.canPlay( 27 ) )
				Sound.play( self.position, 27 );
			self.phase = 3;
			self.phaseStartTime = HG.time;
			// Target and shadow move ahead now; update completes phase 3 after 250 ms.
			self.target.position.set( targetPos );
			self.proxy.position.set( targetPos );
			HG.level.add( self.proxy );
			break;
		}
	}
	
	public final void update()
	{
		Enemy self;
		switch( phase )
		{
		case 1:
			if( HG.time - phaseStartTime < 250 )
				break;
			self = this;
			HG.level.add( new Placement( self, self.proxy.position ) );
			HG.level.remove( self.proxy );
			phase = 2;
			phaseStartTime = HG.time;
			// The held target's layer is added while it is carried and subtracted again in phase
			// 3.
			layer += self.target.layer;
			moved = true;
			break;
		case 3:
			if( HG.time - phaseStartTime < 250 )
				break;
			self = this;
			layer -= self.target.layer;
			moved = true;
			HG.level.add( self.target );
			HG.level.remove( self.proxy );
			self.target.position.set( self.position );
			HG.level.add( new Placement( self.target ) );
			// The target's final position, kept in its shadow too, is the cell ahead: this enemy's
			// position plus the facing offset.
			self.target.proxy.position.set( self.position );
			self.target.proxy.position.add( self.offsets[ self.facing ] );
			self.target.position.set( self.target.proxy.position );
			phase = 0;
			phaseStartTime = HG.time;
			self.target.resume();
			self.target = null;
			break;
		case 0:
		case 2:
			super.update();
			break;
		case 4:
			if( HG.time - phaseStartTime < 400 )
				break;
			phase = 0;
			phaseStartTime = HG.time;
			break;
		}
	}
	
	public final void paint( Graphics g, int cx, int cy, Point scenePos )
	{
		if( flashing )
		{
			// Blinks until HG.flashUntil. E.g. 350 ms left gives 350/200 = 1, which is odd, so the
			// enemy is drawn; 150 ms left gives 0, so it is hidden.
			if( HG.time > HG.flashUntil )
			{
				flashing = false;
			}
			else if( ( (HG.flashUntil - HG.time) / 200 ) % 2 == 0 )
				return;
		}
		if( !position.equals( scenePos ) )
		{
			// Converts the cell difference to pixels at 48 per column, 40 per row and 20 per layer; e.g.
			// scenePos.col 5 and position.col 3 move cx by -96.
			cx += -( scenePos.col - position.col ) * 48;
			cy += -( scenePos.row - position.row ) * 40 + ( scenePos.layer - position.layer ) * 20;
		}
		clipX = clipW = clipY = clipH = 0;
		if( state != 0 && state != 7 && state != 8 && ( phase == 2 || phase == 0 ) )
			paintAction( g, scenePos, cx, cy );
		int fx = 0;
		int fy = 0;
		switch( phase )
		{
		case 0:
			{
				int var = 0;
				int ay = idleFrames[ facing ];
				// A recent alert shows the next frame row at frame 1. An active effect other than
				// 9 cycles four frames every 100 ms. Otherwise a three-frame idle animation plays
				// after nextIdleTime and is rescheduled once it is more than a second old.
				if( lastState == 1 && HG.time - startTick < duration + HG.stepMs )
				{
					ay++;
					var = 1;
				}
				else if( state != 0 )
				{
					if( state != 9 )
					{
						var = ( HG.time / 100 ) % 4;
						ay++;
					}
				}
				else if( HG.time > nextIdleTime )
				{
					var = ( HG.time / 100 ) % 3;
					if( HG.time - nextIdleTime > 1000 )
						nextIdleTime = HG.time + Util.random( 2000, 5000 );
				}
				int sx = cx - 24 - shiftX;
				int sy = cy - shiftY + lift;
				drawShadow( g, sx, sy );
				Util.drawSprite( g, sx, sy, ay, var, 33 );
				break;
			}
		case 1:
			renderMove( HG.time - phaseStartTime, g, cx, cy );
			break;
		case 2:
			{
				int animIndex = attackFrames[ facing ];
				int frame = ( HG.time / 100 ) % 2;
				if( state != 0 )
				{
					// wobble offset cycling 0..2..0 over eight steps
					int step = ( HG.time / 100 ) % 8;
					// Steps 0 to 7 give 0,1,2,1,0,1,2,1, applied across the direction of travel.
					int wobble = step < 4 ? ( step <= 2 ? step : 4 - step ) 
						: ( step <= 6 ? step - 4 : 8 - step );
					if( travel.col != 0 )
						fy = wobble;
					else if( travel.row != 0 )
						fx = wobble;
				}
				if( state == 7 )
					fy -= 8;
				int sx = cx - 24 - shiftX;
				int sy = cy - shiftY + lift;
				drawShadow( g, sx, sy );
				Util.drawSprite( g, sx + fx, sy + fy, animIndex, frame, 33 );
				break;
			}
		case 3:
			// Phase 3 passes the time remaining, replaying phase 1's offset in reverse.
			renderMove( 250 - ( HG.time - phaseStartTime ), g, cx, cy );
			break;
		case 4:
			{
				int animIndex = attackFrames[ facing ] + 1;
				int frame = ( HG.time / 100 ) % 2;
				int sx = cx - 24 - shiftX;
				int sy = cy - shiftY + lift;
				drawShadow( g, sx, sy );
				Util.drawSprite( g, sx, sy, animIndex, frame, 33 );
				break;
			}
		}
		if( clipW > 0 )
			g.setClip( clipX, clipY, clipW, clipH );
		paintOverlay( g, cx, cy );
	}
	
	private void renderMove( int time, Graphics g, int cx, int cy )
	{
		int animIndex = attackFrames[ facing ] + 1;
		int frame = ( HG.time / 100 ) % 2;
		int fx = 0;
		int xoff = cx - 24 - shiftX;
		int yoff = cy - shiftY + lift;
		drawShadow( g, xoff, yoff );
		if( offsets[ facing ][ 2 ] != 0 )
		{
			// At time 125 the offset is -125*48/2/250 = -12 pixels times the facing's third
			// component, reaching half a cell (24) at 250.
			fx = ( ( -time ) * 48 / 2 / 250 ) * offsets[ facing ][ 2 ];
			Util.drawSprite( g, xoff, yoff, animIndex, frame, 33 );
			target.paint( g, cx + fx - shiftX, yoff, position );
		}
		else
		{
			int fy = ( ( -time ) * 40 / 2 / 250 ) * offsets[ facing ][ 1 ];
			if( offsets[ facing ][ 1 ] < 0 )
			{
				target.paint( g, cx - shiftX, yoff + fy, position );
				Util.drawSprite( g, xoff, yoff, animIndex, frame, 33 );
			}
			else
			{
				Util.drawSprite( g, xoff, yoff, animIndex, frame, 33 );
				target.paint( g, cx - shiftX, yoff + fy, position );
			}
		}
	}
	
	public final void save( DataOutputStream o ) throws IOException
	{
		super.save( o );
		o.writeByte( layer );
		// A target is written only during phases 1 and 2, as the layer, row and col bytes of its origin.
		boolean hasTarget = target != null && ( phase == 2 || phase == 1 );
		o.writeBoolean( hasTarget );
		if( hasTarget )
		{
			Point loadPoint = target.origin;
			o.writeByte( loadPoint.layer );
			o.writeByte( loadPoint.row );
			o.writeByte( loadPoint.col );
		}
	}
	
	public final void load( DataInputStream i ) throws IOException
	{
		super.load( i );
		layer = i.readByte();
		if( i.readBoolean() )
		{
			byte z = i.readByte();
			byte y = i.readByte();
			byte x = i.readByte();
			// Scans from the end, so with several matching Sentinels the one at the lowest index
			// is kept.
			for( int j = HG.level.entities.size() - 1; j >= 0; j-- )
			{
				Entity entity = (Entity) HG.level.entities.elementAt( j );
				if( entity instanceof Sentinel && 
					( (Prop) entity ).origin.matches( z, y, x ) )
					target = (Sentinel) entity;
			}
			if( target != null )
			{
				// A loaded target is parked at -1,-1,-1 and resumes in phase 2, even if it was
				// saved in phase 1.
				target.position.setPosition( -1, -1, -1 );
				phase = 2;
			}
			moved = true;
		}
		// Reschedules the idle animation relative to the current time.
		nextIdleTime = HG.time + Util.random( 2000, 5000 );
	}
	
	private int phase = 0;
	private int phaseStartTime = 0;
	private int nextIdleTime = Util.random( 1500 );
	private Sentinel target = null;
	private static final int[] idleFrames = { 28, 36, 32, 24, 28 };
	private static final int[] attackFrames = { 30, 38, 34, 26, 30 };
}
