package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Chaser extends Actor {

    private int mode = 0;
    private int stateStart = 0;
    private int nextBlink = Renderer.random(1500);
    private final Point target = new Point(0, 0, 0);

    private static final int[] frames = {67, 73, 70, 64, 67};
    private static final int[] alertFrames = {69, 75, 72, 66, 69};

    public Chaser(int x, int y, int z) {
        super(x, y, z, 70);
    }

    @Override
    public final void trigger() {
        HG.spawnEffect(position, 73, this);
    }

    @Override
    public final void advance() {
        if (isActive()) {
            final int tile = HG.level.tileAt(position.z - 1, position.y, position.x) & 0x7F;
            if (tile == 20) {
                return;
            }
        }
        super.advance();
    }

    @Override
    public final void onContact(Entity e) {
        if (e instanceof Creature) {
            if (((Creature) e).isPassive()) {
                return;
            }
            HG.onCaught(this);
        }
    }

    public final void setAlerted(boolean tf) {
        if (tf) {
            mode = 5;
            responsive = false;
        } else {
            responsive = true;
        }
    }

    public final void activate() {
        if (action != 0) return;
        switch (mode) {
            case 0:
                break;
            case 1:
            case 3: {
                int sleep = HG.now - stateStart;
                sleep = 500 - sleep;
                stateStart = HG.now - sleep;
                if (mode == 3) {
                    mode = 1;
                    return;
                }
                mode = 3;
                return;
            }
            case 2: {
                final int tile = HG.level.tileAt(position.z - 1, position.y, position.x) & 0x7F;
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
            case 5:
                responsive = true;
                break;
            default:
                return;
        }
        mode = 1;
        if (Renderer.canPlay(21))
            Sound.play(position, 21);
        stateStart = HG.now;
    }

    @Override
    public final void beginPursuit() {
        if (action == 10 && mode == 2) {
            action = 6;
            dx = 0;
            dz = 0;
            dy = 0;

            destination.set(target);
            shadow.position.set(target);

            duration = 500;
            startTime = HG.now;

            HG.level.remove(shadow);
            HG.level.reindex(shadow);
            return;
        }
        if (action == 6 && mode == 2) {
            position.set(shadow.position);
            HG.events = new History(this, HG.events);
            HG.focusIndex = HG.level.actors.indexOf(this);
        }
        super.beginPursuit();
    }

    public final void lockTarget(Point pt) {
        if (!isActive()) return;
        action = 10;
        target.set(pt);
        HG.level.reindex(this);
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
                if (action == 6) {
                    if ((HG.now - startTime) >= duration) {
                        HG.level.reindex(this);
                        return;
                    }
                    break;
                }
                super.update();
                return;
            }
            case 3: {
                if ((HG.now - stateStart) < 500) {
                    return;
                }
                layer = 1;
                autoAction = true;
                canLift = true;
                flatOnly = false;

                HG.level.reindex(this);
                placeAt(position);
                mode = 0;
                stateStart = HG.now;

                // Become alerted if an Alarm shares this position
                final int size = HG.level.entities.size();
                for (int i = HG.level.indexAt(position); i < size; ++i) {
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
        if (flashing) {
            if (HG.now > HG.flashUntil) {
                flashing = false;
            } else if (((HG.flashUntil - HG.now) / 200 % 2) == 0) {
                return;
            }
        }

        if (!position.equals(cam)) {
            offsetX += -(cam.x - position.x) * 48;
            offsetY += -(cam.y - position.y) * 40 + (cam.z - position.z) * 20;
        }

        clipX = 0;
        clipWidth = 0;
        clipY = 0;
        clipHeight = 0;

        if (action != 0 && action != 7 && action != 8) {
            paintAction(g, cam, offsetX, offsetY);
        }

        switch (mode) {
            case 3: {
                final int t = HG.now - stateStart;
                if (t < 500) {
                    int fid;
                    final int f = Renderer.spriteInfo(226, 2);
                    int fnum = t * f / 500;
                    if (fnum < (f / 2)) {
                        fid = alertFrames[facing];
                    } else {
                        fid = frames[facing];
                    }

                    final int x = offsetX - 24 - dx;
                    final int y = offsetY - dz + dy;
                    computeClip(g, x, y);
                    Renderer.drawFrame(g, x, y, fid, 0, 33);
                    Renderer.drawFrame(g, x, y, 226, fnum, 33);
                    break;
                }
            }
            // Falls through once the animation has finished
            case 0:
            case 5: {
                int fid = frames[facing];
                int fnum = 0;
                final int x = offsetX - 24 - dx;
                final int y = offsetY - dz + dy;

                // Animate
                if (motion == 1 && (HG.now - startTime) < (duration + HG.stepTime)) {
                    ++fid;
                    fnum = 1;
                } else if (action == 0) {
                    if (HG.now > nextBlink) {
                        fnum = HG.now / 100 % 2;
                        if ((HG.now - nextBlink) > 1000) {
                            nextBlink = HG.now + Renderer.randomBetween(1500, 3500);
                        }
                    }
                } else if (action != 9) {
                    ++fid;
                    fnum = HG.now / 100 % 4;
                }

                computeClip(g, x, y);
                Renderer.drawFrame(g, x, y, fid, fnum, 33);

                if (action == 6) {
                    final int f = (HG.now - startTime) * Renderer.spriteInfo(226, 2) / duration;
                    Renderer.drawFrame(g, x, y, 226, f, 33);
                }
                break;
            }
            case 1: {
                final int t = HG.now - stateStart;
                if (t < 500) {
                    int fid;
                    final int f = Renderer.spriteInfo(226, 2);
                    int fnum = f - 1 - (t * f / 500);
                    if (fnum < (f / 2)) {
                        fid = alertFrames[facing];
                    } else {
                        fid = frames[facing];
                    }

                    final int x = offsetX - 24 - dx;
                    final int y = offsetY - dz + dy;
                    computeClip(g, x, y);
                    Renderer.drawFrame(g, x, y, fid, 0, 33);
                    Renderer.drawFrame(g, x, y, 226, fnum, 33);
                    break;
                }
            }
            // Falls through once the animation has finished
            case 2: {
                int fid = alertFrames[facing];
                int fnum = HG.now / 100 % 6;
                final int x = offsetX - 24 - dx;
                final int y = offsetY - dz + dy;
                int a = HG.now / 150 % 6;
                if (a >= 3) {
                    a = 6 - a;
                }
                computeClip(g, x, y);

                Renderer.drawFrame(g, x, y + a, fid, fnum, 33);
                break;
            }
        }

        if (clipWidth > 0) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        paintOverlay(g, offsetX, offsetY);
    }

    @Override
    public final void save(DataOutputStream out) throws IOException {
        super.save(out);
        if (mode == 3) mode = 0;
        else if (mode == 1) mode = 2;
        else if (mode == 4) mode = 2;
        out.writeByte(mode);
    }

    @Override
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        mode = in.readByte();
        if (mode == 5) {
            setAlerted(true);
        } else {
            setAlerted(false);
        }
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
