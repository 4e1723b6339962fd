/*
 * Shows wrapped text through its Screen. update wraps the text to the screen's maxWidth and
 * derives depth; paint hands the wrapped lines and layout settings to world.drawLabel, so update
 * must have run first.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Component
{
	public String text;
	protected String[] lines;
	protected byte columns;
	protected byte fontStyle;
	protected byte paddingMode = 0;
	protected int paddingX = Util.pad(12);
	protected int paddingY = 0;

	public TextLabel()
	{
	}

	public TextLabel(int textId, byte columns)
	{
		this(textId, columns, 1);
	}

	private TextLabel(int textId)
	{
		this(textId, 4, 1);
	}

	public TextLabel(int textId, int columns, int style)
	{
		this(Util.textFor(textId), columns, style);
	}

	public TextLabel(String text)
	{
		this(text, 1, 1);
	}

	private TextLabel(String text, int columns, int style)
	{
		this.text = text;
		this.columns = (byte)columns;
		this.fontStyle = (byte)style;
	}

	public final void setPadding(int x, int y)
	{
		// Mode 4 adds no extra depth in update.
		paddingMode = 4;
		paddingX = x;
		paddingY = y;
	}

	public void update()
	{
		lines = Util.wrap(text, Util.fontOf(fontStyle), world.maxWidth + Util.pad(12) - paddingX);
		depth = lines.length * Util.lineHeight(fontStyle);

		// In screen mode 18 the horizontal padding is reset on every update, replacing any value
		// from setPadding.
		if(world.mode == 18)
			paddingX = Util.pad(13);

		// Padding modes 1, 2 and 3 add extra height; for example 3 lines of a 10-pixel font in
		// mode 1 give a depth of 32.
		switch(paddingMode)
		{
		case 1:
			depth += 2;
			break;
		case 2:
		case 3:
			depth++;
			break;
		}
	}

	public void paint(Graphics g)
	{
		world.drawLabel(g, lines, fontStyle, columns, paddingMode, paddingX, paddingY);
	}
}
