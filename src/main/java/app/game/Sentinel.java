/*
 * Sentinel is a mover with a second state, state2, layered over the inherited movement state.
 * detach picks a 500 ms exit effect from the tile below. update then either removes the sentinel
 * from the level or, when armed, sends its proxy from origin at layer layers - 2 and shows a
 * Dialog the first time. suspend and resume freeze and release state2, and save stores only
 * state2.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Sentinel extends Mover {

    /**
     * state2 as the code uses it: 0 normal; 1 finished; 2 to 5 an exit effect; 6 respawning
     * through the proxy; 7 suspended.
     */
    private int state2 = 0;
    private int stateStart = 0;
    private boolean armed = false;
    private boolean introShown = false;

    /**
     * Passed to the Dialog shown on the first respawn.
     */
    private static int[] timings = {
        600,
        2000,
        600,
    };

    public Sentinel(int x, int y, int z, int sprite) {
        super(x, y, z, sprite);
        priority = 2;
    }

    /**
     * A non-passive Collectible always gets 1. An active sentinel otherwise uses its own priority
     * of 2. In state 4, or when state2 is not 0, an Actor on a higher layer gets 0 and everything
     * else gets 1.
     */
    public final int priorityFor(Entity e) {
        if (e instanceof Collectible) {
            if (!((Collectible) e).isPassive()) return 1;
        }
        if (state != 4 && state2 == 0) return priority;
        if (e instanceof Actor) {
            if (((Actor) e).position.layer > position.layer) return 0;
        }
        return 1;
    }

    public final void arm() {
        armed = true;
        HG.level.maskFlags(super.origin, (short) 0);
        HG.level.setFlags(super.origin, (short) 109);
    }

    public final void disarm() {
        armed = false;
    }

    public final boolean isIdle() {
        if (state2 == 0) return true;
        return false;
    }

    public final void detach() {
        // Only a sentinel in state2 0 starts an exit, so repeated detach calls do nothing.
        if (state2 != 0) return;
        stateStart = HG.now;
        // Tile 23 selects effect 3, tile 18 effect 2 with sound 30, tile 20 effect 5, and any
        // other tile effect 4.
        final int tile = HG.level.getTile(position.layer - 1, position.row, position.col) & 0x7F;
        switch (tile) {
            case 23:
                state2 = 3;
                return;
            case 18:
                if (Renderer.canPlay(30)) {
                    Sound.play(position, 30);
                }
                state2 = 2;
                return;
            case 20:
                state2 = 5;
                return;
        }
        state2 = 4;
    }

    public final boolean isMoving() {
        if ((state == 0 || state == 7 || state == 8) && state2 == 0) return false;
        return true;
    }

    public final void suspend() {
        state2 = 7;
    }

    public final void resume() {
        state2 = 0;
    }

    public final void update() {
        if (state2 == 0) {
            super.update();
            return;
        } else if (state2 == 7) {
            return;
        } else if (state2 == 6) {
            super.update();
            // Inherited movement drives the proxy; once the proxy is below layer layers - 2, the
            // sentinel returns to state2 0.
            if (proxy.position.layer < (HG.level.layers - 2)) {
                state2 = 0;
                return;
            }
        } else if (state2 != 1) {
            // Each exit effect runs for 500 ms before the sentinel is either respawned or removed.
            if ((HG.now - stateStart) < 500) {
                return;
            }

            state2 = 1;
            // When armed, the proxy starts at origin on layer layers - 2 in movement state 4 for
            // one step; the Dialog is pushed only the first time.
            if (armed) {
                Sentinel m = Sentinel.this;
                m.state2 = 6;
                m.proxy.position.set(m.origin);
                m.proxy.position.layer = HG.level.layers - 2;
                m.state = 4;
                m.duration = HG.stepMs;
                m.startTick = HG.now;

                HG.level.add(m.proxy);
                if (!m.introShown) {
                    HG.events = new Dialog(HG.events, m.origin, timings);
                    m.introShown = true;
                    return;
                }
            } else {
                // When unarmed, the tile is released and the sentinel leaves the level; state2 1
                // keeps update and paint from doing anything.
                state2 = 1;
                Sentinel m = Sentinel.this;
                HG.level.releaseTile(m.position, m);
                HG.level.remove(m);
            }
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY, Point cam) {
        // State2 1 and 6 draw nothing, 0 and 7 draw normally, and the exit effects are drawn
        // below.
        if (state2 == 0) {
            super.paint(g, offsetX, offsetY, cam);
            return;
        } else if (state2 == 6) {
            return;
        } else if (state2 == 7) {
            super.paint(g, offsetX, offsetY, cam);
            return;
        } else if (state2 == 1) {
            return;
        }

        if (!position.equals(cam)) {
            offsetX += -(cam.col - position.col) * 48;
            offsetY += -(cam.row - position.row) * 40 + (cam.layer - position.layer) * 20;
        }

        int sprite;
        final int t = HG.now - stateStart;
        // An exit effect draws nothing once 500 ms have passed.
        if (t >= 500) return;
        switch (state2) {
            case 5:
                // Effect 5 sinks the sprite 20 px over 500 ms (10 px at t = 250) and loops sprite
                // 119 one cell lower.
                super.paint(g, offsetX, offsetY + t * 20 / 500, cam);
                Renderer.drawFrame(g, offsetX, offsetY + 40, 119, HG.now / 150 % Renderer.spriteInfo(119, 2), 40);
                return;
            case 2:
                sprite = 231;
                break;
            case 3:
                sprite = 230;
                break;
            case 4:
                sprite = 226;
                break;
            default:
                sprite = 0;
                break;
        }

        // The frame advances in proportion to elapsed time; 8 frames at t = 250 gives frame 4.
        final int f = Renderer.spriteInfo(sprite, 2) * t / 500;
        Renderer.drawFrame(g, offsetX - 24 - shiftX, offsetY - shiftY + lift, sprite, f, 33);
    }

    /**
     * Visible while armed or while state2 is 0.
     */
    public final boolean isVisible() {
        if (armed || state2 == 0) return true;
        return false;
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(state2);
    }

    public final void load(DataInputStream in) throws IOException {
        // Any non-zero saved state2 puts the sentinel back at origin; state2 itself is not read
        // back.
        if (in.readByte() != 0) {
            position.set(super.origin);
        }
    }
}
