package app.game;

import unnamed.HG;

/*
 * A pressure switch (tiles 37-39): weight standing in its cell presses it (state 1, then 2 once it
 * is down), and it comes up when the weight has left (state 3, then 0). States 2 and 3 count as
 * triggered (Condition).
 */
public final class Trigger extends Gadget {
    public Trigger(Point at, int sprite) {
        super(at, sprite);
        priority = 0;
        layer = 0;
    }

    public void update() {
        boolean pressed = HG.level.stackWeight(position) > 0;
        if (state == 0 && pressed || state == 2 && !pressed) {
            state++;
            startTick = HG.now;
        } else if ((state == 1 || state == 3) && HG.now - startTick >= 200) {
            state = (state + 1) % 4;
        }
        frame = state == 0 ? 0 : Util.frameCount(sprite, 2) - 1;
    }
}
