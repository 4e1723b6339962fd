package app.game;

import javax.microedition.lcdui.Graphics;

/** A prop that runs on its own (Gate, Trigger): `frame` of its sprite is drawn, nothing while the sprite is -1. */
public abstract class Gadget extends Prop implements Updatable {
    public int frame;
    public int state;
    public int startTick;

    public Gadget(Point at, int sprite) {
        super(at.layer, at.row, at.col, sprite);
    }

    public void paint(Graphics g, int x, int y, Point cam) {
        if (sprite != -1) {
            Util.drawSprite(g, x, y, sprite, frame, 40);
        }
    }
}
