package app.game;

/** A condition that never holds on its own; Script.pruneConditions drops a lone one. */
public final class FlagCondition implements Condition2 {
    public final boolean test(Point target) {
        return false;
    }
}
