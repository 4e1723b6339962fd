package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An action of a Script: run when its conditions hold, undone when a repeatable one stops holding. */
public interface Persistable {
    void run();

    void undo();

    void save(DataOutputStream out) throws IOException;

    void load(DataInputStream in) throws IOException;
}
