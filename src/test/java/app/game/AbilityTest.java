/*
 * Drives each actor kind's ability in small test levels through key presses and clock runs, then
 * checks positions, layers, focus and membership of the level's entities, actors and updatables
 * lists. The load, press, run and at calls come from MoveTest, and setUp makes sure the shared
 * headless host exists before each test.
 */
package app.game;

import static app.game.MoveTest.at;
import static app.game.MoveTest.load;
import static app.game.MoveTest.press;
import static app.game.MoveTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** Each actor's ability, through the fire key and the clock. */
public class AbilityTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Scans a raw Vector for any element that is an instance of type, subclasses included, so an
     * empty vector gives false.
     */
    static boolean has(Vector v, Class type) {
        for (int i = 0; i < v.size(); i++) {
            if (type.isInstance(v.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void enemyCarriesASentinelAndSetsItDownAhead() {
        // l110: an Enemy, a Sentinel, two free cells
        Mover enemy = load(110, 0);
        // Looked up by cell before anything moves, so the same object can be followed while it is
        // off the entity list.
        Sentinel sentinel = (Sentinel) HG.level.findMover(new Point(1, 0, 1));
        run(500);
        press('g');
        run(100);
        // The Sentinel leaves entities while carried; the asserts below find the same object back
        // in entities, so it is carried and not destroyed.
        assertFalse(HG.level.entities.contains(sentinel));
        run(200);
        // Carrying lifts the Enemy from layer 1 to 2; after one step and a second fire, the
        // Sentinel lands one cell further, at (1,0,2), and the layer drops back to 1.
        assertEquals(2, enemy.layer);
        press('h');
        run(500);
        press('g');
        run(300);
        at(sentinel, 1, 0, 2);
        assertTrue(HG.level.entities.contains(sentinel));
        assertTrue(sentinel.isIdle());
        assertEquals(1, enemy.layer);
    }

    @Test
    public void enemyProbingNothingPausesFor400Ms() {
        Mover enemy = load(110, 0);
        run(500);
        press('f');
        press('g');
        run(380);
        // Pressed 380 ms after fire, inside the 400 ms pause, so 220 ms later the Enemy is still
        // at (1,0,0); the press after the pause moves it.
        press('h');
        run(220);
        at(enemy, 1, 0, 0);
        press('h');
        run(220);
        at(enemy, 1, 0, 1);
    }

    @Test
    public void monsterBubbleCarriesACreatureThatTakesTheFocus() {
        // l111: a Monster, a free cell, a positive Collectible
        load(111, 0);
        Collectible creature = (Collectible) HG.level.findMover(new Point(1, 0, 2));
        Actor monster = HG.focus;
        press('g');
        // At 480 ms no Bubble is in entities and the creature is not passive; by 1180 ms it is a
        // passive actor holding the focus.
        run(480);
        assertFalse(has(HG.level.entities, Bubble.class));
        assertFalse(creature.isPassive());
        run(700);
        assertTrue(creature.isPassive());
        assertTrue(HG.level.actors.contains(creature));
        assertSame(creature, HG.focus);
        // With the focus moved, this key moves the creature and not the Monster.
        press('f');
        run(300);
        at(creature, 1, 0, 1);
        assertFalse(monster.flashing);
    }

    @Test
    public void turretShootsAlongItsFacingAndRecovers() {
        // l112: a Turret, two free cells, a positive Collectible
        load(112, 0);
        Collectible creature = (Collectible) HG.level.findMover(new Point(1, 0, 3));
        press('g');
        run(180);
        assertFalse(has(HG.level.updatables, Projectile.class));
        run(40);
        // The shot appears between 180 and 220 ms after fire.
        assertTrue(has(HG.level.updatables, Projectile.class));
        press('g');
        run(250);
        assertTrue(creature.isDone());
        assertFalse(HG.level.entities.contains(creature));
        assertFalse(has(HG.level.updatables, Projectile.class));
        run(100);
        press('g');
        run(220);
        // A fire 100 ms after the first shot ended yields a new Projectile within 220 ms.
        assertTrue(has(HG.level.updatables, Projectile.class));
    }

    @Test
    public void chaserJumpsToTheLockedCell() {
        // l113: a Chaser in the corner of a 3 x 3 floor
        Mover chaser = load(113, 0);
        press('g');
        run(300);
        press('u');
        // The first u, 300 ms after fire, shows no cursor; the second, 300 ms later, does.
        assertFalse(HG.camera.isCursorVisible());
        run(300);
        press('u');
        assertTrue(HG.camera.isCursorVisible());
        press('h');
        press('h');
        press('b');
        press('b');
        // Two presses each of h and b steer the cursor to (1,2,2); fire locks it and hides the
        // cursor, and the Chaser lands there by 700 ms.
        press('g');
        assertFalse(HG.camera.isCursorVisible());
        run(300);
        at(chaser, 1, 0, 0);
        run(400);
        at(chaser, 1, 2, 2);
        assertSame(chaser, HG.focus);
    }

    @Test
    public void activeChaserNeitherSinksNorTurnsBackOverSinkingGround() {
        // l114: a Chaser, then a cell over sinking ground
        Chaser chaser = (Chaser) load(114, 0);
        press('g');
        run(600);
        press('h');
        run(400);
        press('g');
        run(600);
        // Still at (1,0,1), over sinking ground, after 600 ms.
        at(chaser, 1, 0, 1);
        assertTrue(HG.level.actors.contains(chaser));
        assertTrue(chaser.isActive());
    }
}
