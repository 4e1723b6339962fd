/*
 * A Gadget that lets through actors matching its direction, and opens when a matching Sentinel
 * stands on it. While closed, update animates the gate and looks for that Sentinel. On finding it,
 * the gate disarms the Sentinel, blinks for 400 ticks, switches to state 1, hides its sprite and
 * detaches the Sentinel. priorityFor reads state and startTick to tell an open gate, which passes
 * everything, from a closed one.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.HG;

public final class Gate extends Gadget {

    public int direction = 0;

    private Sentinel lever = null;

    public Gate(Point at, int motif) {
        super(at, motif);

        // Motif 161 sets direction 1 and motif 165 sets direction 0; any other motif keeps the
        // default of 0.
        if (motif == 161) {
            direction = 1;
        } else if (motif == 165) {
            direction = 0;
        }
        frame = 0;
    }

    public final int priorityFor(Entity actor) {
        if (state == 1 && startTick == 0) {
            return 0;
        }

        // A positive Collectible passes at direction 0 and a non-positive one at direction 1, as
        // does a Sentinel with the matching sprite. Everything else gets 1 unless the gate is
        // open, including a null actor such as Spawner passes.
        if (actor instanceof Collectible) {
            boolean positive = ((Collectible) actor).isPositive();

            if (positive && direction == 0) {
                return 0;
            }
            if (!positive && direction == 1) {
                return 0;
            }
            return 1;
        }
        if (actor instanceof Sentinel) {
            Sentinel sentinel;

            sentinel = (Sentinel) actor;
            if ((sentinel.sprite == 197 && direction == 0) || (sentinel.sprite == 198 && direction == 1)) {
                return 0;
            }
            return 1;
        } else if (actor instanceof Prop) {
            return 1;
        }
        return 1;
    }

    public final void update() {
        if (state != 0) {
            return;
        }
        if (sprite != -1) {
            frame = ((HG.tick / 100) % (Util.frameCount(sprite, 2)));
        }

        // A startTick of 0 means no opening is under way, so the cell is scanned for a Sentinel
        // whose sprite matches the direction.
        if (startTick == 0) {
            for (int i = HG.level.findEntityIndex(position), size = HG.level.entities.size();
                    i < size; i++) {
                Entity e;

                e = (Entity) HG.level.entities.elementAt(i);
                if (!e.getPosition().equals(position)) {
                    break;
                }
                if (e instanceof Sentinel) {
                    int sprite = ((Sentinel) e).sprite;
                    if ((direction == 0 && sprite == 197)
                            || (direction == 1 && sprite == 198)) {
                        startTick = HG.tick;
                        lever = (Sentinel) e;
                        lever.disarm();
                        lever.priority = 1;
                    }
                }
            }
        } else {
            int s;

            s = HG.tick - startTick;
            if (s >= 400) {
                startTick = 0;
                state = 1;
                this.sprite = -1;
                lever.detach();
            } else {
                // Blink while the gate is opening
                this.sprite = ((s / 100) % 2 == 0) ? -1 : ((direction == 1) ? 161 : 165);
            }
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(state);
        // An open gate is saved with frame 63 and a closed one with frame 0; load treats 63 as
        // open and clears the sprite. startTick is not saved.
        if (state == 1) {
            frame = 63;
        } else if (state == 0) {
            frame = 0;
        }
        out.writeByte(frame);
    }

    public final void load(DataInputStream in) throws IOException {
        state = in.readByte();
        frame = in.readByte();
        if (frame == 63) {
            sprite = -1;
            frame = 0;
        }
    }
}
