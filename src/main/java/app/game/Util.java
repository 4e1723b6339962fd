package app.game;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.HG;

/**
 * The game's static helpers: sprites, text and fonts, platform properties and links, sound,
 * vibration and random numbers. Renderer, Gfx and Images are the same helpers under the names
 * some files use.
 * There is no art in the repository: a sprite is read from /s/<id>.png, and a missing one is
 * drawn as a plain box of its frame's size, coloured from its id, shaded by the frame and marked
 * in its centre on odd frames.
 */
public class Util {
    /** Size of the display, set by HG.resize. */
    public static int screenWidth, screenHeight;

    /**
     * Sprite sheets: first id, last id, frame width and height of the placeholder, frames per
     * row, rows, and 1 where the placeholder is only an outline. The last row holds for any
     * other id: a tile block, 48 wide, 40 deep and 20 high, drawn RIGHT|BOTTOM at its cell.
     */
    private static final int[][] SHEETS = {
        {17, 17, 12, 12, 2, 1, 0},      // option switch: off, on
        {20, 79, 40, 48, 4, 1, 0},      // actors, one sheet per facing and action
        {108, 110, 96, 40, 1, 1, 0},    // backdrops tiled along the horizon
        {175, 182, 48, 20, 1, 1, 0},    // edges around the level
        {197, 198, 40, 48, 4, 1, 0},    // sentinels
        {226, 238, 40, 48, 4, 1, 1},    // effects drawn over the cell
        {239, 239, 48, 40, 2, 1, 1},    // cursor
        {0, 0, 48, 60, 4, 1, 0}
    };

    /** Sky and ground colours of the three worlds, palette indices 24 to 29. */
    private static final int[] PALETTE = {0x78A8E0, 0x305828, 0xE0B070, 0x704818, 0x283058, 0x401820};

    private static final Hashtable images = new Hashtable();
    private static final Random rnd = new Random();
    private static String[] texts;
    private static Image blank;
    private static Player music;
    /** The sound id last played and the music type now playing (-1: none). */
    static int lastSound = -1, musicType = -1;

    private static int[] sheet(int s) {
        int i = 0;
        while (i < SHEETS.length - 1 && (s < SHEETS[i][0] || s > SHEETS[i][1])) {
            i++;
        }
        return SHEETS[i];
    }

    /** A cached image resource, or null when it is missing. */
    private static Image load(String name) {
        Object o = images.get(name);
        if (o == null) {
            try {
                o = Image.createImage(name);
            } catch (Exception e) {
                o = name;
            }
            images.put(name, o);
        }
        return o instanceof Image ? (Image) o : null;
    }

    /** Draws frame f of sprite s with the MIDP anchor bits. */
    public static void drawSprite(Graphics g, int x, int y, int s, int f, int anchor) {
        int[] info = sheet(s);
        int n = info[4] * info[5];
        f = (f % n + n) % n;
        Image img = load("/s/" + s + ".png");
        if (img != null) {
            int w = img.getWidth() / info[4], h = img.getHeight() / info[5];
            g.drawRegion(img, f % info[4] * w, f / info[4] * h, w, h, Sprite.TRANS_NONE, x, y, anchor);
            return;
        }
        int w = info[2], h = info[3];
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        int c = 0x303030 + (s * 0x2F4B7 & 0x7F7F7F) + (f & 3) * 0x101010;
        if (info[6] == 0) {
            g.setColor(c);
            g.fillRect(x, y, w, h);
            c = c >> 1 & 0x7F7F7F;
        }
        g.setColor(c);
        g.drawRect(x, y, w - 1, h - 1);
        if ((f & 1) != 0) {
            g.fillRect(x + w / 3, y + h / 3, w - w / 3 * 2, h - h / 3 * 2);
        }
    }

