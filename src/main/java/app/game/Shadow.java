/*
 * Shadow answers occupancy and position queries from a Point built from the mover's position at
 * construction. Painting goes through target.paintIfVisible, and solidity is read from the target
 * on each call.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** Entity that draws another mover from a position fixed at creation */
public final class Shadow implements Entity {

    public final Mover target;
    public final Point position;

    public Shadow(Mover target) {
        this.target = target;
        this.position = new Point(target.position);
    }

    public final void paint(Graphics g, int offsetX, int offsetY, Point cam) {
        target.paintIfVisible(g, offsetX, offsetY, cam);
    }

    public final boolean occupies(Point pos) {
        return position.equals(pos);
    }

    public final Point getPosition() {
        return position;
    }

    public final int getSolidity() {
        return target.getSolidity();
    }
}
