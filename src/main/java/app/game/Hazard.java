package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * A barrier (tiles 25-27): it stops every mover but a Chaser in its ghost form, and a Chaser that
 * takes solid form inside it is alerted (an Alarm).
 */
public final class Hazard extends Prop implements Alarm {
    public Hazard(Point at, int sprite) {
        super(at.layer, at.row, at.col, sprite);
        layer = 0;
    }

    public int priorityFor(Entity e) {
        if (e instanceof Chaser && ((Chaser) e).isActive()) {
            return 0;
        }
        return priority;
    }

    public void paint(Graphics g, int x, int y, Point cam) {
        Util.drawSprite(g, x, y, sprite, HG.now / 150 % Util.frameCount(sprite, 2), 40);
    }
}
