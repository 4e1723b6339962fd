/*
 * Checks that choosing Web site in About passes the link from the shipped HG.jad to
 * platformRequest. It replaces Common's private jad field with properties that Common's own loader
 * reads from src/main/jad/HG.jad, and installs a proxy MicroEmulator that records platformRequest
 * arguments and forwards every other call to the real Common. The finally block puts both back, so
 * later tests see the device as Host built it.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.util.IOUtils;

import unnamed.HG;

public class AboutTest {

    /** About: fire on Web site asks the device for the link of HG.jad, read as --propertiesjad reads it. */
    @Test
    public void webSiteOpensTheJadLink() throws Exception {
        Host.start();
        final Common common = (Common) MIDletBridge.getMicroEmulator();
        Method load = Common.class.getDeclaredMethod("loadJadProperties", String.class);
        load.setAccessible(true);
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        Object before = jad.get(common);
        // Invoked with a null receiver because loadJadProperties is static.
        jad.set(common, load.invoke(null, IOUtils.getCanonicalFileURL(new File("src/main/jad/HG.jad"))));
        final Vector requests = new Vector();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(a[0]);
                            // False tells the MIDlet it need not exit before the request is
                            // served.
                            return Boolean.FALSE;
                        }
                        return m.invoke(common, a);
                    }
                }));
        try {
            HG.loadLevel(0);
            press(-6); // leaving the level saves it: the menu has a continue row
            // With the continue row present, four downs reach the row whose fire opens About, and
            // one more down reaches Web site.
            for (int i = 0; i < 4; i++) {
                press('b');
            }
            press('g');
            press('b');
            press('g');
            // Yields null on an empty list, so the assert reports a mismatch and not an index
            // error.
            assertEquals("https://example.org/", requests.isEmpty() ? null : requests.elementAt(0));
            press(-7);
        } finally {
            MIDletBridge.setMicroEmulator(common);
            jad.set(common, before);
        }
    }

    private static void press(int code) {
        HG.setKey(code, true);
        HG.setKey(code, false);
    }
}
