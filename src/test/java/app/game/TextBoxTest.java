package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.HG;

public class TextBoxTest {
    private Graphics g;

    @Before
    public void setUp() throws Exception {
        Host.start();
        g = Image.createImage(176, 208).getGraphics();
    }

    /** A Dialog's text types one character each 20 ms, reports wrapped after the last, then ends. */
    @Test
    public void dialogTextTypesOutThenTheDialogEnds() {
        HG.loadLevel(0);
        HG.events = new Dialog(null, HG.focus.position, new int[] {0, 0, 0});
        HG.frame(1);
        HG.render(g);
        TextLayout text = HG.activeText;
        assertEquals(Util.textFor(Dialog.TEXT).length() - text.lines.length + 1, text.lineOffsets[text.lines.length]);
        HG.frame(text.lineOffsets[text.lines.length] * 20);
        HG.render(g);
        assertFalse(text.wrapped);
        HG.frame(1);
        HG.render(g);
        assertTrue(text.wrapped);
        HG.frame(1);
        HG.frame(1);
        assertNull(HG.events);
    }

    /** scrollBy past the end moves the target past it; paint clamps the scroll back to the last row. */
    @Test
    public void scrollPastTheEndIsClampedByPaint() {
        ScrollBox box = new ScrollBox(100, 30);
        box.addText("one two three four five six seven eight nine ten", new int[] {20, 0, 0, 1, 0xFFFFFF, 0, 0});
        int end = box.contentHeight - box.height;
        assertTrue(end > 0);
        box.scrollBy(end + 50);
        for (int i = 0; i < 8; i++) {
            box.paint(g, 0, 0, 0);
        }
        assertEquals(end, box.scrollY);
        box.scrollBy(-5);
        box.paint(g, 0, 0, 0);
        assertTrue(box.scrollY < end);
    }

    /** A box in a clip that starts right of the screen's left edge draws inside that clip. */
    @Test
    public void boxDrawsInAClipAwayFromTheLeftEdge() {
        Image image = Image.createImage(176, 208);
        g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        ScrollBox box = new ScrollBox(56, 30);
        box.addText("MMMM", new int[] {20, 0, 0, 1, 0xFFFFFF, 0, 0});
        g.setClip(120, 0, 56, 208);
        box.paint(g, 120, 0, 0);
        int[] rgb = new int[56 * 30];
        image.getRGB(rgb, 0, 56, 120, 0, 56, 30);
        int lit = 0;
        for (int i = 0; i < rgb.length; i++) {
            lit |= rgb[i] & 0xFFFFFF;
        }
        assertTrue(lit != 0);
    }
}
