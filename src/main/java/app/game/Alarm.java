package app.game;

/** Marks a prop that alerts a Chaser taking solid form in its cell (Chaser.update). */
public interface Alarm {
}
