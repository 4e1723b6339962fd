/*
 * Refills collectibles of one kind for a Gate. On the first update it gathers every level
 * Collectible of the gate's polarity, positive for direction 0 and negative for direction 1, and
 * takes a spawn point from their origins. Each later update drops items that are done. When none
 * are left and the gate on the owner's cell does not block, it adds two Beams and a new
 * Collectible at the spawn point, then tracks that Collectible.
 */
package app.game;

import java.util.Vector;

import unnamed.HG;

public final class Spawner implements Updatable {

    private final Vector items;
    private boolean built;
    private int direction;
    private final Gate gate;
    private final Mover owner;
    /**
     * The point where the item spawns.
     */
    private final Point spawnPos;
    /**
     * Set once at construction: the owner's position translated by 0, 1, 0 for direction 0, or by
     * 0, -1, 0 otherwise; the second Beam is placed here.
     */
    private final Point targetPos;

    public Spawner(Gate gate, Mover owner) {
        this.items = new Vector();
        this.built = false;
        this.direction = 0;
        this.spawnPos = new Point(0, 0, 0);
        this.targetPos = new Point(0, 0, 0);
        this.gate = gate;
        this.direction = this.gate.direction;
        this.owner = owner;
        this.targetPos.set(owner.position);
        if (this.direction == 0) {
            this.targetPos.translate(0, 1, 0);
        } else {
            this.targetPos.translate(0, -1, 0);
        }
    }

    public final void update() {
        Spawner spawner;
        int remaining;
        int blocked;
        Entity entity;
        Collectible collectible;
        Level level;
        int index;
        int size;
        Beam beam1;
        Beam beam2;
        int sprite;
        int subtype;
        Collectible collectible1;

        spawner = this;
        if (!built) {
            for (int i = HG.level.entities.size() - 1; i >= 0; --i) {
                entity = (Entity) HG.level.entities.elementAt(i);
                if (!(entity instanceof Collectible)) {
                    continue;
                }
                collectible = (Collectible) entity;
                if (spawner.direction == 0 && collectible.isPositive()) {
                    spawner.items.addElement(collectible);
                    // spawnPos keeps being overwritten while its layer is 0. It therefore settles
                    // on the first origin in the backward scan that has a non-zero layer, or on
                    // the last origin seen if none has.
                    if (spawner.spawnPos.layer == 0) {
                        spawner.spawnPos.set(collectible.origin);
                    }
                } else {
                    if (spawner.direction != 1 || !collectible.isNegative()) {
                        continue;
                    }
                    spawner.items.addElement(collectible);
                    if (spawner.spawnPos.layer == 0) {
                        spawner.spawnPos.set(collectible.origin);
                    }
                }
            }
            spawner.built = true;
        }
        remaining = 0;
        for (int i = spawner.items.size() - 1; i >= 0; --i) {
            if (((Collectible) spawner.items.elementAt(i)).isDone()) {
                spawner.items.removeElementAt(i);
                continue;
            }
             ++remaining;
        }
        // A single live item is enough to hold off spawning.
        if (remaining >= 1) {
            return;
        }
        blocked = 0;
        level = HG.level;
        index = level.findEntityIndex(spawner.owner.position);
        for (size = level.entities.size();
                index < size && (entity = (Entity) level.entities.elementAt(index)).getPosition().equals(spawner.owner.position); ++index) {
            if (!(entity instanceof Gate)) {
                continue;
            }
            // priorityFor(null) is 1 for any gate that is not open. Spawning therefore happens
            // only when that gate is open or no Gate stands on the owner's cell, and only the
            // first Gate found is checked.
            if (((Gate) entity).priorityFor(null) == 1) {
                blocked = 1;
            }
            break;
        }
        if (blocked == 0) {
            beam1 = new Beam(spawner.spawnPos, 238, 600, 4);
            beam2 = new Beam(spawner.targetPos, 238, 300, 4);
            level.add(beam1);
            level.add(beam2);
            sprite = 85;
            subtype = 3;
            if (spawner.direction == 1) {
                sprite = 86;
                subtype = 1;
            }
            collectible1 = new Collectible(spawner.spawnPos.layer, spawner.spawnPos.row, spawner.spawnPos.col, sprite, subtype);
            level.add(collectible1);
            // Tracking the new item makes later updates wait until it is done.
            spawner.items.addElement(collectible1);
        }
    }
}
