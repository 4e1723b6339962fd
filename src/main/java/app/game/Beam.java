package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * A one-shot effect: its sprite plays once over `time` ms in its cell, then it takes itself off the
 * level. `order` is its place among the entities drawn in the cell (getSolidity). Beam(Point) is
 * the puff of a landing.
 */
public final class Beam extends Prop implements Updatable {
    private final int time;
    private final int order;
    private final int startTick;

    public Beam(Point at) {
        this(at, 229, 500, 3);
    }

    public Beam(Point at, int sprite, int time, int order) {
        super(at.layer, at.row, at.col, sprite, 0);
        layer = 0;
        this.time = time;
        this.order = order;
        startTick = HG.now;
    }

    public void update() {
        if (HG.now - startTick >= time) {
            HG.level.remove(this);
        }
    }

    public void paint(Graphics g, int x, int y, Point cam) {
        int elapsed = HG.now - startTick;
        if (elapsed < time) {
            Util.drawSprite(g, x - 24, y, sprite, elapsed * Util.frameCount(sprite, 2) / time, 33);
        }
    }

    public int getSolidity() {
        return order;
    }
}
