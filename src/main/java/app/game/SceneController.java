package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.HG;

public final class SceneController implements Updatable, Persistable {

    private final Position origin;
    private Mover primaryMover;
    private Mover secondaryMover;
    private Mover leftMover;
    private Mover barrier;
    private Gate rightPiece;
    private Gate leftPiece;
    private int startTime = -1;
    private int phase = 0;

    public SceneController(Position origin) {
        this.origin = origin;

        for (int i = HG.world.entities.size() - 1; i >= 0; i--) {
            Entity entity;

            if ((entity = (Entity) HG.world.entities.elementAt(i))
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

    public final void start() {
        startTime = HG.tick;
        HG.world.add(this);

        leftMover = new Mover(origin, 20);

        Position pos;
        (pos = new Position(origin)).translate(1, 0, 0);
        secondaryMover = new Mover(pos, 21);

        leftMover.visible = false;
        secondaryMover.visible = false;
        barrier = new Sentinel(pos.x - 1, pos.y, pos.z, 23);
        barrier.visible = false;
    }

    public final void stop() {
    }

    public final void save(DataOutputStream stream) {
    }

    public final void load(DataInputStream stream) {
        Position pos;
        (pos = new Position(origin)).translate(0, 0, -1);
        leftMover = new Mover(pos, 20);

        Position pos2;
        (pos2 = new Position(origin)).translate(0, 0, 1);
        secondaryMover = new Mover(pos2, 21);

        leftMover.visible = false;
        secondaryMover.visible = false;
        HG.world.add((Object) leftMover);
        HG.world.add((Object) secondaryMover);

        if (primaryMover != null) {
            primaryMover.detach();
        }

        connectPieces();
    }

    // Timed sequence: beams, then the movers appear, then they slide apart and the gates are linked.
    public final void update() {
        if (startTime == -1) {
            HG.world.remove(this);
            return;
        }

        switch (phase) {
            case 0:
                if (HG.tick - startTime < 100) {
                    return;
                }

                Beam beam1 = new Beam(leftMover.position,
                        226, 500, 3);
                HG.world.add(beam1);

                Beam beam2 = new Beam(secondaryMover.position,
                        226, 500, 3);
                HG.world.add(beam2);

                phase = 1;
                break;
            case 1:
                if (HG.tick - startTime - 100 < 100) {
                    return;
                }

                if (primaryMover != null) {
                    primaryMover.detach();
                    primaryMover = null;
                    HG.world.add((Object) barrier);
                    barrier.start(new Position(0, 1, -1), 750);
                } else {
                    HG.world.add((Object) leftMover);
                    HG.world.add((Object) secondaryMover);
                    phase = 2;
                }
                break;
            case 2:
                if (HG.tick - startTime - 100 - 100 < 800) {
                    return;
                }

                leftMover.start(new Position(0, 0, -1), 500);
                secondaryMover.start(new Position(0, 0, 1), 500);
                phase = 3;
                break;
            case 3:
                HG.world.remove(this);
                connectPieces();
                break;
            default:
                break;
        }
    }

    private void connectPieces() {
        Spawner spawner1 = new Spawner(leftPiece, secondaryMover);
        Spawner spawner2 = new Spawner(rightPiece, leftMover);
        HG.world.add(spawner1);
        HG.world.add(spawner2);
    }

}
