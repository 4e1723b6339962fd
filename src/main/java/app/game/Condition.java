/*
 * Tests whether the Trigger on a cell has reached state 2 or 3. The Trigger is found on the first
 * call and reused afterwards, whatever position later calls pass.
 */
package app.game;

import unnamed.HG;

public final class Condition implements Condition2 {

    private Trigger trigger;
    private boolean resolved;
    public Condition() {
        this.trigger = null;
        this.resolved = false;
    }

    public final boolean test(Point pos) {
        if (!this.resolved) {
            for (int i = HG.level.entities.size() - 1; i >= 0; i--) {
                Entity e;
                if ((e = (Entity) HG.level.entities.elementAt(i)).getPosition().equals(pos) && e instanceof Trigger) {
                    this.trigger = (Trigger) e;
                }
            }

            // resolved is set before the null check, so the search runs once even when it throws.
            this.resolved = true;
            if (trigger == null) {
                throw new RuntimeException();
            }
        }

        Trigger trigger;
        return ((trigger = this.trigger).state == 2 || trigger.state == 3);
    }
}
