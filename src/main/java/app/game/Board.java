package app.game;

import unnamed.HG;

/*
 * The level's goal board: a script action (ActionTrigger) reports goal `slot` of level `level` as
 * reached. Levels whose goal is set by their script (goal types 1 and 2) are then complete.
 */
public final class Board {
    public static void activate(int level, int slot) {
        if (level == HG.levelId) {
            HG.goalReached = true;
        }
    }
}
