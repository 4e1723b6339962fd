package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu page: Components in a column on a plain background, a focus that up and down move
 * among the enabled Widgets, and scrolling where the page is taller than the display. The statics
 * are the paint cursor: before each component paints, x and y are the top left of its row and
 * width the row's width; lineHeight is the height of a menu row.
 */
public final class Screen {
    public static int x, y, width, lineHeight;
    static final int BAR = 0x305080;
    private static final int MARGIN = 4, BACKGROUND = 0x101828, TEXT = 0xE0E0E0, SELECTED = 0xFFE040;

    public int count;
    /** Width that labels wrap their text to. */
    public int maxWidth;
    /** Which screen this is, set by its owner. */
    public int mode;
    private final Vector items = new Vector();
    private int focus = -1;
    private int scroll;

    public static boolean isUp(int keycode) {
        return keycode == 't' || keycode == -1;
    }

    public static boolean isDown(int keycode) {
        return keycode == 'b' || keycode == -2;
    }

    public static boolean isFire(int keycode) {
        return keycode == 'g' || keycode == -5;
    }

    public void add(Component c) {
        c.world = this;
        c.visible = true;
        items.addElement(c);
        if (focus < 0 && canFocus(c)) {
            focus = count;
        }
        count++;
    }

    public Component itemAt(int i) {
        return (Component) items.elementAt(i);
    }

    public Component current() {
        return focus < 0 ? null : itemAt(focus);
    }

    public void update() {
        lineHeight = Util.lineHeight(3) + 4;
        maxWidth = Util.screenWidth - 2 * (MARGIN + Util.pad(12));
        for (int i = 0; i < count; i++) {
            itemAt(i).update();
        }
        reveal();
    }

    public void paint(Graphics g) {
        Util.prepare(g);
        Util.clear(g, BACKGROUND);
        int top = MARGIN - scroll;
        for (int i = 0; i < count; i++) {
            Component c = itemAt(i);
            if (c.visible) {
                x = MARGIN;
                y = top;
                width = Util.screenWidth - 2 * MARGIN;
                c.paint(g);
                top += c.depth;
            }
        }
    }

    /** Hands the key to the current component, else moves the focus or scrolls; true if used. */
    public boolean onKey(int keycode, boolean pressed) {
        Component c = current();
        if (c != null && c.onKey(keycode, pressed)) {
            return true;
        }
        int step = !pressed ? 0 : isUp(keycode) ? -1 : isDown(keycode) ? 1 : 0;
        if (step == 0) {
            return false;
        }
        for (int i = focus + step; i >= 0 && i < count; i += step) {
            if (canFocus(itemAt(i))) {
                focus = i;
                reveal();
                return true;
            }
        }
        scroll = Util.clamp(scroll + step * lineHeight, rowTop(count) + 2 * MARGIN - Util.screenHeight);
        return true;
    }

    /** Draws lines of a label from the cursor moved by padX, padY; align is LEFT or HCENTER. */
    public void drawLabel(Graphics g, String[] lines, int font, int align, int padMode, int padX, int padY) {
        int h = Util.lineHeight(font);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], font, align, x + padX, y + padY + i * h, maxWidth, false);
        }
    }

    /** Draws s in font with the anchor bits placed within the width w at x. */
    public void drawText(Graphics g, String s, int font, int anchor, int x, int y, int w, boolean selected) {
        Font f = Util.fontOf(font);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += Math.max(0, w - f.stringWidth(s)) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w - f.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= f.getHeight();
        }
        Util.drawText(g, x, y, s, font, Graphics.TOP | Graphics.LEFT, selected ? SELECTED : TEXT, 0, 1);
    }

    private static boolean canFocus(Component c) {
        return c instanceof Widget && c.enabled && c.visible;
    }

    /** Top of row i within the page. */
    private int rowTop(int i) {
        int top = 0;
        while (--i >= 0) {
            if (itemAt(i).visible) {
                top += itemAt(i).depth;
            }
        }
        return top;
    }

    /** Scrolls so that the focused row is in view, within the page. */
    private void reveal() {
        int page = rowTop(count) + 2 * MARGIN - Util.screenHeight;
        if (focus >= 0) {
            scroll = Math.min(scroll, rowTop(focus));
            scroll = Math.max(scroll, rowTop(focus) + itemAt(focus).depth + 2 * MARGIN - Util.screenHeight);
        }
        scroll = Util.clamp(scroll, page);
    }
}
