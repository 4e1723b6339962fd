/*
 * A prop drawn as frame number level of its sprite with anchor 40. The constructor forces layer
 * and priority to 0. save and load persist only level, as one signed byte, so only values from
 * -128 to 127 round-trip.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Token extends Prop {
    public int level;

    public Token(Point pos, int sprite) {
        super(pos.layer, pos.row, pos.col, sprite);
        layer = 0;
        priority = 0;
    }

    public final void paint(Graphics g, int x, int y, Point camPos) {
        Renderer.drawFrame(g, x, y, sprite, level, 40);
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(level);
    }

    public final void load(DataInputStream in) throws IOException {
        level = in.readByte();
    }
}
