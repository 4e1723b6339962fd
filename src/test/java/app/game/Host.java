/*
 * Builds MicroEmulator's headless device once per JVM, taking the Common from a private field of a
 * new Headless, then creates HG, loads its slots and sizes it to 176 x 208.
 */
package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import unnamed.HG;

/** Starts MicroEmulator's headless device once, without its MIDlet, so tests can drive HG. */
final class Host {
    private static boolean ready;

    static synchronized void start() throws Exception {
        // Every call after the first returns here, so all tests share one device and one HG.
        if (ready) {
            return;
        }
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        Common common = (Common) emulator.get(new Headless());
        List params = new ArrayList();
        // Record stores are kept in memory, so saved slots do not reach disk.
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        new HG();
        HG.loadSlots();
        HG.resize(176, 208);
        ready = true;
    }
}
