package app.game;

/** Scheduled on the level at the end of a move; activated on its next update. */
public interface Tickable {
    void activate();
}
