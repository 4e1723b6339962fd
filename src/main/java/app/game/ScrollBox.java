/*
 * Lays out a vertical list of wrapped text lines and spacer rows inside a fixed width-by-height
 * box, and draws the visible slice with scrolling and an optional scrollbar. addText and addValue
 * append parallel entries to items and itemStyles and grow contentHeight; each style array carries
 * its row's height in index 2. paint first advances scrolling, unless the game is paused: it
 * either eases toward the scrollTarget set by scrollBy or jumps straight to it. It then clips to
 * the box, skips rows above the viewport and draws until it passes the bottom.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ScrollBox
{
	public int width;
	public int height;
	int contentWidth;
	int contentHeight;
	private int scrollX;
	int scrollY;
	private int scrollMode;
	private int scrollTarget;
	private int scrollFlags;
	private int holdX;
	private int holdY;
	Vector items;
	Vector itemStyles;
	
	private ScrollBox()
	{
	}
	
	public ScrollBox(int w, int h)
	{
		this.width= w;
		this.height= h;
		this.scrollFlags= 261;
		this.items= new Vector(10, 10);
		this.itemStyles= new Vector(10, 10);
		this.scrollMode= 0;
		this.scrollTarget= 0;
	}
	
	public final void addText(String s, int[] params)
	{
		int lineHeight= Util.lineHeight(params[3]);
		// Lines are wrapped to the box width minus the scrollbar width, so text never runs under
		// the bar. Every wrapped line stores a reference to the same params array, so the writes
		// to params[1] and params[2] apply to all of them.
		String[] wrappedLines = Util.wrap(s, Util.fontOf(params[3]), this.width - Util.scrollbarWidth(this.scrollFlags));
		params[1]= this.width;
		params[2]= lineHeight;
		for(int i= 0; i < wrappedLines.length; ++i)
		{
			this.items.addElement(wrappedLines[i]);
			this.itemStyles.addElement(params);
			this.contentHeight+= lineHeight;
		}
		this.contentWidth= Math.max(this.contentWidth, this.width);
	}
	
	/**
	 * Appends a blank spacer row whose height is the byte value; params[2] becomes that height,
	 * and paint advances by it.
	 */
	public final void addValue(Byte value, int[] params)
	{
		params[1]= 1;
		params[2]= value.byteValue();
		this.items.addElement(new Byte(value.byteValue()));
		this.itemStyles.addElement(params);
		this.contentWidth= Math.max(this.contentWidth, 1);
		this.contentHeight+= value.byteValue();
	}
	
	public final void paint(Graphics g, int x, int y, int anchor)
	{
		if(contentWidth == 0 || contentHeight == 0)
			return;
		
		// Converts the anchor point into the box's top-left corner; an anchor of 0 means x and y
		// already give the top-left.
		if(anchor != 0)
		{
			if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
				x-= this.width / 2;
			else if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
				x-= this.width;
			
			if((anchor & Graphics.VCENTER) == Graphics.VCENTER)
				y-= this.height / 2;
			else if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
				y-= this.height;
		}
		
		// are we paused?
		if(!HG.isPaused())
		{
			if(this.scrollMode == 0)
			{
				if(contentWidth > width)
				{
					if(holdX > 0)
						holdX--;
					else
						scrollX= this.scrollX;
				}
				if(holdY > 0)
					holdY--;
				else
					scrollY= this.scrollY;
			}
			
			// scroll the display to the target
			if(this.scrollMode == 1)
			{
				// Eases by half the remaining distance each frame, with a minimum of one pixel;
				// for example scrollY 10 moving toward target 0 goes 5, 3, 2, 1, 0.
				if(this.scrollTarget < scrollY)
				{
					int spd= (this.scrollY - this.scrollTarget) / 2;
					if(spd == 0)
						spd= 1;
					this.scrollY-= spd;
				}
				if(this.scrollTarget > scrollY)
				{
					int spd= (this.scrollTarget - this.scrollY) / 2;
					if(spd == 0)
						spd= 1;
					this.scrollY+= spd;
				}
			}
			
			// instant scrolling
			if(this.scrollMode == 2)
			{
				if(this.scrollTarget != this.scrollY)
					this.scrollY= this.scrollTarget;
			}
			
			// stay in bounds
			this.scrollX= Util.clamp(this.scrollX, this.contentWidth - this.width);
			this.scrollY= Util.clamp(this.scrollY, this.contentHeight - this.height);
			
			// at boundaries? snap the target to them
			if(this.scrollMode == 1)
			{
				if(this.scrollY <= 0)
					this.scrollTarget= 0;
				if(this.scrollY >= this.contentHeight - this.height)
					this.scrollTarget= this.contentHeight - this.height;
			}
		}
		
		// save clip
		int tx= g.getClipX();
		int ty= g.getClipY();
		int tw= g.getClipWidth();
		int th= g.getClipHeight();
		if(y < 0)
			ty= y;
		
		// adjust clip
		int cx= Math.max(tx, x);
		int cy= Math.max(ty, y);
		int cw= Math.min(tx - x + tw, this.width);
		int ch= Math.min(ty - y + th, this.height);
		
		// trivial reject
		if(cw <= 0 || ch <= 0)
			return;
		
		// clip rendering area
		g.setClip(cx, cy, cw, ch);
		
		// calculate extra vars
		int e= this.scrollY + this.height;
		int c= -this.scrollY;
		// Half the scrollbar width, used to pull centred and right-aligned rows away from the bar.
		int center= Util.scrollbarWidth(this.scrollFlags) / 2;
		
		// loop through elements
		for(int i= 0; i < this.items.size(); ++i)
		{
			// fetch our item
			Object item= this.items.elementAt(i);
			int[] params= (int[])this.itemStyles.elementAt(i);
			
			// don't render if we're hidden
			if(c + params[2] < 0)
			{
				c+= params[2];
				continue;
			}
			
			// calculate ypos
			int iy= c + cy;
			
			// handle text layout
			if(item instanceof TextLayout)
			{
				TextLayout text= (TextLayout)item;
				
				// start typing?
				if(text.cursor == -1)
				{
					text.cursor= HG.clock;
					HG.activeText= text;
				}
				
				// finished typing?
				int elapsed= HG.clock - text.cursor;
				if(elapsed > text.lineOffsets[text.lines.length] * 20)
					text.wrapped= true;
				
				// render typing
				int yo= iy;
				for(int j= 0; j < text.lines.length; ++j)
				{
					int xo= cx;
					
					// is the line fully typed?
					if(elapsed >= text.lineOffsets[j + 1] * 20)
						Util.drawText(g, xo, yo, text.lines[j], text.options[3], 20, text.options[4], text.options[5], text.options[6]);
					else
					{
						// are we typing this line yet?
						int position= (elapsed - text.lineOffsets[j] * 20) / 20;
						if(position > 0)
							Util.drawText(g, xo, yo, text.lines[j].substring(0, position), text.options[3], 20, text.options[4], text.options[5], text.options[6]);
					}
					
					// move to the next line
					yo+= text.charWidth;
				}
			}
			
			if(item instanceof String)
			{
				String str= (String)item;
				
				// layout based on anchor mode
				int ix= cx, align= 20;
				switch(params[0] & 0xD)
				{
				case Graphics.HCENTER:
					{
						// When the whole content fits and is not scrolled, the full width is used;
						// otherwise the position shifts left to clear the scrollbar.
						if(this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY)
							ix= cx + cw / 2;
						else
							ix= cx + cw / 2 - center / 2 + 1;
						align= Graphics.HCENTER | Graphics.TOP;
					}
					break;
				
				case Graphics.RIGHT:
					{
						if(this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY)
							ix= cx + cw;
						else
							ix= cx + cw - center;
						align= Graphics.RIGHT | Graphics.TOP;
					}
					break;
				}
				Util.drawText(g, ix, iy, str, params[3], align, params[4], params[5], params[6]);
			}
			
			// draw numbers
			if(item instanceof Integer)
			{
				// layout based on anchor mode
				int ix= cx, align= 20;
				switch(params[0] & 0xD)
				{
				case Graphics.HCENTER:
					{
						if(this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY)
							ix= cx + cw / 2;
						else
							ix= cx + cw / 2 - center / 2 + 1;
						align= Graphics.HCENTER | Graphics.TOP;
					}
					break;
				
				case Graphics.RIGHT:
					{
						if(this.scrollY <= 0 && this.height >= this.contentHeight - this.scrollY)
							ix= cx + cw;
						else
							ix= cx + cw - center;
						align= Graphics.RIGHT | Graphics.TOP;
					}
					break;
				}
				int value = ((Integer)item).intValue();
				// The packed int is split into its upper 16 bits and its lower 16 bits, passed in
				// the frame and animation argument positions that Monster.paint also uses.
				Util.drawSprite(g, ix, iy, value / 65536, value & 0xFFFF, align);
			}
			
			// check if we've passed the end
			c+= params[2];
			// Stops once the running offset passes e, so rows below the viewport are never
			// visited.
			if(c > e)
				break;
		}
		
		// draw scrollbar?
		if(this.scrollFlags != 0)
		{
			// The clip is widened to the screen width because the bar sits two pixels to the right
			// of the box, outside the content clip.
			g.setClip(cx, cy, Util.screenWidth, ch);
			
			// content taller than the box?
			if(this.height < this.contentHeight)
			{
				// calculate scrollbar position
				int bp= cx + this.width + 2;
				// Thumb height is proportional to the visible fraction, with a minimum of 8. With
				// height 100 and contentHeight 400 it is 25, and bs moves from cy to cy + 75 as
				// scrollY goes from 0 to 300.
				int bh= Math.max(8, height * height / contentHeight);
				int bs= cy + (height - bh) * this.scrollY / (this.contentHeight - this.height);
				
				for(int j= 0; j < 4; ++j)
				{
					// The two outer columns are one pixel shorter at each end than the two inner
					// ones.
					int o= (j == 0 || j == 3) ? 1 : 0;
					g.drawLine(bp + j, bs + o, bp + j, bs + bh - 1 - o);
				}
			}
		}
		
		// reset clip
		g.setClip(tx, ty, tw, th);
	}
	
	/**
	 * Switches to eased mode and moves the target by mod pixels. The target may overshoot by up to
	 * mod past the bottom or |mod| above the top; paint then clamps scrollY and snaps the target
	 * back. With contentHeight 300 and height 100, a target of 210 plus 20 is capped at 220.
	 */
	public final void scrollBy(int mod)
	{
		// scroll the page by X pixels
		scrollMode= 1;
		scrollTarget+= mod;
		
		// overshoot
		if(scrollTarget > contentHeight - height + mod)
			scrollTarget= contentHeight - height + mod;
		if(scrollTarget < -Math.abs(mod))
			scrollTarget= -Math.abs(mod);
	}
}
