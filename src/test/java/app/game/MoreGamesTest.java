/*
 * Tests the more-games list: loading its configuration, parsing config lines, and opening links
 * from the menu. setUp installs a proxy MicroEmulator that answers getAppProperty from manifest,
 * records platformRequest URLs in requests, and forwards other calls to the saved emulator.
 * tearDown puts that emulator back.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import unnamed.HG;

public class MoreGamesTest {
    /**
     * JUnit makes a new instance for each test, so manifest and requests start empty in each one.
     */
    private final Hashtable manifest = new Hashtable();
    private final Vector requests = new Vector();
    private MicroEmulator emulator;

    /** Hands MIDletBridge an emulator that answers properties from manifest and records requests. */
    @Before
    public void setUp() throws Exception {
        Host.start();
        emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("getAppProperty")) {
                            return manifest.get(a[0]);
                        }
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(a[0]);
                            // False tells the MIDlet it need not exit first.
                            return Boolean.FALSE;
                        }
                        return m.invoke(emulator, a);
                    }
                }));
    }

    @After
    public void tearDown() {
        MIDletBridge.setMicroEmulator(emulator);
    }

    @Test
    public void loadConfigReadsTheShippedEntriesAndManifestOverrides() {
        // Overrides only the second game's name; its link still comes from the shipped entries.
        manifest.put("moregames.game.2.name", "Other");
        MoreGamesMenu m = new MoreGamesMenu();
        // A fresh table that loadConfig fills.
        m.properties = new Hashtable();
        assertTrue(m.loadConfig());
        assertEquals("Tile Stacker", m.lookup("moregames.game.1.name"));
        assertEquals("https://example.org/games/tile-stacker", m.lookup("moregames.game.1.link"));
        assertEquals("Other", m.lookup("moregames.game.2.name"));
        assertEquals("https://example.org/games/lantern-walk", m.lookup("moregames.game.2.link"));
        // The third game's link is an empty string, not missing; a fourth game has no entries, so
        // its name is null.
        assertEquals("", m.lookup("moregames.game.3.link"));
        assertNull(m.lookup("moregames.game.4.name"));
    }

    /** A blank line, or one without '=', is skipped: the entries after it are still read. */
    @Test
    public void configLinesWithoutASeparatorAreSkipped() throws Exception {
        MoreGamesMenu m = new MoreGamesMenu();
        m.properties = new Hashtable();
        Method parse = MoreGamesMenu.class.getDeclaredMethod("parseConfig", String.class);
        parse.setAccessible(true);
        // Uses CRLF line ends. The blank line and "note" have no '=', so they are skipped, and b
        // is still read.
        parse.invoke(m, "a=1\r\n\r\nnote\r\nb=2\r\n");
        assertEquals("1", m.lookup("a"));
        assertEquals("2", m.lookup("b"));
    }

    /** From the menu: fire opens the chosen game's link; left and right wrap; an empty link asks nothing. */
    @Test
    public void fireOpensTheChosenLink() {
        HG.loadLevel(0);
        press(-6); // leaving the level saves it: the menu has a continue row
        // With the continue row present, five downs reach the row whose fire opens the list.
        for (int i = 0; i < 5; i++) {
            press('b');
        }
        press('g');
        HG.frame(40);
        HG.render(Image.createImage(176, 208).getGraphics());
        // With the shipped entries, this trace records three links. Fire on game 1 records
        // tile-stacker. Left wraps to game 3, whose fire asks nothing because its link is empty.
        // Left again reaches game 2, whose fire records lantern-walk. Two rights wrap past game 3
        // to game 1, which records tile-stacker again.
        press('g');
        press('f');
        press('g');
        press('f');
        press('g');
        press('h');
        press('h');
        press('g');
        Vector expected = new Vector();
        expected.addElement("https://example.org/games/tile-stacker");
        expected.addElement("https://example.org/games/lantern-walk");
        expected.addElement("https://example.org/games/tile-stacker");
        assertEquals(expected, requests);
        press(-7);
    }

    private static void press(int code) {
        HG.setKey(code, true);
        HG.setKey(code, false);
    }
}
