/*
 * A Component that draws one sprite on the current Screen line, at a point chosen from the anchor
 * bits: 8 for the right edge, 1 for the centre, otherwise the left edge; then 32 for the line
 * bottom, 2 for the middle, otherwise the top.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Component {

    private int spriteId;
    private int frame;
    private byte anchor;

    public Marker() {
    }

    public Marker(int spriteId, int frame, int anchor) {
        this.spriteId = spriteId;
        this.frame = frame;
        this.anchor = (byte) anchor;
    }

    public final void paint(Graphics g) {
        int sx, sy;

        sy = Screen.y;

        // With Screen.x 10, width 100 and anchor 3, the sprite is placed at x 60 and half a line
        // down.
        if ((anchor & 8) != 0) {
            sx = Screen.x + Screen.width;
        } else if ((anchor & 1) != 0) {
            sx = Screen.x + Screen.width / 2;
        } else {
            sx = Screen.x;
        }
        if ((anchor & 32) != 0) {
            sy += Screen.lineHeight;
        } else if ((anchor & 2) != 0) {
            sy += Screen.lineHeight / 2;
        }
        
        Util.drawSprite(g, sx, sy, spriteId, frame, anchor);
    }
}
