/*
 * Moves a board object one cell at a time with a time-based animation. A move is started by start
 * or tryLaunch, which place the shared Shadow proxy on the destination cell and set a nonzero
 * state. While state is nonzero, update calls advance, which interpolates shiftX, shiftY and lift
 * from elapsed time. After a quarter of the duration, advance also settles clashes with other
 * movers aiming at the same cell. When time runs out it hands the mover to HG.level.schedule, and
 * activate then moves the real position onto the proxy and resets state to 0. paint draws the
 * current frame offset by those shifts and clips it while crossing rows.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Mover extends Prop implements Updatable, Tickable {
    public static final int[] stepOrder = { 0, 3, 4, 1, 2 };
    /**
     * Unit displacements indexed 0 to 4; index 0 is no move.
     */
    public static final int[][] offsets = {
        { 0, 0, 0 },
        { 0, -1, 0 },
        { 0, 0, 1 },
        { 0, 1, 0 },
        { 0, 0, -1 }
    };

    /**
     * Pixel offsets subtracted from the draw position during a move; cancelMove and activate reset
     * them to 0.
     */
    public int shiftX = 0;
    public int shiftY = 0;
    /**
     * Added to the draw y; activate leaves it at 6 on the terrain codes 512, 768, 1024 and 1280.
     */
    public int lift = 0;
    /**
     * 0 means no move; advance animates codes 1, 2 and 9 as slides, 3 as an arc and 4 as a
     * vertical drop, and isMoving treats 7 and 8 as not moving.
     */
    protected int state = 0;
    protected int lastState = 0;
    protected int startTick = 0;
    protected int duration = 0;
    /**
     * How far the last move ran past its duration, subtracted from the next launch start so
     * chained drops keep time: elapsed 230 with duration 200 leaves 30.
     */
    protected int overrun = 0;
    protected Point travel = new Point(0, 0, 0);
    protected boolean planned;
    /**
     * When true, tryLaunch does nothing.
     */
    protected boolean idle;
    /**
     * True once the current move no longer needs a conflict check. beginMove sets it to !idle, so
     * moves begun through start skip the check.
     */
    protected boolean settled;
    /**
     * Stands on the destination cell during a move and is added to and removed from the level
     * together with state changes.
     */
    protected final Shadow proxy;
    /**
     * Animation offset in the same time units as HG.currentTime, so that movers of the same sprite
     * do not animate in lockstep.
     */
    private final int phase;

    public Mover(Point pos, int sprite) {
        this(pos.layer, pos.row, pos.col, sprite, 1);
    }

    public Mover(int x, int y, int z, int sprite) {
        this(x, y, z, sprite, 1);
    }

    public Mover(int x, int y, int z, int sprite, int layerCount) {
        super(x, y, z, sprite, layerCount);
        planned = false;
        idle = true;
        settled = false;
        shiftX = 0;
        shiftY = 0;
        lift = 0;
        proxy = new Shadow(this);
        int frameCount = Renderer.frameCount(sprite, 2);
        // Random animation offset so that movers of the same sprite do not animate in lockstep
        phase = sprite == 130 ? 0 : Renderer.random(frameCount * 150);
    }

    /**
     * True while a move is active and the current time has not yet passed its end plus one
     * HG.stepMs.
     */
    public boolean isAnimating() {
        return state != 0 && startTick + duration + HG.stepMs > HG.currentTime;
    }

    public boolean isMoving() {
        return state != 0 && state != 7 && state != 8;
    }

    public final void paintIfVisible(Graphics g, int x, int y, Point camPos) {
        // Nothing is drawn while the proxy shares this mover's cell.
        if (proxy.position.equals(position)) {
            return;
        }
        paint(g, x, y, camPos);
    }

    public void paint(Graphics g, int x, int y, Point camPos) {
        int frameIndex = 0;
        int frameCount = Renderer.frameCount(sprite, 2);
        if (frameCount > 0) {
            // Frames change every 150 time units; phase 200 at time 1000 with 4 frames gives 1200
            // / 150 = 8, and 8 % 4 = 0.
            frameIndex = ((phase + HG.currentTime) / 150) % frameCount;
        }

        int drawX = x - shiftX - 24;
        int drawY = y - shiftY + lift;

        if (!position.equals(camPos)) {
            // Cells are 48 px wide, rows 40 px tall and layers 20 px high; a mover one column
            // right of camPos gains 48 on x.
            drawX += -(camPos.col - position.col) * 48;
            drawY += -(camPos.row - position.row) * 40 + (camPos.layer - position.layer) * 20;
        }

        int savedClipX = 0;
        int savedClipY = 0;
        int savedClipW = 0;
        int savedClipH = 0;

        // While moving between rows, clip the sprite so it does not overlap the neighbouring row
        if (state != 0 && state != 7) {
            // Moving down a row: clip to the lower part when the camera row is this row, otherwise
            // cut the height at y - 40.
            if (proxy.position.row == position.row + 1) {
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipW = g.getClipWidth();
                savedClipH = g.getClipHeight();
                if (camPos.row == position.row) {
                    g.setClip(savedClipX, Math.max(y, savedClipY), savedClipW, savedClipH);
                } else {
                    g.setClip(savedClipX, savedClipY, savedClipW, Math.min(y - 40 - savedClipY, savedClipH));
                }
            } else if (proxy.position.row == position.row - 1) {
                savedClipX = g.getClipX();
                savedClipY = g.getClipY();
                savedClipW = g.getClipWidth();
                savedClipH = g.getClipHeight();
                if (camPos.row == proxy.position.row) {
                    g.setClip(savedClipX, Math.max(y - 40, savedClipY), savedClipW, savedClipH);
                } else {
                    g.setClip(savedClipX, savedClipY, savedClipW, Math.min(y + 40 - savedClipY, savedClipH));
                }
            }
        }

        Renderer.drawFrame(g, drawX, drawY, sprite, frameIndex, 33);

        // The clip is restored only when it was saved above.
        if (savedClipW > 0) {
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }
    }

    public void tryLaunch() {
        if (planned) {
            return;
        }
        // No launch is possible from outside the level.
        if (!HG.level.isInside(position)) {
            return;
        }

        short tile = HG.level.getTile(position);
        boolean launched = false;

        // Launch when tile bits 0x700 equal 1536, or equal 1792 while the cell one layer below has
        // low bits 20.
        if ((tile & 0x700) == 1536) {
            launched = true;
        }
        if ((tile & 0x700) == 1792 && ((HG.level.getTile(position.layer - 1, position.row, position.col) & 0x7f) == 20)) {
            launched = true;
        }

        if (launched) {
            Point target = new Point(position);
            target.translate(-1, 0, 0);
            short targetTile = HG.level.getTile(target);
            // A target whose 0x700 bits are 256 removes the mover and its proxy from the level
            // instead of moving it.
            if ((targetTile & 0x700) == 256) {
                detach();
                return;
            }
            // Do not move onto a cell held by something that blocks this mover
            if ((targetTile & 0x80) != 0) {
                boolean blocked = false;
                int idx = HG.level.findEntityIndex(target);
                int total = HG.level.entities.size();
                // Entities at one cell sit consecutively from findEntityIndex, so the scan stops
                // at the first different position; a shadow is judged by the prop it stands for.
                while (idx < total) {
                    Entity e = (Entity) HG.level.entities.elementAt(idx);
                    if (!target.equals(e.getPosition())) {
                        break;
                    }
                    if (e instanceof Shadow) {
                        e = ((Shadow) e).target;
                    }
                    if (e instanceof Prop) {
                        int pri = ((Prop) e).priorityFor(this);
                        if (pri == 2 || pri == 1) {
                            blocked = true;
                            break;
                        }
                    }
                    idx++;
                }
                if (blocked) {
                    return;
                }
            }

            // Drop one layer over 200 time units, started early by any overrun from the previous
            // move.
            state = 4;
            startTick = HG.currentTime - overrun;
            duration = 200;
            travel = new Point(-1, 0, 0);
            proxy.position.set(position);
            proxy.position.add(travel);
            HG.level.add(proxy);
        }
    }

    public void detach() {
        HG.level.remove(this);
        HG.level.remove(proxy);
    }

    public void update() {
        if (state != 0) {
            advance();
        }
    }

    /**
     * Drops the current move without changing position; it does nothing when no move is active.
     */
    public final void cancelMove() {
        if (state != 0) {
            state = 0;
            HG.level.remove(proxy);
            shiftX = 0;
            shiftY = 0;
            lift = 0;
        }
    }

    public void activate() {
        // Each moving state commits the move: the old tile is released, the proxy removed and the
        // destination occupied.
        if (state == 1 || state == 2 || state == 4 || state == 9 || state == 3) {
            HG.level.releaseTile(position, this);
            HG.level.remove(proxy);
            position.set(proxy.position);
            HG.level.occupyTile(position);
        }

        // A finished arc, or a drop onto a cell whose lower tile has nonzero low bits, adds a Beam
        // and plays sound 32 when possible, but only if layer is above 0.
        if ((state == 4 && (HG.level.getTile(position.layer - 1, position.row, position.col) & 0x7f) != 0) || state == 3) {
            if (layer > 0) {
                Beam beam = new Beam(position);
                HG.level.add(beam);
                if (Renderer.canPlay(32)) {
                    Sound.play(position, 32);
                }
            }
        }

        shiftX = 0;
        shiftY = 0;
        lift = 0;

        // Same terrain rule as the slide in advance, so the resting lift matches where the slide
        // ended.
        int terrain = HG.level.getTile(position.layer, position.row, position.col) & 0x700;
        if (terrain == 1280 || terrain == 1024 || terrain == 768 || terrain == 512) {
            lift = 6;
        }

        // The finished move's code stays available after state returns to 0.
        lastState = state;
        state = 0;
    }

    /**
     * dest is an offset relative to position. idle is cleared first so beginMove marks the move
     * settled, and startTick ignores overrun.
     */
    public final void start(Point dest, int dur) {
        idle = false;
        beginMove(dest);
        travel.set(dest);
        startTick = HG.currentTime;
        duration = dur;
        state = 1;
    }

    /**
     * The destination tile is occupied at once, while the old one stays held until activate
     * releases it.
     */
    public void beginMove(Point dest) {
        Point newPos = new Point(position);
        newPos.add(dest);
        HG.level.occupyTile(newPos);
        proxy.position.set(position);
        proxy.position.add(dest);
        HG.level.add(proxy);
        settled = !idle;
    }

    /**
     * Called by advance with the destination once the duration has elapsed, except in states 7 and
     * 8.
     */
    public void onArrive(Point dest) {
    }

    // Decides which of the movers heading for the same cell keeps its move
    protected void resolveConflicts() {
        // Only props for which priorityFor(this) is 1 take part in the contest. Another unsettled
        // mover's shadow loses to priority 2 or a drop. Between equal moves the earlier start
        // wins: starts at 100 and 120 cancel the one at 120, whichever mover checks first. An idle
        // occupant is ignored, and any other priority-1 occupant cancels this move.
        int idx = HG.level.findEntityIndex(proxy.position);
        int total = HG.level.entities.size();
        while (idx < total) {
            Entity entry;
            Entity raw = (Entity) HG.level.entities.elementAt(idx);
            entry = raw;
            if (!entry.getPosition().equals(proxy.position)) {
                break;
            }
            Entity occupant = entry;
            if (occupant instanceof Shadow) {
                occupant = ((Shadow) occupant).target;
            }
            if (occupant != this && occupant instanceof Prop) {
                int pri = ((Prop) occupant).priorityFor(this);
                if (pri == 1) {
                    if (raw instanceof Shadow && !((Mover) occupant).settled) {
                        if (priority == 2 || state == 4) {
                            ((Mover) occupant).cancelMove();
                            idx++;
                            continue;
                        }
                        if (((Mover) occupant).priority == 2 || ((Mover) occupant).state == 4) {
                            cancelMove();
                            idx++;
                            continue;
                        }
                        if (((Mover) occupant).state != 0 && startTick <= ((Mover) occupant).startTick) {
                            ((Mover) occupant).cancelMove();
                            idx++;
                            continue;
                        }
                        if (((Mover) occupant).state == 0) {
                            idx++;
                            continue;
                        }
                    }
                    cancelMove();
                }
            }
            idx++;
        }
        // A move that survives is not checked again.
        settled = state != 0;
    }

    public final void advance() {
        int elapsed = HG.currentTime - startTick;
        // With duration 200, the check runs once elapsed reaches 50; a cancelled move stops here
        // with its offsets already reset.
        if (!settled && elapsed >= duration / 4) {
            resolveConflicts();
            if (state == 0) {
                return;
            }
        }

        // Interpolation below still runs on this tick, so the offsets reach their full end values.
        if (elapsed >= duration) {
            HG.level.schedule(this);
            if (state != 8 && state != 7) {
                onArrive(proxy.position);
            }
            overrun = elapsed - duration;
        }

        switch (state) {
            case 1:
            case 2:
            case 9: {
                if (travel.col != 0) {
                    // Multiplication comes before division: travel.col 1 with elapsed 100 of 200
                    // gives -48 * 100 / 200 = -24.
                    shiftX = -travel.col * 48 * elapsed / duration;
                }
                if (travel.row != 0) {
                    shiftY = -travel.row * 40 * elapsed / duration;
                }
                int endH = -travel.layer * 20;
                int startH = 0;
                int startTerr = HG.level.getTile(position.layer, position.row, position.col) & 0x700;
                int endTerr = HG.level.getTile(proxy.position.layer, proxy.position.row, proxy.position.col) & 0x700;
                if (startTerr == 1280 || startTerr == 1024 || startTerr == 768 || startTerr == 512) {
                    startH = 6;
                }
                if (endTerr == 1280 || endTerr == 1024 || endTerr == 768 || endTerr == 512) {
                    endH += 6;
                }
                // Moves linearly from start to end height; a flat slide from plain ground onto a
                // raised terrain code is at 3 halfway.
                lift = startH + (endH - startH) * elapsed / duration;
                break;
            }
            case 3: {
                if (travel.col != 0) {
                    shiftX = -travel.col * 48 * elapsed / duration;
                }
                if (travel.row != 0) {
                    shiftY = -travel.row * 40 * elapsed / duration;
                }
                if (travel.layer < 0) {
                    // Going down, lift falls to -8 over the first half, then restarts at 0 and
                    // rises to -travel.layer * 20.
                    if (elapsed < duration / 2) {
                        lift = elapsed * -8 / (duration / 2);
                    } else {
                        lift = (-travel.layer * 20) * (elapsed - duration / 2) / (duration / 2);
                    }
                } else if (travel.layer > 0) {
                    // Going up leaves lift unchanged for this tick.
                    return;
                }
                break;
            }
            case 4: {
                // For the launch drop (travel layer -1, duration 200), lift grows from 0 to 20.
                lift = -travel.layer * 20 * elapsed / duration;
                break;
            }
        }
    }

    public int getSolidity() {
        // Priority 0 gives 1; any other priority gives 3.
        return priority == 0 ? 1 : 3;
    }
}
