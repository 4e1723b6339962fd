package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * A mover the player steers: it walks, pushes, climbs and steps down cell by cell through Mover's
 * states, has a special action, and learns of the props it comes to touch.
 */
public abstract class Actor extends Mover {
    /** Index into Mover.offsets: 1 row - 1, 2 col + 1, 3 row + 1, 4 col - 1. */
    public int facing = 2;
    /** Blinks until HG.flashUntil. */
    public boolean flashing;
    /** The clip in force before paintAction, restored after the body. */
    public int clipX, clipY, clipW, clipH;
    public boolean awake = true;
    public boolean enabled;
    /** False while the actor takes no steps. */
    public boolean responsive = true;
    /** Walking against a mover that can be pushed pushes it. */
    public boolean autoAction = true;
    /** May step up one layer onto a solid cell. */
    public boolean canLift = true;
    /** Keeps to its layer: it takes no step down. */
    public boolean flatOnly;
    public boolean moved;
    private Mover pushed;

    public Actor(int layer, int row, int col, int sprite) {
        super(layer, row, col, sprite);
    }

    public boolean isSelectable() {
        return true;
    }

    public void startAction() {
    }

    /** Turns to dir and, if idle, starts the step the cells allow; true when a move began. */
    public boolean walk(int dir) {
        facing = dir;
        if (state != 0 || !responsive) {
            return false;
        }
        Point step = new Point(offsets[dir]);
        Point dest = new Point(position);
        dest.add(step);
        if (!HG.level.isInside(dest)) {
            return false;
        }
        Lever lever = HG.level.findLever(dest);
        if (lever != null) {
            lever.pull();
            return false;
        }
        if ((HG.level.getTile(dest) & 0x700) == 0x100) {
            step.layer = 1;
            dest.layer++;
            if (!canLift || blockerAt(dest, this) != 0) {
                return false;
            }
            move(this, step, 1);
            return true;
        }
        int blocker = blockerAt(dest, this);
        if (blocker == 2) {
            Point beyond = new Point(dest);
            beyond.add(step);
            if (!autoAction || blockerAt(beyond, pushed) != 0) {
                return false;
            }
            move(pushed, step, 2);
            move(this, step, 1);
            return true;
        } else if (blocker != 0) {
            return false;
        } else if (!hasSupport(dest)) {
            step.layer = -1;
            dest.layer--;
            if (flatOnly || blockerAt(dest, this) != 0 || !hasSupport(dest)) {
                return false;
            }
            move(this, step, 3);
            return true;
        }
        move(this, step, 1);
        return true;
    }

    // 0 when the mover may enter the cell, 2 when an idle mover that can be pushed stands in it (kept
    // in pushed), 1 when a solid tile, a blocking prop or the level's edge stops it
    private int blockerAt(Point p, Mover mover) {
        if (!HG.level.isInside(p) || (HG.level.getTile(p) & 0x700) == 0x100) {
            return 1;
        }
        int found = 0;
        if ((HG.level.getTile(p) & 0x80) != 0) {
            for (int i = HG.level.findEntityIndex(p); i < HG.level.entities.size(); i++) {
                Entity e = (Entity) HG.level.entities.elementAt(i);
                if (!p.equals(e.getPosition())) {
                    break;
                }
                if (e instanceof Shadow) {
                    e = ((Shadow) e).target;
                }
                if (e != mover && e instanceof Prop) {
                    int priority = ((Prop) e).priorityFor(mover);
                    if (priority == 2 && e instanceof Mover && ((Mover) e).state == 0) {
                        found = 2;
                        pushed = (Mover) e;
                    } else if (priority == 1 || priority == 2) {
                        return 1;
                    }
                }
            }
        }
        return found;
    }

    // a cell stands on something: a tile below it, or a prop that holds this actor up
    private boolean hasSupport(Point p) {
        return (HG.level.getTile(p) & 0x700) != 0x600 || p.layer > 0 && HG.level.hasContactBelow(p, this);
    }

    private static void move(Mover mover, Point step, int state) {
        mover.beginMove(step);
        mover.travel.set(step);
        mover.startTick = HG.now;
        mover.duration = HG.stepMs;
        mover.state = state;
    }

    /** Contact: the props in the cell reached and in the four cells around it, and this actor, learn of each other. */
    public void onArrive(Point dest) {
        Point p = new Point(dest);
        for (int d = 0; d < offsets.length; d++) {
            p.set(dest);
            p.add(offsets[d]);
            if (HG.level.isInside(p) && (HG.level.getTile(p) & 0x80) != 0) {
                for (int i = HG.level.findEntityIndex(p); i < HG.level.entities.size(); i++) {
                    Entity e = (Entity) HG.level.entities.elementAt(i);
                    if (!p.equals(e.getPosition())) {
                        break;
                    }
                    if (e != this && e instanceof Prop) {
                        onContact(e);
                        ((Prop) e).onContact(this);
                    }
                }
            }
        }
    }

    /**
     * While the actor moves between rows, keeps the clip in clipX..clipH and clips the body so that it
     * does not overlap the neighbouring row; x, y are the actor's own cell on screen.
     */
    public void paintAction(Graphics g, Point cam, int x, int y) {
        y += (cam.row - position.row) * 40 - (cam.layer - position.layer) * 20;
        if (proxy.position.row != position.row + 1 && proxy.position.row != position.row - 1) {
            return;
        }
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        if (proxy.position.row == position.row + 1) {
            if (cam.row == position.row) {
                g.setClip(clipX, Math.max(y, clipY), clipW, clipH);
            } else {
                g.setClip(clipX, clipY, clipW, Math.min(y - 40 - clipY, clipH));
            }
        } else if (cam.row == proxy.position.row) {
            g.setClip(clipX, Math.max(y - 40, clipY), clipW, clipH);
        } else {
            g.setClip(clipX, clipY, clipW, Math.min(y + 40 - clipY, clipH));
        }
    }

    /** A shadow on the ground under the body whose bottom centre is at x, y. */
    public void drawShadow(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillArc(x - 12, y - lift - 4, 24, 8, 0, 360);
    }

    /** An arrow over the head of the actor the player steers; x, y are its cell on screen. */
    public void paintOverlay(Graphics g, int x, int y) {
        if (HG.focus == this) {
            int cx = x - 24 - shiftX;
            int top = y - shiftY + lift - 52;
            g.setColor(0xFFFFFF);
            g.fillTriangle(cx - 5, top - 6, cx + 5, top - 6, cx, top);
        }
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeByte(facing);
    }

    public void load(DataInputStream in) throws IOException {
        facing = in.readByte();
    }
}
