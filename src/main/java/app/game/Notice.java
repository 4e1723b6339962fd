/*
 * Notice holds a title, size, icon, duration and hint in final fields. Every shorter constructor
 * delegates to the five-argument one, defaulting icon and hint to empty strings and duration to 0.
 */
package app.game;

public final class Notice {

    public final String title;
    public final int size;
    public final String icon;
    public final int duration;
    public final String hint;

    public Notice(String title, int size) {
        this(title, size, "", 0, "");
    }

    public Notice(String title, int size, int duration) {
        this(title, size, "", duration, "");
    }

    public Notice(String title, int size, String icon) {
        this(title, size, icon, 0, "");
    }

    public Notice(String title, int size, String icon, int duration) {
        this(title, size, icon, duration, "");
    }

    public Notice(String title, int size, String icon, int duration, String hint) {
        this.title = title;
        this.size = size;
        this.icon = icon;
        this.duration = duration;
        this.hint = hint;
    }
}
