package app.game;

/** Updated by the level once a frame. */
public interface Updatable {
    void update();
}
