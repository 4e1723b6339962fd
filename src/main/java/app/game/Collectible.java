package app.game;

import javax.microedition.lcdui.Graphics;

/*
 * A creature of the level (tiles 85-88; 85 positive, 86 negative): an actor that it touches is
 * caught, unless a Bubble carries it. Carried, it is passive and the player steers it; its bubble
 * is then off the level, and the creature updates and draws it.
 */
public final class Collectible extends Actor {
    private final int kind;
    private Bubble bubble;
    private boolean done;

    public Collectible(int layer, int row, int col, int kind, int facing) {
        super(layer, row, col, TileTypes.table[kind][1]);
        this.kind = kind;
        this.facing = facing;
    }

    public boolean isPassive() {
        return bubble != null;
    }

    public boolean isPositive() {
        return kind == 85;
    }

    public boolean isNegative() {
        return kind == 86;
    }

    /** Gone, or going: a carried creature leaves once its bubble has closed. */
    public boolean isDone() {
        return done;
    }

    public void attach(Bubble bubble) {
        this.bubble = bubble;
    }

    public boolean isSelectable() {
        return isPassive();
    }

    public void detach() {
        done = true;
        if (bubble == null || bubble.isDone()) {
            super.detach();
        }
    }

    public void update() {
        super.update();
        if (bubble != null) {
            bubble.update();
        }
    }

    public void paint(Graphics g, int x, int y, Point cam) {
        super.paint(g, x, y, cam);
        if (bubble != null) {
            bubble.paint(g, x, y, cam);
        }
    }
}
