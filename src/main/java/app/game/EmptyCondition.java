package app.game;

import unnamed.HG;

/** Holds while nothing stands in the script's target cell. */
public final class EmptyCondition implements Condition2 {
    public final boolean test(Point target) {
        return (HG.level.getTile(target) & 0x80) == 0;
    }
}
