/*
 * Caption is a widget whose text comes from a resource id. Selecting it opens that id's link. When
 * centered, it also draws that id's image beside the text. paint then narrows the shared Screen
 * region past the image, so paintContent lays the text out in the space that remains.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Caption extends Widget {

    private boolean centered = false;

    private Caption(String title, int type) {
        super(title, 0, type);
    }

    public Caption(int id, int type, boolean center) {
        this(Renderer.text(id), type);
        this.id = id;
        centered = center;
    }

    public final void update() {
        super.update();
        // A centered caption must be at least as tall as its image, because paint draws the image
        // at half the depth.
        depth = Math.max(depth,
                centered ? Images.image(id).getHeight() :
                0);
    }

    public final boolean onSelect() {
        Renderer.open(Images.link(id));
        return true;
    }

    public final void paint(Graphics g) {
        super.paintFrame(g);

        if (centered) {
            final int textWidth = Renderer.textWidth(text, Renderer.font(3));
            final int width = Images.image(id).getWidth();
            int left;
            // If text, image and the 4 px gap together overflow the screen, they start at the left
            // edge; otherwise the pair is centered. For example, width 240 and a total of 100
            // gives left 70.
            if (textWidth + width + 4 > Screen.width) {
                left = 0;
            } else {
                left = Screen.width - (textWidth + width + 4) >> 1;
            }
            g.drawImage(Images.image(id), Screen.x + left, Screen.y + (depth >> 1), 6);
            // Later painting, including paintContent, sees Screen.x and Screen.width moved past
            // the image and gap.
            final int used = left + (width + 4);
            Screen.x += used;
            Screen.width -= used;
        }

        paintContent(g);
    }

    protected final void paintItem(Graphics g, int x, int y, int w) {
        world.drawText(g, text, 3, centered ? 6 : 3, x, y, w, isActive());
    }
}
