/*
 * Icon draws one sprite centered across the current Screen width. Its depth is sprite info 3 times
 * the sprite height, and it keeps the drawn top-left corner in x and y.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** Draws a sprite centered horizontally in the available width */
public final class Icon extends Component {

    public int x, y;
    private int type;

    public Icon() {
    }

    public Icon(int type) {
        this.type = type;
    }

    public final void update() {
        depth = Renderer.spriteInfo(type, 3) *
            Renderer.spriteHeight(type);
    }

    public final void paint(Graphics g) {
        x = Screen.x;
        y = Screen.y;
        x += ((Screen.width / 2) -
              (Renderer.spriteWidth(type) * Renderer.spriteInfo(type, 2) / 2));
        Renderer.drawSprite(g, x, y, type);
    }
}
