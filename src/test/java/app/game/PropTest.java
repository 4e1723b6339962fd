package app.game;

import static app.game.MoveTest.at;
import static app.game.MoveTest.load;
import static app.game.MoveTest.press;
import static app.game.MoveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** The props the characters meet. */
public class PropTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void blinkerDestroysABlockOnItsCellButNotAnActiveChaser() {
        // l120: a Blinker, a Chaser, a Sentinel, a Blinker
        Actor chaser = load(120, 0);
        Sentinel block = (Sentinel) HG.level.findMover(new Point(1, 0, 2));
        run(1100);
        press('h');
        run(300);
        press('g');
        run(600);
        press('f');
        run(300);
        press('f');
        run(2000);
        assertFalse(HG.level.entities.contains(block));
        at(chaser, 1, 0, 0);
        assertTrue(HG.level.actors.contains(chaser));
        assertFalse(chaser.flashing);
    }

    @Test
    public void gateLetsAPositiveCreatureInAndStopsANegativeOne() {
        // l121: gate (direction 0), positive Collectible, Monster, negative Collectible, gate
        load(121, 0);
        press('g');
        run(1000);
        Actor negative = HG.focus;
        press('h');
        run(300);
        at(negative, 1, 0, 3);
        press('j');
        run(300);
        press('f');
        press('g');
        run(1000);
        Actor positive = HG.focus;
        press('f');
        run(300);
        at(positive, 1, 0, 0);
    }

    @Test
    public void plateCrumblesOnceItsWeightHasComeAndGone() {
        // l122: an Enemy, a cell over a crumbling plate on the bottom layer, a free cell
        Mover walker = load(122, 0);
        press('h');
        run(300);
        press('h');
        assertEquals(22, HG.level.getTile(0, 0, 1) & 127);
        run(300);
        assertEquals(0, HG.level.getTile(0, 0, 1) & 127);
        press('f');
        run(300);
        at(walker, 1, 0, 2);
    }

    @Test
    public void armedSentinelThatSinksComesBackAtItsOrigin() {
        // l123: an Enemy, an armed Sentinel, a cell over water
        load(123, 0);
        Sentinel sentinel = (Sentinel) HG.level.findMover(new Point(1, 0, 1));
        press('h');
        run(220);
        press('f');
        run(300);
        assertFalse(sentinel.isIdle());
        run(1200);
        at(sentinel, 1, 0, 1);
        assertTrue(sentinel.isIdle());
        assertTrue(HG.level.entities.contains(sentinel));
    }
}
