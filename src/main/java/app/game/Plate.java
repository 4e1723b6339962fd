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

    private Point origin2;

    public Plate( Point pos, int motif) {
        super(pos.x, pos.y, pos.z, motif);

        this.required = 1;
        this.triggered = false;
        this.timer = 0;

        origin2 = new Point(pos);
        origin2.set(1, 0, 0);

        priority = 1;
        layer = 0;
    }

    private void consume() {
        HG.level.clearFlags(position, (short) -128);

        HG.level.refreshTile(position);
        HG.level.refreshTile(origin2);

        Invalidator.invalidate(position.x, position.y, position.z);

        if (position.x > 0) {
            Invalidator.invalidate(position.x - 1, position.y, position.z);
        }
        if (position.y > 0) {
            Invalidator.invalidate(position.x, position.y - 1, position.z);
        }
        if (position.x > 0 && position.y > 0) {
            Invalidator.invalidate(position.x - 1, position.y - 1, position.z);
        }

        Invalidator.invalidate(origin2.x, origin2.y, origin2.z);

        priority = 0;
    }

    public final void update() {
        int weight, i;

        // Sum the weight of the actors in the open cells starting at origin2
        weight = 0;
        for (int x = origin2.x; x < HG.level.depth && (HG.level.tiles[x][origin2.y][origin2.z] & 0x7f) == 0 && (HG.level.tiles[x][origin2.y][origin2.z] & 0x80) != 0; x++) {
            if (triggered) {
                weight++;
            } else {
                for (i = HG.level.objects.size() - 1; i >= 0; i--) {
                    Actor actor;

                    actor = (Actor) HG.level.objects.elementAt(i);
                    if (actor.position.matches(x, origin2.y, origin2.z)) {
                        weight += actor.weight;
                    }
                }
            }
        }

        if (!triggered) {
            if (weight >= required) {
                triggered = true;
            }
        } else {
            if (timer == 0 && weight == 0) {
                if (Util.chance(13)) {
                    Sound.play(position, 13);
                }

                timer = HG.tick + 200;

                consume();
            } else if (timer != 0 && HG.tick - timer > 500) {
                HG.level.queueRemove(this);
                
                HG.level.clearFlags(position, (short) -129);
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
        out.writeBoolean(triggered);
    }

    public final void load(DataInputStream in) throws IOException {
        if (in == null) {
            consume();
            return;
        }
            
        triggered = in.readBoolean();
    }
}
