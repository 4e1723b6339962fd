/*
 * Checks level loading, completion, chaining from one level to the next, tile shading, and two
 * Level lookups, using shipped and test levels. As the asserts read them, bit 0x80 of a tile marks
 * a cell an actor stands in, and bits 0x700 hold a shade derived from the tile below.
 */
package app.game;

import static app.game.MoveTest.press;
import static app.game.MoveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** Levels load, and a level is won with every actor on an exit. */
public class LevelTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void loadFillsActorsAndMarksTheirCells() {
        HG.loadLevel(3); // shipped: the Chaser (tile 2) and an Enemy (tile 1)
        Level level = HG.level;
        assertEquals(2, level.actors.size());
        Actor chaser = (Actor) level.actors.elementAt(0);
        Actor walker = (Actor) level.actors.elementAt(1);
        assertSame(Chaser.class, chaser.getClass());
        // The Chaser comes first in actors and is also the one HG.chaser holds.
        assertSame(HG.chaser, chaser);
        assertSame(Enemy.class, walker.getClass());
        assertEquals(0x80, level.getTile(chaser.position) & 0x80);
        assertEquals(0x80, level.getTile(walker.position) & 0x80);
        // The flag is set only on occupied cells: (2,2,0) holds no actor, so the bit is clear.
        assertEquals(0, level.getTile(new Point(2, 2, 0)) & 0x80);
    }

    @Test
    public void completeOnlyWithEveryActorIdleOnAnExit() {
        // l132: an Enemy and a Turret, each three cells from its exit
        HG.loadLevel(132);
        for (int i = 0; i < 3; i++) {
            press('h');
            // A little more than one step's time, so each move ends before the next press.
            run(HG.stepMs + 20);
        }
        assertFalse(HG.level.isComplete());
        press('j');
        for (int i = 0; i < 3; i++) {
            press('h');
            // Half a step in, the actor is still moving, so the level is not yet complete even
            // though the exit is one move away.
            run(HG.stepMs / 2);
            assertFalse(HG.level.isComplete());
            // Finishes the step so the actor stands idle on the cell it reached.
            HG.frame(HG.stepMs);
        }
        assertTrue(HG.level.isComplete());
    }

    @Test
    public void shipsLevelsThatLeadFromOneToTheNext() {
        HG.loadLevel(0);
        for (int i = 0; i < 4; i++) {
            press('h');
            run(HG.stepMs + 20);
        }
        // Four moves right win level 0, and the game goes on to level 1.
        assertEquals(1, HG.levelId);
    }

    @Test
    public void shadingFollowsTheTileBelow() {
        // l133: a row of ground, ramp, sinking ground and nothing, with an empty layer above
        HG.loadLevel(133);
        Level level = HG.level;
        assertEquals(0x100, level.getTile(0, 0, 0) & 0x700); // a solid tile
        assertEquals(0x000, level.getTile(1, 0, 0) & 0x700); // over ground: stands
        assertEquals(0x500, level.getTile(1, 0, 1) & 0x700); // over ramp 13: lifted
        assertEquals(0x700, level.getTile(1, 0, 2) & 0x700); // over tile 20: sinks
        assertEquals(0x600, level.getTile(1, 0, 3) & 0x700); // over nothing: falls
        assertEquals(0x600, level.getTile(0, 0, 3) & 0x700);
        // Clears the ramp under (1,0,1); recomputing only that cell turns its shade from lifted
        // 0x500 to falling 0x600.
        level.tiles[0][0][1] = 0;
        level.updateShading(new Point(1, 0, 1));
        assertEquals(0x600, level.getTile(1, 0, 1) & 0x700);
    }

    @Test
    public void findEntityIndexGivesTheFirstEntityOfACell() {
        HG.loadLevel(132);
        press('h');
        run(HG.stepMs + 20);
        press('h');
        run(HG.stepMs + 20);
        press('h');
        run(HG.stepMs + 20); // the Enemy now shares its exit's cell
        Level level = HG.level;
        Point exit = new Point(1, 0, 3);
        int i = level.findEntityIndex(exit);
        // The entities at i and i+1 share the exit cell but are different objects, and the one
        // before i, if any, is elsewhere, so i is the first entity of that cell.
        assertEquals(exit, ((Entity) level.entities.elementAt(i)).getPosition());
        assertEquals(exit, ((Entity) level.entities.elementAt(i + 1)).getPosition());
        assertNotSame(level.entities.elementAt(i), level.entities.elementAt(i + 1));
        assertFalse(i > 0 && exit.equals(((Entity) level.entities.elementAt(i - 1)).getPosition()));
    }

    @Test
    public void stackWeightWithASingleEntityOnTheLevel() {
        HG.loadLevel(0);
        Level level = HG.level;
        Actor actor = (Actor) level.actors.elementAt(0);
        level.entities.removeAllElements();
        level.entities.addElement(actor);
        // With the actor as the only entity, the stack weight equals its own layer.
        assertEquals(actor.layer, level.stackWeight(actor.position));
    }
}
