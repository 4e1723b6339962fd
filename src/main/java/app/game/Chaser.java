/*
 * Chaser is an actor with its own mode machine layered over the inherited movement state.
 * startAction switches between mode 0 and mode 2 through the 500 ms transition modes 1 and 3, and
 * update finishes those transitions and changes the movement flags. lockTarget and activate run a
 * two-stage jump to a target point through the proxy. paint picks frames per mode, and save/load
 * keep the mode, folding transitional modes into the modes they lead to.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Chaser extends Actor {

    /**
     * Modes as the code uses them: 0 normal; 1 turning into 2; 2 flat-only movement with no auto
     * action; 3 turning back to 0; 4 a 500 ms delay before 2; 5 unresponsive until startAction.
     */
    private int mode = 0;
    /**
     * HG.now when the current transition began; modes 1, 3 and 4 compare the elapsed time against
     * 500.
     */
    private int stateStart = 0;
    /**
     * Idle blinking starts once HG.now passes this; the first value is random and later ones fall
     * between 1500 and 3500 after the current time.
     */
    private int nextBlink = Renderer.random(1500);
    private final Point target = new Point(0, 0, 0);

    /**
     * Both tables are indexed by facing; alertFrames is used during the mode 1 and 3 animations
     * and throughout mode 2.
     */
    private static final int[] frames = {67, 73, 70, 64, 67};
    private static final int[] alertFrames = {69, 75, 72, 66, 69};

    public Chaser(int x, int y, int z) {
        super(x, y, z, 70);
    }

    @Override
    public final void detach() {
        HG.spawn(position, 73, this);
    }

    @Override
    public final void tryLaunch() {
        // While in mode 2 or 4, launching is refused if the tile below (layer - 1), masked to its
        // low 7 bits, is 20.
        if (isActive()) {
            final int tile = HG.level.getTile(position.layer - 1, position.row, position.col) & 0x7F;
            if (tile == 20) {
                return;
            }
        }
        super.tryLaunch();
    }

    @Override
    public final void onContact(Entity e) {
        // Only a non-passive Collectible catches the chaser; every other entity is ignored.
        if (e instanceof Collectible) {
            if (((Collectible) e).isPassive()) {
                return;
            }
            HG.onCaught(this);
        }
    }

    /**
     * Alerting forces mode 5 and clears responsiveness; un-alerting only restores responsiveness
     * and leaves the mode as it is.
     */
    public final void setAlerted(boolean tf) {
        if (tf) {
            mode = 5;
            responsive = false;
        } else {
            responsive = true;
        }
    }

    public final void startAction() {
        // Nothing happens unless the movement state is 0.
        if (state != 0) return;
        switch (mode) {
            case 0:
                break;
            case 1:
            case 3: {
                // Reverses a transition part-way through. If 200 ms of 500 have passed, stateStart
                // is moved so that 300 appear elapsed, and the reverse animation picks up from the
                // same point.
                int sleep = HG.now - stateStart;
                sleep = 500 - sleep;
                stateStart = HG.now - sleep;
                // Mode 1 becomes 3 and mode 3 becomes 1.
                if (mode == 3) {
                    mode = 1;
                    return;
                }
                mode = 3;
                return;
            }
            case 2: {
                // In mode 2, standing on tile 20 blocks the switch back: sound 20 plays when
                // allowed and the device vibrates for 200 ms.
                final int tile = HG.level.getTile(position.layer - 1, position.row, position.col) & 0x7F;
                if (tile == 20) {
                    if (Renderer.canPlay(20))
                        Sound.play(position, 20);
                    Renderer.vibrate(200);
                    return;
                }
                mode = 3;
                stateStart = HG.now;
                return;
            }
            // Mode 5 regains responsiveness and then, like mode 0, starts the transition to mode
            // 2.
            case 5:
                responsive = true;
                break;
            default:
                return;
        }
        // From mode 0 or 5, the 500 ms transition into mode 2 begins and plays sound 21.
        mode = 1;
        if (Renderer.canPlay(21))
            Sound.play(position, 21);
        stateStart = HG.now;
    }

    @Override
    public final void activate() {
        // First stage of the jump, reached after lockTarget set state 10. Movement becomes state 6
        // with offsets cleared, travel and the proxy move to the target, and the proxy is re-added
        // after its move.
        if (state == 10 && mode == 2) {
            state = 6;
            shiftX = 0;
            shiftY = 0;
            lift = 0;

            travel.set(target);
            proxy.position.set(target);

            duration = 500;
            startTick = HG.now;

            HG.level.remove(proxy);
            HG.level.add(proxy);
            return;
        }
        // Second stage, reached when update reschedules after the duration. The chaser moves to
        // the proxy's position, pushes a History event and takes focus, then normal activation
        // continues.
        if (state == 6 && mode == 2) {
            position.set(proxy.position);
            HG.events = new History(this, HG.events);
            HG.focus = this;
        }
        super.activate();
    }

    public final void lockTarget(Point pt) {
        // Only a chaser in mode 2 or 4 can lock a target.
        if (!isActive()) return;
        state = 10;
        // the jump is set up when the level activates this; until then Mover.advance must not end a move
        startTick = HG.now;
        duration = 500;
        target.set(pt);
        HG.level.schedule(this);
    }

    public final boolean isActive() {
        if (mode == 2 || mode == 4) return true;
        return false;
    }

    public final void update() {
        switch (mode) {
            case 0:
                super.update();
                return;
            // After 500 ms, mode 1 becomes mode 2: auto action and lifting are turned off,
            // movement is limited to flat moves, and layer becomes 0.
            case 1:
                if ((HG.now - stateStart) < 500) {
                    return;
                }
                mode = 2;
                autoAction = false;
                canLift = false;
                flatOnly = true;
                stateStart = HG.now;
                layer = 0;
                return;
            case 2: {
                // During the jump, inherited update is skipped. Once the duration has elapsed, the
                // chaser is scheduled so that activate can finish the jump.
                if (state == 6) {
                    if ((HG.now - startTick) >= duration) {
                        HG.level.schedule(this);
                        return;
                    }
                    break;
                }
                super.update();
                return;
            }
            // After 500 ms, mode 3 restores layer 1 and the movement flags, schedules itself, runs
            // onArrive for its position and returns to mode 0.
            case 3: {
                if ((HG.now - stateStart) < 500) {
                    return;
                }
                layer = 1;
                autoAction = true;
                canLift = true;
                flatOnly = false;

                HG.level.schedule(this);
                onArrive(position);
                mode = 0;
                stateStart = HG.now;

                // Become alerted if an Alarm shares this position
                final int size = HG.level.entities.size();
                // The scan starts at findEntityIndex and stops at the first entity at another
                // position, so it relies on entities at one point being adjacent. A Shadow is
                // checked through its target.
                for (int i = HG.level.findEntityIndex(position); i < size; ++i) {
                    Entity p = (Entity) HG.level.entities.elementAt(i);
                    if (!position.equals(p.getPosition())) return;
                    if (p instanceof Shadow) {
                        p = ((Shadow) p).target;
                    }
                    if (p instanceof Alarm) {
                        setAlerted(true);
                    }
                }
                return;
            }
            // Mode 4 waits 500 ms, then enters mode 2 without changing the movement flags.
            case 4:
                if ((HG.now - stateStart) < 500) {
                    return;
                }
                mode = 2;
                stateStart = HG.now;
                break;
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY, Point cam) {
        // While flashing, the chaser is hidden in alternate 200 ms slices until flashUntil. With
        // 350 ms left the quotient is 1 and it is drawn; with 150 ms left it is 0 and it is
        // hidden.
        if (flashing) {
            if (HG.now > HG.flashUntil) {
                flashing = false;
            } else if (((HG.flashUntil - HG.now) / 200 % 2) == 0) {
                return;
            }
        }

        // An entity off the camera cell is shifted 48 px per column and 40 px per row, plus 20 px
        // per layer of height difference.
        if (!position.equals(cam)) {
            offsetX += -(cam.col - position.col) * 48;
            offsetY += -(cam.row - position.row) * 40 + (cam.layer - position.layer) * 20;
        }

        // The clip fields are reset so that only a clip set by paintAction is applied before the
        // overlay.
        clipX = 0;
        clipW = 0;
        clipY = 0;
        clipH = 0;

        if (state != 0 && state != 7 && state != 8) {
            paintAction(g, cam, offsetX, offsetY);
        }

        switch (mode) {
            case 3: {
                final int t = HG.now - stateStart;
                if (t < 500) {
                    int fid;
                    final int f = Renderer.spriteInfo(226, 2);
                    // Overlay 226 plays forward over 500 ms: alert frames show for the first half,
                    // normal frames after. With 10 frames at t = 250, fnum is 5, which is not
                    // below 5, so the normal frame is drawn.
                    int fnum = t * f / 500;
                    if (fnum < (f / 2)) {
                        fid = alertFrames[facing];
                    } else {
                        fid = frames[facing];
                    }

                    final int x = offsetX - 24 - shiftX;
                    final int y = offsetY - shiftY + lift;
                    drawShadow(g, x, y);
                    Renderer.drawFrame(g, x, y, fid, 0, 33);
                    Renderer.drawFrame(g, x, y, 226, fnum, 33);
                    break;
                }
            }
            // Falls through once the animation has finished
            case 0:
            case 5: {
                // Just after a move ends (lastState 1, within duration plus one step), the next
                // sprite id is used with frame 1. When idle, the chaser blinks in 100 ms frames
                // for up to 1 s after nextBlink, then reschedules. Other states except 9 cycle
                // four frames of the next sprite id.
                int fid = frames[facing];
                int fnum = 0;
                final int x = offsetX - 24 - shiftX;
                final int y = offsetY - shiftY + lift;

                // Animate
                if (lastState == 1 && (HG.now - startTick) < (duration + HG.stepMs)) {
                    ++fid;
                    fnum = 1;
                } else if (state == 0) {
                    if (HG.now > nextBlink) {
                        fnum = HG.now / 100 % 2;
                        if ((HG.now - nextBlink) > 1000) {
                            nextBlink = HG.now + Renderer.randomBetween(1500, 3500);
                        }
                    }
                } else if (state != 9) {
                    ++fid;
                    fnum = HG.now / 100 % 4;
                }

                drawShadow(g, x, y);
                Renderer.drawFrame(g, x, y, fid, fnum, 33);

                // During the jump, overlay 226 advances in proportion to elapsed time over
                // duration.
                if (state == 6) {
                    final int f = (HG.now - startTick) * Renderer.spriteInfo(226, 2) / duration;
                    Renderer.drawFrame(g, x, y, 226, f, 33);
                }
                break;
            }
            case 1: {
                final int t = HG.now - stateStart;
                if (t < 500) {
                    int fid;
                    final int f = Renderer.spriteInfo(226, 2);
                    // Mode 1 runs the overlay backwards from frame f - 1 to 0, so the normal frame
                    // shows first and the alert frame in the second half.
                    int fnum = f - 1 - (t * f / 500);
                    if (fnum < (f / 2)) {
                        fid = alertFrames[facing];
                    } else {
                        fid = frames[facing];
                    }

                    final int x = offsetX - 24 - shiftX;
                    final int y = offsetY - shiftY + lift;
                    drawShadow(g, x, y);
                    Renderer.drawFrame(g, x, y, fid, 0, 33);
                    Renderer.drawFrame(g, x, y, 226, fnum, 33);
                    break;
                }
            }
            // Falls through once the animation has finished
            case 2: {
                int fid = alertFrames[facing];
                int fnum = HG.now / 100 % 6;
                final int x = offsetX - 24 - shiftX;
                final int y = offsetY - shiftY + lift;
                // Bobbing offset: a goes 0, 1, 2, 1, 0, 1 over 150 ms steps; for example a raw 4
                // becomes 6 - 4 = 2.
                int a = HG.now / 150 % 6;
                if (a >= 3) {
                    a = 6 - a;
                }
                drawShadow(g, x, y);

                Renderer.drawFrame(g, x, y + a, fid, fnum, 33);
                break;
            }
        }

        // A clip set by paintAction applies to the overlay drawn next.
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }

        paintOverlay(g, offsetX, offsetY);
    }

    @Override
    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        // Transitional modes are saved as the modes they lead to: 3 becomes 0, and 1 and 4 become
        // 2. Mode 5 and the others are written as they are.
        int saved = mode;
        if (saved == 3) saved = 0;
        else if (saved == 1) saved = 2;
        else if (saved == 4) saved = 2;
        out.writeByte(saved);
    }

    @Override
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        // A loaded mode 5 alerts again, and any other mode makes the chaser responsive. Mode 2
        // then gets back the movement flags that update sets on entering it.
        mode = in.readByte();
        if (mode == 5) {
            setAlerted(true);
        } else {
            setAlerted(false);
        }
        // The blink time is rescheduled from the current time rather than saved.
        nextBlink = HG.now + Renderer.randomBetween(1500, 3500);
        switch (mode) {
            case 2:
                autoAction = false;
                canLift = false;
                flatOnly = true;
                layer = 0;
                break;
        }
    }
}
