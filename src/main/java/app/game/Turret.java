/*
 * An Actor that fires Projectiles through a small state machine of its own, separate from the
 * inherited one. startAction moves it from state 0 to 1 for 200 ticks. update then fires a
 * Projectile in its facing and holds state 2 for 300 ticks before returning to 0. Only state 0
 * runs the inherited update. paint draws the firing animation across those 500 ticks, and
 * otherwise draws the frames for the inherited states from the frames table by facing.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Turret extends Actor {

    /**
     * The turret's own firing state: 0 is idle, 1 charging, 2 cooling down. deadline is the tick
     * at which the current state ends.
     */
    private int state;
    private int deadline;
    private static final int[] frames = {43, 49, 46, 40, 43};

    public Turret(int x, int y, int z) {
        super(x, y, z, 46);
        state = 0;
        deadline = 0;
        enabled = true;
    }

    public final void detach() {
        HG.spawn(position, 76, this);
    }

    public final void onContact(Entity actor) {
        if (actor instanceof Collectible) {
            if (((Collectible) actor).isPassive()) {
                return;
            }
            HG.onCaught(this);
        }
    }

    public final void startAction() {
        if (!awake) {
            return;
        }
        // The turret acts only while awake, while the inherited state is 0, and while it is not
        // already firing.
        if (super.state != 0) {
            return;
        }
        if (state != 0) {
            return;
        }
        if (Util.canPlay(26)) {
            Sound.play(position, 26);
        }
        Util.vibrate(200);
        state = 1;
        deadline = HG.tick + 200;
    }

    public final void update() {
        if (state == 0) {
            super.update();
            return;
        }

        if (state == 2) {
            if (deadline < HG.tick) {
                state = 0;
                return;
            }
            return;
        }

        if (HG.tick > deadline) {
            Projectile projectile = new Projectile(position.layer, position.row, position.col, facing, 0, this);
            HG.level.add(projectile);
            state = 2;
            deadline = HG.tick + 300;
        }
    }

    public final void paint(Graphics g, int x, int y, Point anchor) {
        int sprite, frame;

        // While flashing, the turret is skipped on alternate 200-tick stretches before
        // HG.flashUntil; after that tick the flag clears.
        if (flashing) {
            if (HG.tick > HG.flashUntil) {
                flashing = false;
            } else {
                if (((HG.flashUntil - HG.tick) / 200) % 2 == 0) {
                    return;
                }
            }
        }

        if (!this.position.equals(anchor)) {
            x += -(anchor.col - this.position.col) * 48;
            y += -(anchor.row - this.position.row) * 40
                    + (anchor.layer - this.position.layer) * 20;
        }

        // The clip fields are zeroed first, so the clip below is restored only if paintAction sets
        // one.
        clipX = 0;
        clipW = 0;
        clipY = 0;
        clipH = 0;

        if (super.state != 0 && super.state != 7
                && super.state != 8) {
            paintAction(g, anchor, x, y);
        }

        if (state != 0) {
            int fc, lf;

            sprite = frames[facing] + 2;
            frame = 0;

            // lf runs on from the charge into the cooldown: 200 minus the remaining time covers
            // 0..200 of the charge, and 500 minus the remaining time covers 200..500 after firing.
            // The frames span the first 400; for example, lf 100 with 8 frames gives frame 2.
            // After 400 the plain sprite shows.
            if (state == 1) {
                lf = 200 - (deadline - HG.tick);
            } else {
                lf = 500 - (deadline - HG.tick);
            }

            if (lf < 400) {
                fc = Util.frameCount(sprite, 2);
                frame = lf * fc / 400;
            } else {
                sprite = frames[facing];
            }

            drawShadow(g, x - 24 - shiftX,
                    y - shiftY + lift);
            Util.drawSprite(g, x - 24 - shiftX,
                    y - shiftY + lift, sprite, frame, 33);

            if (clipW > 0) {
                g.setClip(clipX, clipY, clipW, clipH);
            }
            return;
        }

        sprite = frames[facing];
        frame = 0;

        if (lastState == 1 && HG.tick - startTick < duration + HG.stepMs) {
            sprite++;
            int fc = Util.frameCount(sprite, 2);
            // The frames play backwards: with 4 frames at tick 1200, 12 mod 4 is 0, so frame 3
            // shows.
            frame = fc - (HG.tick / 100) % fc - 1;
        } else if (super.state != 0) {
            // Inherited state 9 keeps the plain sprite at frame 0.
            if (super.state != 9) {
                sprite++;
                frame = (HG.tick / 100) % Util.frameCount(sprite, 2);
            }
        } else {
            frame = (HG.tick / 100) % Util.frameCount(sprite, 2);
        }

        int oy = 0;
        if (super.state == 7) {
            oy -= 8;
        }

        drawShadow(g, x - 24 - shiftX,
                y - shiftY + lift);
        Util.drawSprite(g, x - 24 - shiftX,
                y - shiftY + lift + oy, sprite, frame, 33);

        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }

        paintOverlay(g, x, y);
    }

    public final void save(DataOutputStream out) throws IOException {
        // Only the inherited state is written; the turret's own state and deadline are not.
        super.save(out);
    }

    public final void load(DataInputStream in) throws IOException {
        super.load(in);
    }
}
