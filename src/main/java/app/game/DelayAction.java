package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/** A pause in a script's action list: Script waits `delay` ms before running the actions after it. */
public final class DelayAction implements Persistable {
    public final int delay;

    public DelayAction(int delay) {
        this.delay = delay;
    }

    public final void run() {
    }

    public final void undo() {
    }

    public final void save(DataOutputStream out) {
    }

    public final void load(DataInputStream in) {
    }
}
