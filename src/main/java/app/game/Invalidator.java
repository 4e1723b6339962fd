package app.game;

/** Has the shading of one cell worked out again on its next paint (after a tile changed near it). */
public final class Invalidator {
    public static void invalidate(int layer, int row, int col) {
        if (Effects.shades != null && layer >= 0 && layer < Effects.shades.length && row >= 0
                && row < Effects.shades[0].length && col >= 0 && col < Effects.shades[0][0].length) {
            Effects.shades[layer][row][col] = 0;
        }
    }
}
