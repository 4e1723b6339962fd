/*
 * A Prop that draws its sprite at a stored frame index with anchor 40 and saves nothing but that
 * frame, as one byte.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Prop {

    public int frame;

    public Animation(Point pos, int type) {
        super(pos.layer, pos.row, pos.col, type);
        this.frame = 0;
    }

    public final void paint(Graphics g, int x, int y, Point light) {
        Util.drawSprite(g, x, y, sprite, frame, 40);
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(frame);
    }

    /**
     * writeByte keeps the low eight bits and readByte sign-extends them, so a frame survives a
     * save and load only within -128..127.
     */
    public final void load(DataInputStream in) throws IOException {
        frame = in.readByte();
    }
}
