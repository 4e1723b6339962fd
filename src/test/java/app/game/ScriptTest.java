/*
 * Tests the scripts of level 131 by driving HG with key presses and clock frames. The visible
 * effect of a script is counted as Beam entities standing on the PIT cell. Each test starts the
 * host, loads level 131 and runs 20 ms so the level is live before the first key. One test builds
 * a Script by hand and moves HG.time itself, and one checks that both factories reject an unknown
 * type code.
 */
package app.game;

import static app.game.MoveTest.press;
import static app.game.MoveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** Level scripts (l131 and s131). */
public class ScriptTest {
    private static final Point PIT = new Point(1, 0, 4);

    @Before
    public void setUp() throws Exception {
        Host.start();
        HG.loadLevel(131);
        run(20);
    }

    /**
     * Waits HG.stepMs plus 20 ms so each step has finished before the next key is pressed.
     */
    private static void walk(int key) {
        press(key);
        run(HG.stepMs + 20);
    }

    private static int beams() {
        int n = 0;
        for (int i = 0; i < HG.level.entities.size(); i++) {
            Entity e = (Entity) HG.level.entities.elementAt(i);
            // Only Beams whose position equals PIT count; other entities, and Beams on other
            // cells, are ignored.
            n += e instanceof Beam && PIT.equals(e.getPosition()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void actionsRunOnceTheTriggerIsDownAndWaitOutTheirDelay() {
        walk('h');
        walk('h'); // onto the trigger: it is down after 200 ms
        assertEquals(0, beams());
        run(200);
        assertEquals(1, beams()); // the shrine ran
        run(250);
        assertEquals(131, HG.levelId); // the goal report waits behind the 300 ms delay
        run(100);
        assertEquals(132, HG.levelId); // reported: the level is won and the next one loads
    }

    @Test
    public void aRepeatableScriptRunsAgainAfterItsConditionFailed() {
        Token token = (Token) HG.level.entities.elementAt(HG.level.findEntityIndex(new Point(1, 1, 3)));
        walk('b');
        walk('h');
        walk('h');
        walk('h'); // onto the pad
        run(20);
        assertEquals(1, token.level);
        assertEquals(1, beams());
        walk('h');
        // 600 ms after stepping off the pad gives the token time to fall back to 0 and the beam
        // time to go.
        run(600);
        assertEquals(0, token.level);
        assertEquals(0, beams());
        walk('f');
        run(20);
        assertEquals(1, beams());
    }

    @Test
    public void aRepeatableScriptGoesOnAfterItsDelay() {
        Script script = new Script("later", PIT, true);
        script.addAction(0, PIT, "100");
        script.addAction(2, PIT, "lava");
        script.evaluate();
        run(20);
        assertEquals(0, beams());
        // HG.time is moved on by 200 directly and evaluate is called a second time; the beam
        // appears only after this second evaluation.
        HG.time += 200;
        script.evaluate();
        run(20);
        assertEquals(1, beams()); // the action after the delay ran
    }

    @Test
    public void factoriesRejectAnUnknownType() {
        try {
            ConditionFactory.create(2, "");
            fail();
        } catch (IllegalArgumentException e) {
            // as documented
        }
        try {
            ActionFactory.createAction(4, PIT, "");
            fail();
        } catch (IllegalArgumentException e) {
            // the same for actions
        }
    }
}
