/*
 * Checks sound effects and level music against the SOUND option slot, reading the last sound and
 * music type that Util recorded. Setup turns sound on, loads level 0 and runs 500 ms. Teardown
 * sets the slot back to 1, so a test that turns sound off does not carry that into the next test.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

public class SoundTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
        HG.setSlot(HG.SOUND, 1);
        HG.loadLevel(0);
        HG.frame(500);
    }

    @After
    public void tearDown() {
        HG.setSlot(HG.SOUND, 1);
    }

    /** The walker's probe sound plays at the camera; one ten cells away does not. */
    @Test
    public void soundsPlayNearTheCameraOnly() {
        // -1 marks that nothing has played, so any later value came from this test.
        Util.lastSound = -1;
        HG.setKey('g', true);
        HG.setKey('g', false);
        assertEquals(20, Util.lastSound);
        Point p = HG.focus.position;
        // Ten rows away from the focus, so lastSound staying 20 shows that sound 21 was not
        // played.
        Sound.play(new Point(p.layer, p.row + 10, p.col), 21);
        assertEquals(20, Util.lastSound);
    }

    @Test
    public void soundOptionOffSilencesSoundsAndMusic() {
        HG.setSlot(HG.SOUND, 0);
        Util.lastSound = -1;
        Sound.play(HG.focus.position, 21);
        HG.loadLevel(0);
        HG.frame(1600);
        assertEquals(-1, Util.lastSound);
        assertEquals(-1, Util.musicType);
    }

    /** Level 0's music (type 2) starts 500 to 1500 ms after the level and stops at the menu. */
    @Test
    public void levelMusicStartsAfterItsTimeAndStopsAtTheMenu() {
        HG.frame(1100);
        assertEquals(2, Util.musicType);
        HG.setKey(-7, true);
        assertEquals(-1, Util.musicType);
        HG.loadLevel(0);
        // 499 ms is just under the 500 ms earliest start; 499 + 1002 = 1501 passes the 1500 ms
        // latest.
        HG.frame(499);
        assertEquals(-1, Util.musicType);
        HG.frame(1002);
        assertEquals(2, Util.musicType);
        HG.setKey(-7, true);
    }
}
