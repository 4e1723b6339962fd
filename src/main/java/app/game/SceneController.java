/*
 * Runs a one-shot timed scene anchored at a point. The constructor finds the mover at that point
 * and the two gates, run starts the clock and registers for updates, and update then steps through
 * phases: it shows beams, swaps the original mover for two new ones and a barrier, slides the new
 * movers apart, and links each gate to one of them through spawners. Loading rebuilds that
 * finished state directly.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

public final class SceneController implements Updatable, Persistable {

    private final Point origin;
    private Mover primaryMover;
    private Mover secondaryMover;
    private Mover leftMover;
    private Mover barrier;
    private Gate rightPiece;
    private Gate leftPiece;
    /**
     * Tick at which run was called; -1 means the sequence never started, and update then just
     * unregisters the controller.
     */
    private int startTime = -1;
    private int phase = 0;

    public SceneController(Point origin) {
        this.origin = origin;

        // Scanning backwards means that when several entities match, the one with the lowest index
        // is the one kept.
        for (int i = HG.level.entities.size() - 1; i >= 0; i--) {
            Entity entity;

            if ((entity = (Entity) HG.level.entities.elementAt(i))
                    instanceof Mover && ((Mover) entity).position.equals(origin)) {
                primaryMover = (Mover) entity;
                primaryMover.visible = false;
            } else if (entity instanceof Gate) {
                if (((Gate) entity).direction == 0) {
                    leftPiece = (Gate) entity;
                } else {
                    rightPiece = (Gate) entity;
                }
            }
        }
    }

    public final void run() {
        startTime = HG.tick;
        HG.level.add(this);

        leftMover = new Mover(origin, 20);

        Point pos;
        (pos = new Point(origin)).translate(1, 0, 0);
        secondaryMover = new Mover(pos, 21);

        leftMover.visible = false;
        secondaryMover.visible = false;
        // The barrier sits one layer below the secondary mover and is only added to the level
        // later, when the original mover is detached.
        barrier = new Sentinel(pos.layer - 1, pos.row, pos.col, 23);
        barrier.visible = false;
    }

    public final void undo() {
    }

    public final void save(DataOutputStream stream) {
    }

    /**
     * Nothing is read from the stream; the movers are placed directly at the end points of their
     * slide, one step each way on the last coordinate, and the gates are linked at once.
     */
    public final void load(DataInputStream stream) {
        Point pos;
        (pos = new Point(origin)).translate(0, 0, -1);
        leftMover = new Mover(pos, 20);

        Point pos2;
        (pos2 = new Point(origin)).translate(0, 0, 1);
        secondaryMover = new Mover(pos2, 21);

        leftMover.visible = false;
        secondaryMover.visible = false;
        HG.level.add(leftMover);
        HG.level.add(secondaryMover);

        if (primaryMover != null) {
            primaryMover.detach();
        }

        connectPieces();
    }

    // Timed sequence: beams, then the movers appear, then they slide apart and the gates are linked.
    public final void update() {
        if (startTime == -1) {
            HG.level.remove(this);
            return;
        }

        switch (phase) {
            case 0:
                // Each phase threshold is measured from startTime: beams at 100 ticks, the mover
                // swap at 200, the slide at 1000.
                if (HG.tick - startTime < 100) {
                    return;
                }

                Beam beam1 = new Beam(leftMover.position,
                        226, 500, 3);
                HG.level.add(beam1);

                Beam beam2 = new Beam(secondaryMover.position,
                        226, 500, 3);
                HG.level.add(beam2);

                phase = 1;
                break;
            case 1:
                if (HG.tick - startTime - 100 < 100) {
                    return;
                }

                // Phase 1 takes two passes: the first detaches the original mover and launches the
                // barrier, and because phase stays 1, the next update adds the two movers and
                // advances.
                if (primaryMover != null) {
                    primaryMover.detach();
                    primaryMover = null;
                    HG.level.add(barrier);
                    barrier.start(new Point(0, 1, -1), 750);
                } else {
                    HG.level.add(leftMover);
                    HG.level.add(secondaryMover);
                    phase = 2;
                }
                break;
            case 2:
                if (HG.tick - startTime - 100 - 100 < 800) {
                    return;
                }

                leftMover.start(new Point(0, 0, -1), 500);
                secondaryMover.start(new Point(0, 0, 1), 500);
                phase = 3;
                break;
            case 3:
                // Reached on the update after the slide is started; removing the controller here
                // means the gates are linked only once.
                HG.level.remove(this);
                connectPieces();
                break;
            default:
                break;
        }
    }

    private void connectPieces() {
        Spawner spawner1 = new Spawner(leftPiece, secondaryMover);
        Spawner spawner2 = new Spawner(rightPiece, leftMover);
        HG.level.add(spawner1);
        HG.level.add(spawner2);
    }

}
