package app.game;

import unnamed.HG;

/*
 * A camera event on HG.events: the camera goes over to an actor that has just taken the focus (a
 * Collectible picked up by a Bubble, the Chaser after its jump) and follows it until it stands still.
 */
public final class History {
    public final Actor actor;
    public final Object next;

    public History(Actor actor, Object next) {
        this.actor = actor;
        this.next = next;
    }

    /** One frame of the event; true when it is over. */
    public boolean update() {
        boolean there = HG.camera.follow(actor.position, actor.shiftX, actor.shiftY - actor.lift);
        return there && !actor.isMoving();
    }
}
