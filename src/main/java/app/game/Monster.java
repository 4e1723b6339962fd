/*
 * Animates a stationary actor that, once triggered, plays a 500-tick wind-up and then releases a
 * new Bubble into the level. startAction moves phase from 0 to 1 and stamps phaseStart. update
 * runs the base Actor behaviour only in phase 0; in phase 1 it waits out the delay, replaces the
 * bubble and returns to phase 0. paint picks the frame from the same phase and state, and
 * save/load carry any unfinished bubble.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Monster extends Actor
{
	private int phase;
	private int phaseStart;
	private Bubble bubble;
	private static final int[] frameIds = {55, 61, 58, 52, 55};

	public Monster(int x, int y, int floor)
	{
		super(x, y, floor, 58);
		phaseStart = 0;
		phase = 0;
		bubble = null;
		enabled = true;
	}

	public final void detach()
	{
		HG.spawn(position, 75, this);
	}
	
	public final void onContact(Entity n)
	{
		// Touching an uncollected Collectible removes this monster; collected ones are ignored.
		if(n instanceof Collectible)
		{
			if(((Collectible)n).isPassive())
				return;

			HG.onCaught(this);
		}
	}
	
	public final void startAction()
	{
		// Triggers only when ready, in state 0 and not already winding up, so repeated calls
		// during the delay are ignored.
		if(!awake)
			return;

		if(state != 0)
			return;
		
		if(phase != 0)
			return;

		if(Util.canPlay(28))
		{
			Sound.play(position, 28);
		}

		phase = 1;
		phaseStart = HG.now;
	}

	public final void update()
	{	
		if(phase == 0)
		{
			super.update();
			return;
		}

		// after the delay replace the bubble with a new one
		if(phase == 1 && HG.now - phaseStart >= 500)
		{
			// An unfinished previous bubble is detached before the new one replaces the reference.
			if(bubble != null && !bubble.isDone())
				bubble.detach();
			
			bubble = new Bubble(position);
			bubble.course = facing;
			HG.level.add(bubble);
			
			phase = 0;
		}
	}
	
	public final void paint(Graphics g, int ox, int oy, Point pt)
	{
		// While flashing, the sprite is hidden in alternate 200-tick slices until flashUntil
		// passes.
		if(this.flashing)
		{
			if(HG.now > HG.flashUntil)
				this.flashing= false;
			else if((HG.flashUntil - HG.now) / 200 % 2 == 0)
				return;
		}
		
		// adjust movement draw position for scroll
		if(!position.equals(pt))
		{
			// Shifts the drawing point by the position difference: one column step moves it 48 pixels
			// left, one row step 40 up and one layer step 20 down.
			ox-= (pt.col - position.col) * 48;
			oy-= (pt.row - position.row) * 40;
			oy+= (pt.layer - position.layer) * 20;
		}

		clipX = clipY = clipW = clipH = 0;
		
		if(this.state != 0 && this.state != 7 && this.state != 8)
			paintAction(g, pt, ox, oy);
		
		int drawX= ox - 24 - shiftX;
		int drawY= oy - shiftY + lift;

		drawShadow(g, drawX, drawY);

		int frameId = frameIds[facing];
		int anim = 0;
		int dy = 0;
		
		if(lastState == 1 && (HG.now - startTick < duration + HG.stepMs))
		{
			frameId++;
			anim = 1;
		}
		else if(state != 0)
		{
			if(state != 9)
			{
				frameId++;
				anim = HG.now / 100 % Util.frameCount(frameId, 2);
			}
		}
		else if(phase == 1)
		{
			// During the wind-up, the frame two past the base animates from phaseStart, in step
			// with the 500-tick delay in update.
			int ts = HG.now - phaseStart;
			if(ts < 500)
			{
				frameId += 2;
				anim = ts / 100 % Util.frameCount(frameId, 2);
			}
		}
		else
		{
			anim = HG.now / 100 % Util.frameCount(frameId, 2);
		}
	
		if(state == 7)
			dy-= 8;
		Util.drawSprite(g, drawX, drawY + dy, frameId, anim, 33);

		if(clipW > 0) g.setClip(clipX, clipY, clipW, clipH);
		paintOverlay(g, ox, oy);
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		// base class
		super.save(out);
		
		// save bubble data
		boolean shouldSave= (bubble != null && !bubble.isDone());
		// load must read these fields in the same order: the flag, then layer, row and col as single
		// bytes, then the bubble's own data. Coordinates outside the byte range therefore do not
		// round-trip.
		out.writeBoolean(shouldSave);
		{
			if(shouldSave)
			{
				Point pos= bubble.position;
				out.writeByte(pos.layer);
				out.writeByte(pos.row);
				out.writeByte(pos.col);
				bubble.save(out);
			}
		}
	}
	
	public final void load(DataInputStream in) throws IOException
	{
		// base class
		super.load(in);
		
		// load bubble data
		if(in.readBoolean())
		{
			byte x= in.readByte();
			byte y= in.readByte();
			byte z= in.readByte();
			bubble= new Bubble(new Point(x, y, z));
			bubble.load(in);
		}
	}
}
