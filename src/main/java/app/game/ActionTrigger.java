/*
 * Wraps a level and a slot as a Persistable action whose run passes both to Board.activate. Undo,
 * load and save do nothing, so neither field is persisted.
 */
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

    public final void run() {
        Board.activate(level, slot);
    }

    public final void undo() {
    }

    public final void load(DataInputStream in) {
    }

    public final void save(DataOutputStream out) {
    }
}
