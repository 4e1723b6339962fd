package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * What Level.paint draws over a cell: the entities standing in it, and the shade over a tile's top
 * face: a tile is shaded (1) where a solid tile stands one layer up and one row nearer the viewer.
 */
public final class Overlays {
    private static int[] shadeRgb;

    public static void drawObjects(Graphics g, int x, int y, Point cell) {
        Level level = HG.level;
        int size = level.entities.size();
        for (int i = level.findEntityIndex(cell); i < size; i++) {
            Entity e = (Entity) level.entities.elementAt(i);
            if (!cell.equals(e.getPosition())) {
                break;
            }
            if (!(e instanceof Prop) || ((Prop) e).visible) {
                e.paint(g, x, y, cell);
            }
        }
    }

    public static int shadeAt(int layer, int row, int col) {
        Level level = HG.level;
        if (Effects.shades == null) {
            Effects.shades = new byte[level.layers][level.height][level.width];
        }
        if (Effects.shades[layer][row][col] == 0) {
            Effects.shades[layer][row][col] = (byte) (isSolid(level, layer + 1, row + 1, col) ? 2 : 1);
        }
        return Effects.shades[layer][row][col] - 1;
    }

    private static boolean isSolid(Level level, int layer, int row, int col) {
        if (layer < 0 || layer >= level.layers || row < 0 || row >= level.height || col < 0 || col >= level.width) {
            return false;
        }
        return (level.tiles[layer][row][col] & 0x700) == 0x100;
    }

    /** Darkens the top face of the tile whose right bottom corner is at x, y. */
    public static void drawShade(Graphics g, int x, int y, int shade) {
        if (shadeRgb == null) {
            shadeRgb = new int[48 * 40];
            for (int i = 0; i < 48 * 40; i++) {
                shadeRgb[i] = 0x50000000;
            }
        }
        // drawRGB takes no part of the area outside the clip, so only the part inside is given
        int left = Math.max(x - 48, g.getClipX());
        int top = Math.max(y - 60, g.getClipY());
        int w = Math.min(x, g.getClipX() + g.getClipWidth()) - left;
        int h = Math.min(y - 20, g.getClipY() + g.getClipHeight()) - top;
        if (w > 0 && h > 0) {
            g.drawRGB(shadeRgb, 0, 48, left, top, w, h, true);
        }
    }
}
