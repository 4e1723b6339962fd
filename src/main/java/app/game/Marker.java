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

    public final void refresh() {
        image = Util.lookup(spriteId, frame);
    }

    public final void draw(Graphics g) {
        int sx, sy;

        sy = Screen.top;

        if ((anchor & 8) != 0) {
            sx = owner.right;
        } else if ((anchor & 1) != 0) {
            sx = owner.x + owner.width / 2;
        } else {
            sx = owner.x;
        }
        if ((anchor & 32) != 0) {
            sy += Screen.lineHeight;
        } else if ((anchor & 2) != 0) {
            sy += Screen.lineHeight / 2;
        }
        
        Util.drawSprite(g, sx, sy, spriteId, frame, anchor);
    }
}
