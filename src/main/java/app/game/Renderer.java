package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Util's helpers under the names some files use; the members of the same name are Util's own. */
public final class Renderer extends Util {
    public static void drawFrame(Graphics g, int x, int y, int s, int f, int anchor) {
        drawSprite(g, x, y, s, f, anchor);
    }

    public static int spriteInfo(int s, int field) {
        return frameCount(s, field);
    }

    public static int randomBetween(int lo, int hi) {
        return random(lo, hi);
    }

    public static String text(int id) {
        return textFor(id);
    }

    public static Font font(int style) {
        return fontOf(style);
    }

    public static void open(String url) {
        platformRequest(url);
    }
}
