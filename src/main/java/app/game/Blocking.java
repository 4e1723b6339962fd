package app.game;

/** Marks a prop that stops what enters its cell. */
public interface Blocking {
}
