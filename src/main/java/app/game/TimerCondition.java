package app.game;

import unnamed.HG;

/** Holds once a second has passed since the script first tested it. */
public final class TimerCondition implements Condition2 {
    private int start = -1;

    public final boolean test(Point target) {
        if (start == -1) {
            start = HG.now;
        }
        return HG.now - start >= 1000;
    }
}
