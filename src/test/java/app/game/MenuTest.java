package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

public class MenuTest {
    private Image image;
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        Host.start();
        image = Image.createImage(176, 208);
        g = image.getGraphics();
        HG.loadLevel(0);
        press(-6); // leaving the level saves it: the menu's second row is continue
    }

    private static void press(int code) {
        HG.setKey(code, true);
        HG.setKey(code, false);
    }

    /** Whether menu row i is painted over the highlight bar. */
    private boolean highlighted(int i) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 5, 5 + i * Screen.lineHeight, 1, 1);
        return (rgb[0] & 0xFFFFFF) == Screen.BAR;
    }

    /** Down and up move the highlight, fire opens Options, a soft key returns, fire on New game plays. */
    @Test
    public void keysMoveTheHighlightAndFireOpensTheChosenScreen() {
        assertNull(HG.level);
        press('b');
        press('b');
        press('b');
        press('t');
        HG.render(g);
        assertFalse(highlighted(0));
        assertTrue(highlighted(2));
        press('g');
        HG.render(g);
        assertFalse(highlighted(2));
        assertNull(HG.level);
        press(-7);
        press('g');
        assertNotNull(HG.level);
        assertEquals(0, HG.levelId);
    }

    /** Options: a sound switch clears its group's other slot and is kept; a checkbox toggles. */
    @Test
    public void switchesSetTheirSlots() {
        press('b');
        press('b');
        press('g');
        press('g');
        assertEquals(1, HG.slotValue(HG.SOUND));
        assertEquals(0, HG.slotValue(HG.SILENT));
        press('b');
        press('g');
        HG.render(g);
        assertEquals(0, HG.slotValue(HG.SOUND));
        assertEquals(1, HG.slotValue(HG.SILENT));
        HG.loadSlots();
        assertEquals(1, HG.slotValue(HG.SILENT));
        press('t');
        press('g');
        assertEquals(1, HG.slotValue(HG.SOUND));
        assertEquals(0, HG.slotValue(HG.SILENT));
        press('b');
        press('b');
        int vibration = HG.slotValue(HG.VIBRATION);
        press('g');
        assertEquals(1 - vibration, HG.slotValue(HG.VIBRATION));
        press('g');
        assertEquals(vibration, HG.slotValue(HG.VIBRATION));
    }
}
