package app.game;

/** Util's image and link under the name Caption uses. */
public final class Images extends Util {
}
