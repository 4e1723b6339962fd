/*
 * A Mover that opens over 500 ticks, drifts one cell at a time along course, and captures the
 * first Collectible it finds on its own cell. After a capture it leaves the level, puts the item
 * among the actors, and follows that item until the item is done. detach starts the closing. paint
 * runs the phase changes from 0 to 1 and from 2 to 3, and on finishing it releases the tile,
 * removes the bubble and detaches any carried item. save and load keep a capture by writing the
 * carried item's origin and searching for it again.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Bubble extends Mover {

    /**
     * Bubble phases: 0 = opening, 1 = sustaining, 2 = closing, 3 = removed
     */
    private int phase2;
    /**
     * Tick at which the current opening or closing animation began; both animations measure 500
     * ticks from it.
     */
    private int startTick2;
    private Collectible carried;
    /** Where it drifts, an index into Mover.offsets; 0 once something has stopped it. */
    public int course;

    public Bubble(Point pos) {
        super(pos, 235);

        phase2 = 0;
        startTick2 = 0;
        carried = null;

        this.startTick2 = HG.tick;

        priority = 0;

        layer = 0;
    }

    /**
     * Safe to call more than once in terms of animation: closing is started only from phases 0 and
     * 1, so a repeat call does not restart it.
     */
    public final void detach() {
        cancelMove();
        if (phase2 != 2 && phase2 != 3) {
            phase2 = 2;
            startTick2 = HG.tick;
        }

        if (HG.level.actors.contains(this)) {
            HG.level.actors.removeElement(this);
        }
    }

    public final boolean isDone() {
        if (phase2 == 3) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g, int x, int y, Point anchor) {
        int sprite, frame;

        // While carrying, the bubble copies the item's cell and pixel offsets so it is drawn over
        // the item.
        if (carried != null) {
            this.position.set(carried.position);
            lift = carried.lift;
            shiftY = carried.shiftY;
            shiftX = carried.shiftX;
        }

        // Each column is 48 pixels, each row 40, and each layer difference 20; for example, an
        // anchor in column 5 and a bubble in column 3 move x by -96.
        if (!this.position.equals(anchor)) {
            x += -(anchor.col - this.position.col) * 48;
            y += -(anchor.row - this.position.row) * 40
                    + (anchor.layer - this.position.layer) * 20;
        }

        sprite = this.sprite;
        frame = 0;

        switch (phase2) {
            case 0: { // OPENING
                int s = HG.tick - startTick2;
                if (s < 500) {
                    sprite = 234;
                    int fc = Util.frameCount(sprite, 2);
                    // Frames advance linearly over 500 ticks, so with 5 frames, 250 ticks in gives
                    // frame 2. Reaching 500 only switches to phase 1, and that call draws frame 0
                    // of the bubble's own sprite.
                    frame = s * fc / 500;
                } else {
                    phase2 = 1;
                }
                break;
            }

            case 1: { // SUSTAINED
                int fc;
                if ((fc = Util.frameCount(sprite, 2)) > 0) {
                    frame = (HG.tick / 100) % fc;
                }
                break;
            }

            case 2: { // CLOSING
                int s = 500 - (HG.tick - startTick2);
                if (s >= 0) {
                    sprite = 234;
                    int fc = Util.frameCount(sprite, 2);
                    // Dividing by 501 keeps the first closing frame in range: s = 500 with 5
                    // frames gives 4, not 5.
                    frame = s * fc / 501;
                } else {
                    // The bubble is removed only here, so closing finishes only while paint keeps
                    // being called.
                    phase2 = 3;
                    HG.level.releaseTile(position, this);
                    HG.level.remove(this);
                    if (carried != null) {
                        HG.level.actors.removeElement(carried);
                        carried.detach();
                        carried = null;
                    }
                    return;
                }
                break;
            }

            case 3:
                return;
        }
        Util.drawSprite(g, x - shiftX - 24,
                y - shiftY + lift, sprite, frame, 33);
    }

    public final int getSolidity() {
        return 1;
    }

    public final void update() {
        if (carried == null) {
            if (phase2 == 3 || phase2 == 2) {
                return;
            }

            super.update();

            Entity e;
            // Pick up the first collectible found at this position
            for (int i = HG.level.findEntityIndex(position); i < HG.level.entities.size(); i++) {
                e = (Entity) HG.level.entities.elementAt(i);
                if (!position.equals(e.getPosition())) {
                    break;
                }
                if (e instanceof Collectible) {
                    carried = (Collectible) e;
                    // Capturing moves the item into actors, takes the bubble out of the level,
                    // records a History entry and points HG.focus at the item.
                    carried.attach(this);
                    HG.level.actors.addElement(carried);
                    HG.level.remove(this);

                    HG.events = new History(carried, HG.events);

                    HG.focus = carried;
                    break;
                }
            }
            // The bubble drifts only when nothing is carried, the Mover state is 0 and course is
            // non-zero; a course of 0 leaves it parked.
            if (carried == null && state == 0 && course != 0) {
                drift();
            }
        } else {
            if (carried.isDone()) {
                detach();
            } else {
                position.set(carried.position);
                shiftX = carried.shiftX;
                shiftY = carried.shiftY;
                lift = carried.lift;
            }
        }
    }

    // one cell on along its course, into a free cell or a free creature's; anything else ends the course
    private void drift() {
        // The move is refused, and the course cleared, when the next cell is outside the level or
        // its tile has bits 0x700 equal to 0x100.
        Point next = new Point(position);
        next.add(offsets[course]);
        if (!HG.level.isInside(next) || (HG.level.getTile(next) & 0x700) == 0x100) {
            course = 0;
            return;
        }
        // When tile bit 0x80 is set, the entities on the next cell are checked, with a Shadow
        // standing in for its target. An active Collectible ends the check and the move goes
        // ahead. Any other Prop that reports priority 1 or 2 for the bubble ends the course.
        if ((HG.level.getTile(next) & 0x80) != 0) {
            for (int i = HG.level.findEntityIndex(next); i < HG.level.entities.size(); i++) {
                Entity e = (Entity) HG.level.entities.elementAt(i);
                if (!next.equals(e.getPosition())) {
                    break;
                }
                if (e instanceof Shadow) {
                    e = ((Shadow) e).target;
                }
                if (e instanceof Collectible && !((Collectible) e).isPassive()) {
                    break;
                }
                if (e != this && e instanceof Prop && (((Prop) e).priorityFor(this) == 1 || ((Prop) e).priorityFor(this) == 2)) {
                    course = 0;
                    return;
                }
            }
        }
        start(new Point(offsets[course]), HG.stepMs);
    }

    public final boolean isVisible() {
        return false;
    }

    /**
     * The only data written are whether an item is carried and, if so, that item's origin; the
     * bubble's own position, phase and course are not saved.
     */
    public final void save(DataOutputStream out) throws IOException {
        boolean owned = carried != null;
        out.writeBoolean(owned);

        if (owned) {
            Point start = carried.origin;
            out.writeByte(start.layer);
            out.writeByte(start.row);
            out.writeByte(start.col);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        int i;

        boolean owned = in.readBoolean();

        if (owned) {
            byte x = in.readByte();
            byte y = in.readByte();
            byte z = in.readByte();

            // The downward loop lets a later match overwrite an earlier one, so the lowest-index
            // match wins. Registry.entries is searched only when the level holds no match.
            for (i = HG.level.entities.size() - 1; i >= 0; --i) {
                Entity e = (Entity) HG.level.entities.elementAt(i);
                if (e instanceof Collectible && ((Prop) e).origin.matches(x, y, z)) {
                    carried = (Collectible) e;
                }
            }

            if (carried == null) {
                for (i = Registry.entries.size() - 1; i >= 0; --i) {
                    Entity e = (Entity) Registry.entries.elementAt(i);
                    if (e instanceof Collectible && ((Prop) e).origin.matches(x, y, z)) {
                        carried = (Collectible) e;
                    }
                }
            }
        }

        // If no item is found, the bubble returns to the level as a free bubble.
        if (carried != null) {
            carried.attach(this);
            HG.level.remove(this);
            HG.level.actors.addElement(carried);
        } else {
            HG.level.add(this);
        }
    }
}
