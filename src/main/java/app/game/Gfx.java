package app.game;

/** Util's helpers and screen size under the name Level uses; spriteInfo is Util.frameCount. */
public final class Gfx extends Util {
    public static int spriteInfo(int s, int field) {
        return frameCount(s, field);
    }
}
