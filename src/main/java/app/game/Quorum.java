package app.game;

import unnamed.HG;

public final class Quorum implements Condition {

    private boolean initialized = false;
    private int minCount;
    private Token marker = null;

    public Quorum(int count) {
        if (count <= 0) {
            minCount = 1;
            return;
        }
        minCount = count;
    }

    public final boolean isSatisfied(Point pt) {
        if (!initialized) {
            final int size = HG.level.entities.size();
            for (int i = HG.level.indexAt(pt); i < size; ++i) {
                final Entity e = (Entity) HG.level.entities.elementAt(i);
                if (!pt.equals(e.getPosition())) break;
                if (e instanceof Token) {
                    marker = (Token) e;
                    break;
                }
            }
            initialized = true;
        }

        boolean result = HG.level.countAt(pt) >= minCount;
        if (marker != null) {
            if (result) {
                marker.state = 1;
            } else {
                marker.state = 0;
            }
        }
        return result;
    }
}
