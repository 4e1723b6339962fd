/*
 * A pressure-plate Prop. update weighs the actors in the stack of open cells that starts at
 * cellAbove, and the first time the sum reaches required, the plate becomes triggered. From then
 * on it counts those open cells instead. When none remain, it plays a sound, starts a timer and
 * calls consume, which changes the tile flags, reshades and invalidates nearby cells, and drops
 * the plate's priority. 500 ticks past the timer the plate removes itself. paint shows the shaking
 * and crumbling in between.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Plate extends Prop implements Updatable {

    private int required;
    private boolean triggered;
    private int timer;

    private Point cellAbove;

    public Plate( Point pos, int motif) {
        super(pos.layer, pos.row, pos.col, motif);

        this.required = 1;
        this.triggered = false;
        this.timer = 0;

        cellAbove = new Point(pos);
        cellAbove.translate(1, 0, 0);

        priority = 1;
        layer = 0;
    }

    private void consume() {
        HG.level.maskFlags(position, (short) -128);

        HG.level.updateShading(position);
        HG.level.updateShading(cellAbove);

        Invalidator.invalidate(position.layer, position.row, position.col);

        // Besides the plate and cellAbove, the cells one layer lower and one row lower are
        // redrawn, each only when its index stays non-negative.
        if (position.layer > 0) {
            Invalidator.invalidate(position.layer - 1, position.row, position.col);
        }
        if (position.row > 0) {
            Invalidator.invalidate(position.layer, position.row - 1, position.col);
        }
        if (position.layer > 0 && position.row > 0) {
            Invalidator.invalidate(position.layer - 1, position.row - 1, position.col);
        }

        Invalidator.invalidate(cellAbove.layer, cellAbove.row, cellAbove.col);

        priority = 0;
    }

    public final void update() {
        int weight, i;

        // Sum the weight of the actors in the open cells starting at cellAbove
        weight = 0;
        // The loop climbs layers while a cell has zero in its low seven bits and bit 0x80 set, and
        // stops at the first cell that fails.
        for (int x = cellAbove.layer; x < HG.level.layers && (HG.level.tiles[x][cellAbove.row][cellAbove.col] & 0x7f) == 0 && (HG.level.tiles[x][cellAbove.row][cellAbove.col] & 0x80) != 0; x++) {
            if (triggered) {
                weight++;
            } else {
                for (i = HG.level.actors.size() - 1; i >= 0; i--) {
                    Actor actor;

                    actor = (Actor) HG.level.actors.elementAt(i);
                    if (actor.position.matches(x, cellAbove.row, cellAbove.col)) {
                        // Each actor adds its own layer value, so an actor whose layer is 0, as a
                        // Bubble sets it, weighs nothing.
                        weight += actor.layer;
                    }
                }
            }
        }

        if (!triggered) {
            if (weight >= required) {
                triggered = true;
            }
        } else {
            // Once the plate is consumed, timer is HG.tick plus 200, so removal comes 700 ticks
            // after consumption.
            if (timer == 0 && weight == 0) {
                if (Util.canPlay(13)) {
                    Sound.play(position, 13);
                }

                timer = HG.tick + 200;

                consume();
            } else if (timer != 0 && HG.tick - timer > 500) {
                HG.level.remove(this);
                
                HG.level.maskFlags(position, (short) -129);
                sprite = -1;
            }
        }
    }

    public final void paint(Graphics g, int x, int y, Point anchor) {
        int dx, dy, frame, elapsed;
        if (timer == 0) {
            return;
        }

        // Shake the sprite by one pixel
        dx = (HG.tick * 79) % 3 - 1;
        dy = (HG.tick * 51) % 3 - 1;

        // During the first 200 ticks, frame 0 shakes in place. After that the frames run over 500
        // ticks; for example, 250 ticks in with 6 frames gives frame 3.
        if (timer > HG.tick) {
            Util.drawSprite(g, x + dx, y + dy, sprite, 0, 40);
        } else {
            elapsed = HG.tick - timer;
            if (elapsed >= 500) {
                return;
            }
            frame = elapsed * Util.frameCount(sprite, 2) / 500;
            Util.drawSprite(g, x + dx, y + dy, sprite, frame, 40);
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        // Only triggered is saved; timer is not.
        out.writeBoolean(triggered);
    }

    public final void load(DataInputStream in) throws IOException {
        // A null stream makes load apply the consumed state directly instead of reading triggered.
        if (in == null) {
            consume();
            return;
        }
            
        triggered = in.readBoolean();
    }
}
