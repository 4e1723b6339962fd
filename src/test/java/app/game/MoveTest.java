package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

/** Moving the characters, through HG's keys and clock. */
public class MoveTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Loads test level n (see src/test/resources) and returns its actor number `actor`. */
    static Actor load(int n, int actor) {
        HG.loadLevel(n);
        run(20);
        return (Actor) HG.level.actors.elementAt(actor);
    }

    static void run(int ms) {
        for (int t = 0; t < ms; t += 10) {
            HG.frame(10);
        }
    }

    static void press(int key) {
        HG.setKey(key, true);
        HG.setKey(key, false);
    }

    static void at(Prop p, int layer, int row, int col) {
        assertEquals(layer + " " + row + " " + col, p.position.layer + " " + p.position.row + " " + p.position.col);
    }

    @Test
    public void walkMovesOneCellAfterAStepAndCountsTheMove() {
        // l100: an Enemy and a Turret on a 3 x 3 floor
        Mover walker = load(100, 0);
        press('h');
        run(HG.stepMs - 20);
        at(walker, 1, 1, 0);
        run(40);
        at(walker, 1, 1, 1);
        assertFalse(walker.isMoving());
        assertEquals(1, HG.moveCount);
    }

    @Test
    public void pushMovesBlockAndActorUnlessTheBlockIsStopped() {
        // l102: an Enemy, a Sentinel, a free cell, a wall
        Mover walker = load(102, 0);
        Prop block = HG.level.findMover(new Point(1, 0, 1));
        press('h');
        run(300);
        at(walker, 1, 0, 1);
        at(block, 1, 0, 2);
        press('h');
        run(300);
        at(walker, 1, 0, 1);
        at(block, 1, 0, 2);
        assertEquals(1, HG.moveCount);
    }

    @Test
    public void actorLeftOverNothingFallsUntilItLands() {
        // l101: a Turret standing on an Enemy, two free cells
        Mover top = load(101, 1);
        press('h');
        run(700);
        at(top, 1, 0, 0);
        assertFalse(top.isMoving());
        assertEquals(0, HG.level.getTile(2, 0, 0) & 0x80);
    }

    @Test
    public void twoMoversHeadingForOneCellOnlyOneGetsThere() {
        // l101: the Enemy walks back as the Turret starts to fall into its cell
        Mover walker = load(101, 0);
        Mover top = (Mover) HG.level.actors.elementAt(1);
        press('h');
        for (int i = 0; i < 50 && top.state != 4; i++) {
            HG.frame(10);
        }
        press('f');
        run(500);
        at(top, 1, 0, 0);
        at(walker, 1, 0, 1);
    }

    @Test
    public void moverOverWaterOrSinkingGroundDetaches() {
        // l103: sinking ground, an Enemy, a Sentinel, water
        Actor walker = load(103, 0);
        Sentinel block = (Sentinel) HG.level.findMover(new Point(1, 0, 2));
        press('h');
        run(800);
        assertFalse(HG.level.entities.contains(block));
        press('f');
        run(300);
        press('f');
        run(300);
        assertFalse(HG.level.actors.contains(walker));
        assertTrue(walker.flashing);
    }

    @Test
    public void actorTouchedByACreatureIsCaughtAndTheLevelRestarts() {
        // l104: an Enemy, a free cell, a positive Collectible
        Actor walker = load(104, 0);
        Level level = HG.level;
        press('h');
        run(300);
        assertTrue(walker.flashing);
        run(HG.flashUntil - HG.now);
        assertSame(level, HG.level);
        run(20);
        assertNotSame(level, HG.level);
        at(HG.focus, 1, 0, 0);
    }

    @Test
    public void nextActorKeySwitchesTheFocusInTurn() {
        // l100: the Enemy has the focus first
        Mover first = load(100, 0);
        press('j');
        Actor second = HG.focus;
        assertNotSame(first, second);
        run(300);
        press('f');
        run(300);
        at(second, 1, 2, 1);
        at(first, 1, 1, 0);
        press('j');
        assertSame(first, HG.focus);
    }

    /** A mover stepping down a row, painted from that row, is cut at the row's line y - 40. */
    @Test
    public void moverBetweenRowsIsClippedAtTheRowLine() {
        Mover mover = new Mover(1, 1, 1, 130);
        mover.state = 1;
        mover.proxy.position.setPosition(1, 2, 1);
        mover.shiftY = -20; // half way: the body's bottom is 20 pixels under the line
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        mover.paint(g, 88, 150, new Point(1, 2, 1));
        int[] rgb = new int[176 * 20];
        image.getRGB(rgb, 0, 176, 0, 110, 176, 20);
        for (int i = 0; i < rgb.length; i++) {
            assertEquals(0, rgb[i] & 0xFFFFFF);
        }
    }
}
