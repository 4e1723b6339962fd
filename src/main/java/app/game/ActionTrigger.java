package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ActionTrigger implements Persistable {
    private int level;
    private int slot;

    public ActionTrigger(int level, int slot) {
        this.level = level;
        this.slot = slot;
    }

    public final void apply() {
        Board.activate(level, slot);
    }

    public final void clear() {
    }

    public final void read(DataInputStream in) {
    }

    public final void write(DataOutputStream out) {
    }
}
