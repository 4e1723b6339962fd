/*
 * Quorum is a condition that holds once the stack weight at a point reaches a minimum count. It
 * copies the result into the level field of a Token found at that point, as 1 when met and 0
 * otherwise.
 */
package app.game;

import unnamed.HG;

public final class Quorum implements Condition2 {

    private boolean initialized = false;
    private int minCount;
    private Token marker = null;

    public Quorum(int count) {
        // A count of zero or less is raised to 1.
        if (count <= 0) {
            minCount = 1;
            return;
        }
        minCount = count;
    }

    public final boolean test(Point pt) {
        // The Token lookup runs only on the first test, so the point of that first call fixes the
        // marker for every later call.
        if (!initialized) {
            final int size = HG.level.entities.size();
            for (int i = HG.level.findEntityIndex(pt); i < size; ++i) {
                final Entity e = (Entity) HG.level.entities.elementAt(i);
                if (!pt.equals(e.getPosition())) break;
                if (e instanceof Token) {
                    marker = (Token) e;
                    break;
                }
            }
            initialized = true;
        }

        boolean result = HG.level.stackWeight(pt) >= minCount;
        if (marker != null) {
            if (result) {
                marker.level = 1;
            } else {
                marker.level = 0;
            }
        }
        return result;
    }
}