    /** Draws the whole sheet of sprite s, all its frames in their rows, TOP|LEFT. */
    public static void drawSprite(Graphics g, int x, int y, int s) {
        int cols = frameCount(s, 2), w = spriteWidth(s), h = spriteHeight(s);
        for (int f = cols * frameCount(s, 3); --f >= 0; ) {
            drawSprite(g, x + f % cols * w, y + f / cols * h, s, f, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A field of sprite s's sheet: 2 is the frames per row, 3 the rows; never 0. */
    public static int frameCount(int s, int field) {
        return sheet(s)[field + 2];
    }

    public static int spriteWidth(int s) {
        Image img = load("/s/" + s + ".png");
        return img != null ? img.getWidth() / frameCount(s, 2) : sheet(s)[2];
    }

    public static int spriteHeight(int s) {
        Image img = load("/s/" + s + ".png");
        return img != null ? img.getHeight() / frameCount(s, 3) : sheet(s)[3];
    }

    /** Column and row of tile i in a sheet of eight tiles a row. */
    public static int tileColumn(int i) {
        return i % 8;
    }

    public static int tileRow(int i) {
        return i / 8;
    }

    public static int tileWidth(int t) {
        return spriteWidth(t);
    }

    public static int tileHeight(int t) {
        return spriteHeight(t);
    }

    public static void drawTile(Graphics g, int x, int y, int t, int i) {
        drawSprite(g, x, y, t, i, Graphics.TOP | Graphics.LEFT);
    }

    public static void clear(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static int color(int i) {
        return PALETTE[i - 24];
    }

    public static void prepare(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Text id from the resource /t, UTF-8, one line per id starting at 0; "" when it has none. */
    public static String textFor(int id) {
        if (texts == null) {
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            try {
                Reader in = new InputStreamReader(Util.class.getResourceAsStream("/t"), "UTF-8");
                for (int c; (c = in.read()) != -1; ) {
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
                in.close();
            } catch (Exception e) {
                // no text resource: every id reads as ""
            }
            lines.addElement(line.toString());
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    /** Font style: bit 0 medium size (else small), bit 1 bold. */
    public static Font fontOf(int style) {
        return Font.getFont(Font.FACE_PROPORTIONAL, (style & 2) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                (style & 1) != 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }

    public static int lineHeight(int style) {
        return fontOf(style).getHeight();
    }

    public static int textWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    /** Splits s into lines at most w pixels wide, breaking at spaces and at '\n'. */
    public static String[] wrap(String s, Font f, int w) {
        Vector out = new Vector();
        int start = 0;
        do {
            int end = s.indexOf('\n', start);
            String para = s.substring(start, end < 0 ? s.length() : end);
            String line = "";
            for (int p = 0, sp; ; p = sp + 1) {
                sp = para.indexOf(' ', p);
                String word = para.substring(p, sp < 0 ? para.length() : sp);
                if (line.length() > 0 && f.stringWidth(line + ' ' + word) > w) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + ' ' + word : word;
                }
                if (sp < 0) {
                    break;
                }
            }
            out.addElement(line);
            start = end + 1;
        } while (start > 0);
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** Draws s in font style at an anchor of TOP with LEFT, HCENTER or RIGHT; shadow != 0 draws a
     *  shadow of shadowColor one pixel down and right. */
    public static void drawText(Graphics g, int x, int y, String s, int style, int anchor, int color, int shadowColor, int shadow) {
        g.setFont(fontOf(style));
        if (shadow != 0) {
            g.setColor(shadowColor);
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static int clamp(int v, int max) {
        return Math.max(0, Math.min(v, max));
    }

    public static int scrollbarWidth(int flags) {
        return flags != 0 ? 6 : 0;
    }

    /** Text padding in pixels: 12 is a label's usual margin, 13 the narrow one. */
    public static int pad(int id) {
        return id == 12 ? 6 : 2;
    }

    /** Opens url in the platform's browser; exits where the platform must close the game first. */
    public static void platformRequest(String url) {
        if (url == null || url.equals("")) {
            return;
        }
        try {
            if (HG.midlet.platformRequest(url)) {
                HG.midlet.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException e) {
            // no browser for this url: nothing happens
        }
    }

    /** A JAD or manifest attribute, or null. */
    public static String readProperty(String key) {
        return HG.midlet == null ? null : HG.midlet.getAppProperty(key);
    }

    /** Picture id from /i/<id>.png; a blank pixel where there is none. */
    public static Image image(int id) {
        Image img = load("/i/" + id + ".png");
        if (img == null) {
            if (blank == null) {
                blank = Image.createRGBImage(new int[1], 1, 1, true);
            }
            img = blank;
        }
        return img;
    }

    /** The web link of id: the attribute "link-<id>" (a JAD attribute name holds no dot), or null. */
    public static String link(int id) {
        return readProperty("link-" + id);
    }

    /** May sound id play now: the sound option is on. */
    public static boolean canPlay(int id) {
        return HG.slotValue(HG.SOUND) != 0;
    }

    /** Vibrates for ms when the vibration option is on. */
    public static void vibrate(int ms) {
        if (HG.midlet != null && HG.slotValue(HG.VIBRATION) != 0) {
            Display.getDisplay(HG.midlet).vibrate(ms);
        }
    }

    /** 0 to n - 1; 0 when n <= 0. */
    public static int random(int n) {
        return n > 0 ? rnd.nextInt(n) : 0;
    }

    /** lo to hi - 1. */
    public static int random(int lo, int hi) {
        return lo + random(hi - lo);
    }

    /** Plays sound id as a tone whose note and length follow from the id. */
    public static void playSound(int id) {
        if (!canPlay(id)) {
            return;
        }
        lastSound = id;
        try {
            Manager.playTone(60 + id % 24, 80 + id % 4 * 40, 80);
        } catch (Exception e) {
            // no audio device
        }
    }

    /** Starts the level music of type: a looping tune of eight notes built as a MIDI file. */
    public static void startMusic(int type) {
        stopMusic();
        if (!canPlay(type)) {
            return;
        }
        musicType = type;
        byte[] midi = new byte[22 + 8 * 8 + 4];
        byte[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 8 * 8 + 4};
        System.arraycopy(head, 0, midi, 0, head.length);
        for (int i = 0; i < 8; i++) {
            int note = 55 + type * 2 + i * (type % 6 + 1) % 7 * 2;
            byte[] ev = {0, (byte) 0x90, (byte) note, 80, 48, (byte) 0x80, (byte) note, 0};
            System.arraycopy(ev, 0, midi, 22 + i * 8, 8);
        }
        midi[midi.length - 3] = (byte) 0xFF;
        midi[midi.length - 2] = 0x2F;
        try {
            music = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            music = null;
        }
    }

    /** Once a frame: stops the music when the sound option has been turned off. */
    public static void stopMusicIfSoundOff() {
        if (music != null && !canPlay(0)) {
            stopMusic();
        }
    }

    /** Stops the level music. */
    public static void stopMusic() {
        musicType = -1;
        if (music != null) {
            music.close();
            music = null;
        }
    }
}
