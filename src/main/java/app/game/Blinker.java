/*
 * Cycles a Prop through phases 0, 1 and 2 on a clock counted in HG.tick units from startTick, and
 * while the phase is 0 it blocks movers and detaches any mover on its cell except an active
 * Chaser. update recomputes the phase on each call. flip switches between the repeating cycle and
 * a one-way settle into phase 2. paint shows the phase as the sprite frame.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Blinker extends Prop implements Blocking, Updatable {

    private int phase = 0;
    private boolean active = true;
    private int startTick = 0;

    public Blinker(int x, int y, int z, int type) {
        super(x, y, z, type);
        priority = 0;
        startTick = HG.tick;
    }

    /**
     * Returns 1 only in phase 0, and returns 0 for an active Chaser in every phase.
     */
    public final int priorityFor(Entity actor) {
        if (actor instanceof Chaser && ((Chaser) actor).isActive()) {
            return 0;
        }
        return (phase == 0) ? 1 : 0;
    }

    public final void flip() {
        active = !active;
        startTick = HG.tick;
    }

    public final void update() {
        if (active) {
            int s;

            // One step is 100 ticks and a full cycle is 3500 ticks; for example, 350 ticks in
            // gives s = 3 and phase 0, while 1250 ticks in gives s = 12 and phase 2.
            s = (HG.tick - startTick) / 100;

            // Cycle of 35 steps: phase 0 before step 10, phase 2 after it, phase 1 at the switch points
            switch (s % 35) {
                case 0:
                case 10:
                    phase = 1;
                    break;

                default:
                    if (s % 35 < 10) {
                        phase = 0;
                    } else {
                        phase = 2;
                    }
            }
        } else {
            // Once inactive, phase 0 drops to 1 on the next update, and phase 1 becomes 2 once 100
            // ticks have passed since flip.
            if (phase == 0) {
                phase = 1;
            } else if (HG.tick - startTick >= 100) {
                phase = 2;
            }
        }

        // Destroy any mover at this position while phase is 0, except an active chaser
        if (phase == 0) {
            Mover mover = HG.level.findMover(position);
            if (mover != null) {
                if (!(mover instanceof Chaser && ((Chaser) mover).isActive())) {
                    mover.detach();
                }
            }
        }
    }

    public final void paint(Graphics g, int x, int y, Point anchor) {
        Util.drawSprite(g, x, y, sprite, phase, 40);
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeBoolean(active);
        // An inactive blinker is always written as phase 2, and its live phase field is set to 2
        // as well.
        if (!active) {
            phase = 2;
        }
        out.writeByte(phase);
    }

    public final void load(DataInputStream in) throws IOException {
        active = in.readBoolean();
        phase = in.readByte();
    }
}
