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
    private int startTick2;
    private Collectible carried;

    public Bubble(Point pos) {
        super(pos, 235);

        phase2 = 0;
        startTick2 = 0;
        carried = null;

        this.startTick2 = HG.tick;

        priority = 0;

        layer = 0;
    }

    public final void destroy() {
        if (phase2 != 2 && phase2 != 3) {
            phase2 = 2;
            startTick2 = HG.tick;
        }

        if (HG.level.objects.contains(this)) {
            HG.level.objects.removeElement(this);
        }
    }

    public final boolean isRemoved() {
        if (phase2 == 3) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g, int x, int y, Point anchor) {
        int sprite, frame;

        if (carried != null) {
            this.position.copyFrom(carried.position);
            lift = carried.lift;
            shiftY = carried.shiftY;
            shiftX = carried.shiftX;
        }

        if (!this.position.equals(anchor)) {
            x += -(anchor.z - this.position.z) * 48;
            y += -(anchor.y - this.position.y) * 40
                    + (anchor.x - this.position.x) * 20;
        }

        sprite = this.sprite;
        frame = 0;

        switch (phase2) {
            case 0: { // OPENING
                int s = HG.tick - startTick2;
                if (s < 500) {
                    sprite = 234;
                    int fc = Util.frameCount(sprite, 2);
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
                    frame = s * fc / 501;
                } else {
                    phase2 = 3;
                    HG.level.addFlags(position, this);
                    HG.level.queueRemove(this);
                    if (carried != null) {
                        HG.level.objects.removeElement(carried);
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
            for (int i = HG.level.indexOfPos(position); i < HG.level.sortedEntries.size(); i++) {
                e = (Entity) HG.level.sortedEntries.elementAt(i);
                if (!position.equals(e.getPosition())) {
                    break;
                }
                if (e instanceof Collectible) {
                    carried = (Collectible) e;
                    carried.attach(this);
                    HG.level.objects.addElement(carried);
                    HG.level.queueRemove(this);

                    HG.history = new History(carried, HG.history);

                    HG.selected = HG.level.objects.indexOf(carried);
                    break;
                }
            }
        } else {
            if (carried.isDone()) {
                destroy();
            } else {
                position.copyFrom(carried.position);
                shiftX = carried.shiftX;
                shiftY = carried.shiftY;
                lift = carried.lift;
            }
        }
    }

    public final boolean isVisible() {
        return false;
    }

    public final void save(DataOutputStream out) throws IOException {
        boolean owned = carried != null;
        out.writeBoolean(owned);

        if (owned) {
            Point start = ((Prop) carried).startPosition;
            out.writeByte(start.x);
            out.writeByte(start.y);
            out.writeByte(start.z);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        int i;

        boolean owned = in.readBoolean();

        if (owned) {
            byte x = in.readByte();
            byte y = in.readByte();
            byte z = in.readByte();

            for (i = HG.level.sortedEntries.size() - 1; i >= 0; --i) {
                Entity e = (Entity) HG.level.sortedEntries.elementAt(i);
                if (e instanceof Collectible && ((Prop) e).startPosition.matches(x, y, z)) {
                    carried = (Collectible) e;
                }
            }

            if (carried == null) {
                for (i = Registry.entries.size() - 1; i >= 0; --i) {
                    Entity e = (Entity) Registry.entries.elementAt(i);
                    if (e instanceof Collectible && ((Prop) e).startPosition.matches(x, y, z)) {
                        carried = (Collectible) e;
                    }
                }
            }
        }

        if (carried != null) {
            carried.attach(this);
            HG.level.queueRemove(this);
            HG.level.objects.addElement(carried);
        } else {
            HG.level.queueAdd(this);
        }
    }
}
