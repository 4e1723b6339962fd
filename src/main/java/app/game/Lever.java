/*
 * A two-state switch: each pull toggles its flag and flips every Blinker in the level's entity
 * list, whichever way the flag goes; the flag picks the frame drawn and is all that is saved and
 * restored.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/** A lever (tile 53): an actor walking against it pulls it, and every Blinker of the level flips. */
public final class Lever extends Prop {
    private boolean pulled;

    public Lever(int layer, int row, int col, int sprite) {
        super(layer, row, col, sprite);
    }

    public void pull() {
        pulled = !pulled;
        for (int i = HG.level.entities.size() - 1; i >= 0; i--) {
            Object e = HG.level.entities.elementAt(i);
            if (e instanceof Blinker) {
                ((Blinker) e).flip();
            }
        }
    }

    public void paint(Graphics g, int x, int y, Point cam) {
        // Frame 1 when pulled, else 0; for a one-frame sprite the modulo gives 0 either way (1 % 1
        // = 0).
        Util.drawSprite(g, x, y, sprite, (pulled ? 1 : 0) % Util.frameCount(sprite, 2), 40);
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeBoolean(pulled);
    }

    public void load(DataInputStream in) throws IOException {
        pulled = in.readBoolean();
    }
}
