package app.game;

import java.util.Vector;

/*
 * The entities a level file gave the level when it was loaded, kept so that a saved game can find
 * one that has since left the level (Bubble.load looks here for its Collectible).
 */
public final class Registry {
    public static Vector entries = new Vector();
}
