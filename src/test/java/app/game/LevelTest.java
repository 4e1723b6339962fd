package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

public class LevelTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void loadFillsActorsAndMarksTheirCells() {
        HG.loadLevel(0);
        Level level = HG.level;
        assertEquals(1, level.actors.size());
        Actor walker = (Actor) level.actors.elementAt(0);
        assertTrue(walker instanceof Enemy);
        assertEquals(0x80, level.getTile(walker.position) & 0x80);
        assertSame(walker, HG.focus);
    }
}
