package app.game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/*
 * A camera event on HG.events: the camera pans over to a point (timings[0] ms), shows a text box
 * there whose text types itself out (at least timings[1] ms, and until the text is typed; a key
 * ends it early once typing is done), then pans back to the focus (timings[2] ms).
 */
public final class Dialog {
    /** The text shown: an armed Sentinel that comes back to its post (the only Dialog there is). */
    public static final int TEXT = 40;
    private static final int[] STYLE = {20, 0, 0, 1, 0xFFFFFF, 0x000000, 1};

    public final Object next;
    private final Point point;
    private final int[] timings;
    private int phase = 0;
    private int start = -1;
    private ScrollBox box;
    private TextLayout text;

    public Dialog(Object next, Point point, int[] timings) {
        this.next = next;
        this.point = new Point(point);
        this.timings = timings;
    }

    /** One frame of the event; true when it is over. */
    public boolean update() {
        if (start == -1) {
            start = HG.now;
        }
        int t = HG.now - start;
        switch (phase) {
            case 0:
                HG.camera.follow(point, 0, 0);
                if (t >= timings[0]) {
                    HG.camera.moveTo(point);
                    open();
                    next(1);
                }
                return false;
            case 1:
                if (t >= timings[1] && text.wrapped) {
                    next(2);
                }
                return false;
            default:
                return HG.camera.follow(HG.focus.position, HG.focus.shiftX, HG.focus.shiftY - HG.focus.lift)
                        || t >= timings[2];
        }
    }

    private void next(int phase) {
        this.phase = phase;
        start = HG.now;
    }

    private void open() {
        box = new ScrollBox(Util.screenWidth - 24, Util.lineHeight(STYLE[3]) * 3);
        int[] style = new int[STYLE.length];
        System.arraycopy(STYLE, 0, style, 0, style.length);
        text = new TextLayout(Util.textFor(TEXT), style, box.width - Util.scrollbarWidth(1));
        style[1] = box.width;
        style[2] = text.totalHeight;
        box.items.addElement(text);
        box.itemStyles.addElement(style);
        box.contentWidth = box.width;
        box.contentHeight = text.totalHeight;
    }

    /** A key while the box shows: up and down scroll it, any other key closes it once typed. */
    public void onKey(int code) {
        if (phase != 1) {
            return;
        }
        if (Screen.isUp(code) || Screen.isDown(code)) {
            box.scrollBy(Screen.isUp(code) ? -Util.lineHeight(STYLE[3]) : Util.lineHeight(STYLE[3]));
        } else if (text.wrapped) {
            next(2);
        }
    }

    public void paint(Graphics g) {
        if (phase != 1) {
            return;
        }
        int x = 12;
        int y = Util.screenHeight - box.height - 12;
        g.setColor(0x000040);
        g.fillRect(x - 4, y - 4, box.width + 12, box.height + 8);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 4, y - 4, box.width + 11, box.height + 7);
        box.paint(g, x, y, 0);
    }
}
