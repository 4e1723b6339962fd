/*
 * Runs the whole game as a MIDlet. startApp builds the canvas and starts a thread whose loop calls
 * frame and then repaints, about every 40 ms. frame, render, setKey and resize are static
 * synchronized, so they share the class lock and a key event or a paint never lands in the middle
 * of a frame. Exactly one of moreGames, screen and level drives keys and painting, checked in that
 * order. The game is saved on pause, on destroy and whenever the main menu opens, and
 * Registry.entries is the list that lets a save be matched back to a freshly loaded level.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.game.Actor;
import app.game.Camera;
import app.game.Caption;
import app.game.Chaser;
import app.game.Dialog;
import app.game.Entity;
import app.game.GameCanvas;
import app.game.History;
import app.game.Icon;
import app.game.Level;
import app.game.Marker;
import app.game.MoreGamesMenu;
import app.game.Mover;
import app.game.Plate;
import app.game.Point;
import app.game.Prop;
import app.game.Registry;
import app.game.Screen;
import app.game.Script;
import app.game.Sound;
import app.game.Switch;
import app.game.TextLabel;
import app.game.TextLayout;
import app.game.TileActor;
import app.game.TileTypes;
import app.game.Util;
import app.game.Widget;

/*
 * The MIDlet: it shows GameCanvas, runs the game loop (clock, keys, level update, repaint), keeps
 * the option slots in a RecordStore, builds the menus, loads the levels (/l<n>, with their scripts
 * /s<n>) and moves on from a won level to the next, or restarts a lost one.
 */
public final class HG extends MIDlet implements Runnable {
    /**
     * Set by the constructor; Util reads it for app properties, vibration and platform links.
     */
    public static HG midlet;
    public static Level level;
    public static Camera camera;
    public static Chaser chaser;
    public static Actor focus;
    /**
     * Null, a History or a Dialog. Each links to the one after it through next, and followCamera
     * moves along that chain.
     */
    public static Object events;
    public static TextLayout activeText;
    /** The game clock in ms; tick, time, clock and currentTime are the same clock under other names. */
    public static int now, tick, time, clock, currentTime;
    /** One step of a move. */
    public static int stepMs = 200;
    /**
     * world is levelId / LEVELS_PER_WORLD % 3. When introOffset is negative it shifts the message
     * left, and frame brings it back toward 0 by dt / 2 each frame.
     */
    public static int world, levelId, flashUntil, introOffset, moveCount, itemCount, goalType;
    public static boolean goalReached;

    /** Text ids of the text resource /t. */
    public static final int NEW_GAME = 1, CONTINUE = 2, OPTIONS = 3, HELP = 4, ABOUT = 5, MORE_GAMES = 6, EXIT = 7,
            LEVEL = 41, ALL_DONE = 42, CAUGHT = 43, NO_GAMES = 44, BACK = 12, OPEN = 13;
    /** Option slots: 1 sound on, 3 sound off (a group with 1), 2 vibration, 9 shading. */
    public static final int SOUND = 1, VIBRATION = 2, SILENT = 3, SHADING = 9;
    /**
     * With two levels a world, level 5 falls in world 5 / 2 % 3 = 2 and level 6 in world 3 % 3 =
     * 0, so the worlds repeat.
     */
    public static final int LEVELS_PER_WORLD = 2;
    /**
     * Names of the two RecordStores: the option slots and the saved game.
     */
    private static final String SETTINGS = "hg-settings", GAME = "hg-game";

    /**
     * Indexed by the slot constants; the whole array is written as the one settings record.
     */
    private static final byte[] slots = new byte[16];
    private static GameCanvas canvas;
    /**
     * running ends the loop in run. While paused, frames are skipped but painting goes on. cursor
     * is the chaser's targeting mode.
     */
    private static boolean running, paused, cursor;
    /**
     * The direction of the key held down, 0 for none; frame repeats the walk each frame while it
     * is set.
     */
    private static int held;
    private static Screen screen;
    private static MoreGamesMenu moreGames;
    private static int moreGamesCount;
    /**
     * -1 while playing, otherwise the time the level was lost; it blocks game keys and saving.
     */
    private static int lostAt = -1;
    private static int message;
    private static int messageUntil;

    public HG() {
        midlet = this;
    }

