package app.game;

import static app.game.MoveTest.at;
import static app.game.MoveTest.press;
import static app.game.MoveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** A game left in the middle of a level is continued from the main menu. */
public class SaveTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static void step(int key) {
        press(key);
        run(600);
    }

    @Test
    public void continueRestoresPositionsAndStates() {
        // l130: an Enemy with a Sentinel in front of it and a gate after that; below, a Sentinel to
        // push and a Sentinel to carry
        Enemy lifter = (Enemy) MoveTest.load(130, 0);
        run(400);
        step('g');
        step('h');
        step('h');
        step('g');
        run(600);
        Gate gate = (Gate) HG.level.entities.elementAt(HG.level.findEntityIndex(new Point(1, 0, 3)));
        assertEquals(1, gate.state);
        step('b');
        step('f');
        step('h');
        step('g');
        assertEquals(2, lifter.layer);
        int moves = HG.moveCount;
        step(-6);
        assertNull(HG.level);

        press('b'); // the second row of the menu is continue
        step('g');
        assertNotNull(HG.level);
        assertEquals(130, HG.levelId);
        assertEquals(moves, HG.moveCount);
        Enemy back = (Enemy) HG.level.actors.elementAt(0);
        at(back, 1, 1, 2);
        at(HG.level.findMover(new Point(1, 1, 0)), 1, 1, 0);
        assertNull(HG.level.findMover(new Point(1, 1, 3)));
        gate = (Gate) HG.level.entities.elementAt(HG.level.findEntityIndex(new Point(1, 0, 3)));
        assertEquals(1, gate.state);
        assertEquals(2, back.layer);
        step('g');
        assertSame(Sentinel.class, HG.level.findMover(new Point(1, 1, 3)).getClass());
    }

    @Test
    public void aLostLevelLeavesNothingToContinue() {
        // l104: an Enemy that walks next to a creature and is caught
        MoveTest.load(104, 0);
        step('h');
        step(-6);
        press('b'); // with nothing saved the second row is options
        step('g');
        assertNull(HG.level);
    }
}
