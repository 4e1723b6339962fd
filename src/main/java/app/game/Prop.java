/*
 * Prop is an entity drawn as frame 0 of one sprite at its position. It keeps its starting point as
 * origin, does nothing on contact, reset, save or load, and derives solidity from priority.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Prop implements Entity {

    public int layer = 1;

    public final Point origin;
    public final Point position;

    protected int sprite = 0;
    protected int priority = 1;
    public boolean visible = true;

    public Prop(int x, int y, int z, int sprite) {
        this(x, y, z, sprite, 1);
    }

    public Prop(int x, int y, int z, int sprite, int priority) {
        this.position = new Point(x, y, z);
        // origin is a separate Point object from position, built from the starting position.
        this.origin = new Point(position);
        this.sprite = sprite;
        this.priority = priority;
    }

    public void reset() {}

    /**
     * Returns the same priority whatever the entity; subclasses such as Sentinel vary it by
     * entity.
     */
    public int priorityFor(Entity e) {
        return priority;
    }

    public void onContact(Entity e) {}

    public void save(DataOutputStream out) throws IOException {}

    public void load(DataInputStream in) throws IOException {}

    public void paint(Graphics g, int offsetX, int offsetY, Point cam) {
        Renderer.drawFrame(g, offsetX, offsetY, sprite, 0, 40);
    }

    public final boolean occupies(Point pos) {
        return position.equals(pos);
    }

    public final Point getPosition() {
        return position;
    }

    public int getSolidity() {
        // Priority 0 gives solidity 1, and any other priority gives 2.
        if (priority == 0) return 1;
        return 2;
    }

    public boolean isVisible() {
        return visible;
    }
}
