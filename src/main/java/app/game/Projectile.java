package app.game;

import unnamed.HG;

/*
 * A Turret's shot. From the turret's cell it flies one cell along Mover.offsets[facing] every 50 ms
 * (steps counts the cells flown) until the level's edge, a solid tile or a prop that blocks the
 * turret stops it. A creature it hits (a Collectible no bubble carries) is destroyed; a puff marks
 * where the shot ends.
 */
public final class Projectile implements Updatable {
    private final Point position;
    private final int facing;
    private int steps;
    private final Turret owner;
    private final int startTick;

    public Projectile(int layer, int row, int col, int facing, int steps, Turret owner) {
        this.position = new Point(layer, row, col);
        this.facing = facing;
        this.steps = steps;
        this.owner = owner;
        this.startTick = HG.now - steps * 50;
    }

    public void update() {
        if (HG.now - startTick < (steps + 1) * 50) {
            return;
        }
        steps++;
        Point next = new Point(position);
        next.add(Mover.offsets[facing]);
        Prop hit = null;
        boolean stopped = !HG.level.isInside(next) || (HG.level.getTile(next) & 0x700) == 0x100;
        if (!stopped && (HG.level.getTile(next) & 0x80) != 0) {
            for (int i = HG.level.findEntityIndex(next); hit == null && i < HG.level.entities.size(); i++) {
                Entity e = (Entity) HG.level.entities.elementAt(i);
                if (!next.equals(e.getPosition())) {
                    break;
                }
                if (e instanceof Shadow) {
                    e = ((Shadow) e).target;
                }
                if (e != owner && e instanceof Prop) {
                    int priority = ((Prop) e).priorityFor(owner);
                    if (priority == 1 || priority == 2) {
                        hit = (Prop) e;
                    }
                }
            }
        }
        if (!stopped && hit == null) {
            position.set(next);
            return;
        }
        HG.level.remove(this);
        HG.level.add(new Beam(hit != null ? next : position, 226, 500, 4));
        if (hit instanceof Collectible && !((Collectible) hit).isPassive()) {
            ((Collectible) hit).detach();
        }
    }
}
