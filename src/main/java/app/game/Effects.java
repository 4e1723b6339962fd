package app.game;

/*
 * The shading drawn over the tiles of the current level (Overlays), kept per cell once worked out:
 * 0 = not yet worked out, else the shade plus one. A new level (Level()) clears it; a cell whose
 * neighbourhood changes is cleared by Invalidator.
 */
public final class Effects {
    static byte[][][] shades;

    public static void clear() {
        shades = null;
    }
}