    /**
     * startApp runs again after each pauseApp, so the setup happens only once and later calls just
     * unpause. resize must come before showMenu, because building the menu reads Util.screenWidth.
     */
    protected void startApp() {
        if (canvas == null) {
            loadSlots();
            canvas = new GameCanvas();
            resize(canvas.getWidth(), canvas.getHeight());
            showMenu();
            Display.getDisplay(this).setCurrent(canvas);
            running = true;
            new Thread(this).start();
        }
        paused = false;
    }

    /**
     * Saving here lets Continue resume after the platform pauses or suspends the game.
     */
    public void pauseApp() {
        paused = true;
        saveGame();
    }

    /**
     * Saves before clearing running, while the level is still in place.
     */
    protected void destroyApp(boolean unconditional) {
        saveGame();
        running = false;
    }

    /**
     * The clock only moves by what frame adds. A stall (for example a resume) counts as at most
     * 100 ms, and last is updated even while paused, so the game never jumps forward.
     */
    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long t = System.currentTimeMillis();
            int dt = (int) Math.min(t - last, 100);
            last = t;
            if (!paused) {
                frame(dt);
            }
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                // Aims at a 40 ms frame less the time already spent, but always at least 5 ms: a
                // frame that took 15 ms sleeps 25 ms.
                Thread.sleep(Math.max(5, 40 - (System.currentTimeMillis() - t)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Advances the clock by dt ms and the game or page on screen by one frame. */
    public static synchronized void frame(int dt) {
        now += dt;
        tick = time = clock = currentTime = now;
        if (moreGames != null) {
            stepMoreGames(dt);
        }
        // Menus and the More Games page only need the clock; the rest of the frame is the game.
        if (screen != null || moreGames != null || level == null) {
            return;
        }
        // A held direction keeps walking each frame, except while a Dialog is up, the level is
        // lost or the cursor is on. Each successful walk counts as a move.
        if (held != 0 && !(events instanceof Dialog) && lostAt < 0 && !cursor && focus != null && focus.walk(held)) {
            moveCount++;
        }
        level.update();
        // Running nextFocus moves the focus on to the next selectable actor that is still on the
        // level.
        if (focus != null && !level.actors.contains(focus)) {
            nextFocus(); // the creature in focus is gone with its bubble
        }
        Sound.tryEncounter();
        Sound.reset();
        followCamera();
        if (introOffset < 0) {
            introOffset = Math.min(0, introOffset + dt / 2);
        }
        // After a loss, the same level is reloaded once the actor's flash time has passed.
        if (lostAt >= 0) {
            if (now > flashUntil) {
                loadLevel(levelId);
            }
        } else if (level.isComplete()) {
            // The next level exists only if its resource /l<n+1> does. level is cleared before
            // showMenu, so showMenu's saveGame returns early and the dropped save stays dropped.
            if (HG.class.getResourceAsStream("/l" + (levelId + 1)) == null) {
                level = null;
                dropGame();
                showMenu();
                say(ALL_DONE);
            } else {
                loadLevel(levelId + 1);
            }
        }
    }

    /**
     * While a History or Dialog runs, the camera is theirs. Each one's update returns true when it
     * is done, and the chain then moves to the next. In cursor mode the camera does not follow the
     * focus either.
     */
    private static void followCamera() {
        if (events instanceof History) {
            if (((History) events).update()) {
                events = ((History) events).next;
            }
        } else if (events instanceof Dialog) {
            if (((Dialog) events).update()) {
                events = ((Dialog) events).next;
            }
        } else if (!cursor && focus != null) {
            camera.follow(focus.position, focus.shiftX, focus.shiftY - focus.lift);
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    // ---- levels

    /** Loads level n: a new Level first (it resets the HG state), then the world, then the file. */
    public static void loadLevel(int n) {
        // Loading any level deletes the saved game, including when it is reached through
        // continueGame, which reads the record before this call.
        dropGame();
        Util.stopMusic();
        screen = null;
        moreGames = null;
        level = new Level();
        levelId = n;
        world = n / LEVELS_PER_WORLD % 3;
        events = null;
        cursor = false;
        held = 0;
        lostAt = -1;
        level.load(new DataInputStream(HG.class.getResourceAsStream("/l" + n)));
        // Copied right after the file is read and before any update, so saveGame and continueGame
        // walk the entities in the same order and number.
        Registry.entries = new Vector();
        for (int i = 0; i < level.entities.size(); i++) {
            Registry.entries.addElement(level.entities.elementAt(i));
        }
        // With focus null, indexOf returns -1, so nextFocus starts at index 0 and picks the first
        // selectable actor.
        focus = null;
        nextFocus();
        camera = new Camera();
        if (focus != null) {
            camera.moveTo(focus.position);
        }
        Sound.rollEncounter(2);
        // render appends the level number to this message.
        say(LEVEL);
    }

    /** Gives the focus to the next selectable actor of the level after the current one. */
    private static void nextFocus() {
        // Visits each actor once, in order after the current one and ending with the current one
        // itself. With 3 actors and start 1 it tries 2, 0, 1. If none is selectable, or there are
        // no actors, the focus stays as it was.
        int n = level.actors.size();
        int start = level.actors.indexOf(focus);
        for (int i = 1; i <= n; i++) {
            Actor a = (Actor) level.actors.elementAt((start + i + n) % n);
            if (a.isSelectable()) {
                focus = a;
                // The new History is put in front of the events already pending.
                events = new History(a, events);
                return;
            }
        }
    }

    /** An actor has died: message `id`, and the level starts again once the actor stops flashing. */
    public static void spawn(Point p, int id, Actor a) {
        // The actor is removed both as an entity and from the actor list, so frame's contains
        // check finds it gone.
        level.remove(a);
        level.actors.removeElement(a);
        onCaught(a);
        // Set after onCaught, so this message replaces CAUGHT.
        say(id);
    }

    /** An actor was caught: it flashes, and the level starts again after that. */
    public static void onCaught(Actor a) {
        // Only the first catch counts: a later one neither restarts the 1500 ms flash nor vibrates
        // again.
        if (lostAt >= 0) {
            return;
        }
        a.flashing = true;
        flashUntil = now + 1500;
        lostAt = now;
        say(CAUGHT);
        Util.vibrate(200);
    }

    private static void say(int id) {
        message = id;
        messageUntil = now + 1500;
    }

    // ---- keys

    public static synchronized void setKey(int code, boolean down) {
        // Keys are routed in the same order that render paints.
        if (moreGames != null) {
            moreGamesKey(code, down);
        } else if (screen != null) {
            // Fire on a Widget that did not handle the key itself selects it by its text id. The
            // soft keys go back only from a sub-page, since the main menu keeps mode 0.
            if (!screen.onKey(code, down) && down) {
                if (Screen.isFire(code) && screen.current() instanceof Widget) {
                    select(((Widget) screen.current()).id);
                } else if ((code == -6 || code == -7) && screen.mode != 0) {
                    showMenu();
                }
            }
        } else if (level != null) {
            gameKey(code, down);
        }
    }

    /** The direction of a key: 1 up (row - 1), 2 right, 3 down, 4 left (Mover.offsets); else 0. */
    private static int direction(int code) {
        // Each direction has a letter key and a negative key code.
        if (Screen.isUp(code)) {
            return 1;
        }
        if (code == 'h' || code == -4) {
            return 2;
        }
        if (Screen.isDown(code)) {
            return 3;
        }
        if (code == 'f' || code == -3) {
            return 4;
        }
        return 0;
    }

    private static void gameKey(int code, boolean down) {
        int dir = direction(code);
        // A release clears held only when it is the held direction. Releasing an older key while a
        // newer one is down keeps the newer one moving. Releases are handled before the Dialog
        // check, so a held key is still cleared while a Dialog is up.
        if (!down) {
            if (dir == held) {
                held = 0;
            }
            return;
        }
        // A Dialog takes every pressed key, soft keys included.
        if (events instanceof Dialog) {
            ((Dialog) events).onKey(code);
            return;
        }
        if (code == -6 || code == -7) {
            showMenu();
        } else if (lostAt >= 0) {
            return;
        } else if (cursor) {
            // Columns 1 and 2 of the direction's row in Mover.offsets give the cursor step. Fire
            // locks the chaser onto the cursor cell and leaves cursor mode; 'u' leaves without
            // locking.
            if (dir != 0) {
                camera.moveCursor(Mover.offsets[dir][1], Mover.offsets[dir][2]);
            } else if (Screen.isFire(code)) {
                chaser.lockTarget(camera.getCursorCell());
                setCursor(false);
            } else if (code == 'u') {
                setCursor(false);
            }
        } else if (dir != 0) {
            // The first step is taken at once on the press; frame repeats it while the key stays
            // down.
            held = dir;
            if (focus != null && focus.walk(dir)) {
                moveCount++;
            }
        } else if (Screen.isFire(code)) {
            if (focus != null) {
                focus.startAction();
            }
        } else if (code == 'j') {
            nextFocus();
        } else if (code == 'u' && focus == chaser && chaser != null && chaser.isActive()) {
            setCursor(true);
        }
    }

    private static void setCursor(boolean on) {
        cursor = on;
        camera.setCursorVisible(on);
        if (on) {
            // Turning the cursor on starts it at the focus's row and column.
            camera.moveTo(new Point(0, focus.position.row, focus.position.col));
        }
    }

    // ---- menus

    private static void showMenu() {
        // Saving comes first, while level still holds the game, so leaving with a soft key keeps
        // it for Continue.
        saveGame();
        level = null;
        Util.stopMusic();
        moreGames = null;
        screen = new Screen();
        add(new Widget(NEW_GAME, (byte) 0));
        // readGame runs after that save, so a game just left shows Continue.
        if (readGame() != null) {
            add(new Widget(CONTINUE, (byte) 0));
        }
        add(new Widget(OPTIONS, (byte) 0));
        add(new Widget(HELP, (byte) 0));
        add(new Widget(ABOUT, (byte) 0));
        add(new Widget(MORE_GAMES, (byte) 0));
        add(new Widget(EXIT, (byte) 0));
    }

    private static void add(app.game.Component c) {
        // Updating after each add keeps line heights, row depths and scroll current as the page
        // grows.
        screen.add(c);
        screen.update();
    }

    private static void select(int id) {
        switch (id) {
            case NEW_GAME:
                loadLevel(0);
                break;
            case CONTINUE:
                continueGame();
                break;
            case OPTIONS:
                screen = new Screen();
                screen.mode = OPTIONS;
                add(new Switch(8, (byte) SOUND, (byte) 1, (byte) 1));
                add(new Switch(11, (byte) SILENT, (byte) 1, (byte) 1));
                add(new Switch(9, (byte) VIBRATION, (byte) 0, (byte) 1));
                add(new Switch(10, (byte) SHADING, (byte) 0, (byte) 1));
                break;
            case HELP:
                screen = new Screen();
                screen.mode = HELP;
                add(new Icon(70));
                add(new TextLabel(20, 4, 1));
                for (int i = 0; i < 4; i++) {
                    // Rows for tile types 1 to 4 show each type's sprite from TileTypes, each
                    // beside its text label (21 to 24) padded 56 px to the right.
                    add(new TileActor(TileTypes.table[i + 1][1], 0));
                    TextLabel label = new TextLabel(21 + i, 4, 1);
                    label.setPadding(56, 0);
                    add(label);
                }
                add(new Marker(239, 0, 20));
                TextLabel label = new TextLabel(25, 4, 1);
                label.setPadding(56, 0);
                add(label);
                add(new TextLabel(26, 4, 1));
                break;
            case ABOUT:
                screen = new Screen();
                screen.mode = ABOUT;
                add(new Caption(30, 0, true));
                add(new Caption(31, 0, false));
                add(new Caption(32, 0, false));
                break;
            case MORE_GAMES:
                openMoreGames();
                break;
            case EXIT:
                midlet.notifyDestroyed();
                // The quit goes through notifyDestroyed, and clearing running ends the loop in
                // run.
                running = false;
                break;
        }
    }

    // ---- the More Games page

    private static void openMoreGames() {
        moreGames = new MoreGamesMenu();
        moreGames.properties = new Hashtable();
        // Without a config or a first game entry, the page shows only the no-games text.
        if (!moreGames.loadConfig() || moreGames.lookup("moregames.game.1.name") == null) {
            moreGames.setMessage(Util.textFor(NO_GAMES));
            return;
        }
        // Entries are counted from game.1 until the first missing name. An operator entry is added
        // as one more index: 3 games plus an operator give moreGamesCount 4 and operatorId 4.
        moreGamesCount = 1;
        while (moreGames.lookup("moregames.game." + (moreGamesCount + 1) + ".name") != null) {
            moreGamesCount++;
        }
        if (moreGames.lookup("moregames.operator.name") != null) {
            moreGames.operatorId = ++moreGamesCount;
        }
        moreGames.gameIndex = 1;
        moreGames.layout();
    }

    private static void moreGamesKey(int code, boolean down) {
        if (!down) {
            return;
        }
        if (code == -6 || code == -7) {
            showMenu();
        } else if (moreGames.textOnly) {
            return;
        } else if (Screen.isFire(code)) {
            moreGames.openLink(moreGames.gameIndex);
        } else if (direction(code) == 2 || direction(code) == 4) {
            // Indices are 1-based and wrap. With 4 entries, right from 4 gives 4 % 4 + 1 = 1, and
            // left from 1 gives (1 + 2) % 4 + 1 = 4.
            moreGames.gameIndex = (moreGames.gameIndex + (direction(code) == 2 ? 0 : moreGamesCount - 2)) % moreGamesCount + 1;
            moreGames.layout();
        }
    }

    private static void stepMoreGames(int dt) {
        // page is how far the text runs past its box; at zero or less it never scrolls.
        int page = Util.lineHeight(1) * moreGames.lines.length - moreGamesBox()[1];
        // Pauses, then scrolls at least 1 px a frame; at the end it jumps back to the top and
        // pauses 800 ms.
        if (moreGames.scrollDelay > 0) {
            moreGames.scrollDelay -= dt;
        } else if (moreGames.scrollPos < page) {
            moreGames.scrollPos += Math.max(1, dt / 40);
        } else {
            moreGames.scrollPos = 0;
            moreGames.scrollDelay = 800;
        }
    }

    /** The top and the height of the page's text: below the icon and the name, above the soft keys. */
    private static int[] moreGamesBox() {
        // The name row is left out when the page shows only text.
        int name = moreGames.textOnly ? 0 : Util.lineHeight(3) + 4;
        return new int[] {moreGames.iconY + name, moreGames.textY - name};
    }

    private static void paintMoreGames(Graphics g) {
        MoreGamesMenu m = moreGames;
        Util.prepare(g);
        Util.clear(g, 0x101828);
        int w = Util.screenWidth;
        if (!m.textOnly) {
            String name = m.gameIndex == m.operatorId ? m.lookup("moregames.operator.name")
                    : m.lookup("moregames.game." + m.gameIndex + ".name");
            if (m.gameIcon != null) {
                g.drawImage(m.gameIcon, w / 2, 5, Graphics.TOP | Graphics.HCENTER);
            }
            Util.drawText(g, w / 2, m.iconY, name, 3, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0, 1);
            Util.drawText(g, 2, Util.screenHeight - 2, Util.textFor(BACK), 1, Graphics.BOTTOM | Graphics.LEFT, 0xE0E0E0, 0, 1);
            Util.drawText(g, w - 2, Util.screenHeight - 2, "< " + Util.textFor(OPEN) + " >", 1, Graphics.BOTTOM | Graphics.RIGHT, 0xE0E0E0, 0, 1);
        }
        int[] box = moreGamesBox();
        int h = Util.lineHeight(1);
        // Clipping to the text box keeps scrolled lines off the icon, the name and the soft keys;
        // prepare restores the full clip.
        g.setClip(0, box[0], w, box[1]);
        for (int i = 0; i < m.lines.length; i++) {
            Util.drawText(g, m.iconSize, box[0] + i * h - m.scrollPos, m.lines[i], 1, Graphics.TOP | Graphics.LEFT, 0xE0E0E0, 0, 1);
        }
        Util.prepare(g);
    }

    // ---- painting

    public static synchronized void render(Graphics g) {
        if (moreGames != null) {
            paintMoreGames(g);
        } else if (screen != null) {
            screen.paint(g);
        } else if (level != null) {
            level.paint(g, camera);
            if (events instanceof Dialog) {
                ((Dialog) events).paint(g);
            }
            // The in-game heading shows the 1-based level number and the move count.
            Util.drawText(g, 4, 2, Util.textFor(LEVEL) + " " + (levelId + 1) + "  " + moveCount, 1, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0, 1);
        }
        // The message is drawn over whatever is on screen, so ALL_DONE shows over the main menu.
        if (now < messageUntil && message != 0) {
            String text = Util.textFor(message);
            if (message == LEVEL) {
                text = text + " " + (levelId + 1);
            }
            Util.drawText(g, Util.screenWidth / 2 + introOffset, Util.screenHeight / 3, text, 3, Graphics.TOP | Graphics.HCENTER, 0xFFE040, 0, 1);
        }
    }

    public static synchronized void resize(int w, int h) {
        Util.screenWidth = w;
        Util.screenHeight = h;
        // Pages already built are laid out again for the new display size.
        if (screen != null) {
            screen.update();
        }
        if (moreGames != null && !moreGames.textOnly) {
            moreGames.layout();
        }
    }

    // ---- the saved game, kept in a RecordStore

    /**
     * Writes the level in play: its number and moves, then for each entity the level file gave
     * (Registry.entries, in load order) whether it is still on the level and, if so, its cell and its
     * own state, then each script's state.
     */
    public static void saveGame() {
        // A lost level is not saved; the previous record, if any, stays.
        if (level == null || lostAt >= 0) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(levelId);
            out.writeShort(moveCount);
            for (int i = 0; i < Registry.entries.size(); i++) {
                Prop e = (Prop) Registry.entries.elementAt(i);
                boolean present = level.entities.contains(e);
                out.writeBoolean(present);
                if (present) {
                    out.writeByte(e.position.layer);
                    out.writeByte(e.position.row);
                    out.writeByte(e.position.col);
                    e.save(out);
                }
            }
            for (int i = 0; i < level.scripts.size(); i++) {
                ((Script) level.scripts.elementAt(i)).save(out);
            }
            // Any exception while writing leaves the game unsaved.
            writeRecord(GAME, bytes.toByteArray());
        } catch (Exception e) {
            // the game is not saved
        }
    }

    /** Keeps data as the one record of a RecordStore. */
    private static void writeRecord(String name, byte[] data) throws Exception {
        // The first record added to a new store gets id 1, so later saves overwrite that same
        // record.
        RecordStore rs = RecordStore.openRecordStore(name, true);
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    /** The saved game, or null. */
    private static byte[] readGame() {
        try {
            // Opened with create true, so a missing store reads as an empty one and yields null.
            RecordStore rs = RecordStore.openRecordStore(GAME, true);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static void dropGame() {
        try {
            // Deleting the whole store means readGame finds no record.
            RecordStore.deleteRecordStore(GAME);
        } catch (Exception e) {
            // nothing was saved
        }
    }

    /** Loads the saved level from its file, then hands the saved state to the same entities. */
    public static void continueGame() {
        byte[] data = readGame();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // loadLevel rebuilds the level and Registry.entries from the file. The rest of the
            // record is then read in exactly the order saveGame wrote it.
            loadLevel(in.readUnsignedByte());
            moveCount = in.readShort();
            Vector gone = new Vector();
            for (int i = 0; i < Registry.entries.size(); i++) {
                Prop e = (Prop) Registry.entries.elementAt(i);
                if (in.readBoolean()) {
                    // -129 is ~128 as a short, so this clears bit 7 of the flags at the entity's
                    // loaded cell before it moves to its saved one.
                    level.maskFlags(e.position, (short) -129);
                    e.position.setPosition(in.readByte(), in.readByte(), in.readByte());
                    e.load(in);
                } else {
                    // Entities that had left are removed only after the scripts have read their
                    // state, so every entity still exists while the loads run.
                    gone.addElement(e);
                    if (e instanceof Plate) {
                        e.load(null);
                    }
                }
            }
            for (int i = 0; i < level.scripts.size(); i++) {
                ((Script) level.scripts.elementAt(i)).load(in);
            }
            for (int i = 0; i < gone.size(); i++) {
                level.remove(gone.elementAt(i));
                level.actors.removeElement(gone.elementAt(i));
            }
            level.flushRemovals();
            level.flushAdditions();
            // After the removals and additions, each remaining entity marks its cell again, and
            // the list is re-sorted for drawing.
            for (int i = 0; i < level.entities.size(); i++) {
                level.occupyTile(((Entity) level.entities.elementAt(i)).getPosition());
            }
            level.sortEntities();
            focus = null;
            nextFocus();
            camera.moveTo(focus.position);
        } catch (IOException e) {
            // A short or unreadable record, for example one that ends early, returns to the menu.
            showMenu();
        }
    }

    // ---- option slots, kept in a RecordStore

    public static int slotValue(int slot) {
        return slots[slot];
    }

    public static void setSlot(int slot, int value) {
        // The whole slot array is rewritten on every change.
        slots[slot] = (byte) value;
        try {
            writeRecord(SETTINGS, slots);
        } catch (Exception e) {
            // the options stay for this run only
        }
    }

    /** Reads the option slots, or sets the defaults: sound, vibration and shading on. */
    public static void loadSlots() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SETTINGS, true);
            if (rs.getNumRecords() > 0) {
                byte[] saved = rs.getRecord(1);
                // A stored record shorter than the array fills only its first bytes; the rest keep
                // their current values.
                System.arraycopy(saved, 0, slots, 0, Math.min(saved.length, slots.length));
                rs.closeRecordStore();
                return;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // defaults below
        }
        // The defaults apply only when there is no record or it could not be read.
        slots[SOUND] = 1;
        slots[VIBRATION] = 1;
        slots[SHADING] = 1;
    }
}
