package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A menu row of a Screen that can take the focus: its text centred in the row, over a highlight
 * bar while it is the screen's current component. Fire selects it; onSelect returns false here,
 * so the owner of the screen acts on the current Widget's id.
 */
public class Widget extends Component {
    public int id;
    public String text;
    public int type;

    public Widget(String text, int id, int type) {
        this.text = text;
        this.id = id;
        this.type = type;
    }

    public Widget(int id, byte type) {
        this(Util.textFor(id), id, type);
    }

    public void update() {
        depth = Screen.lineHeight;
    }

    public void paint(Graphics g) {
        paintFrame(g);
        paintContent(g);
    }

    protected void paintFrame(Graphics g) {
        if (isActive()) {
            g.setColor(Screen.BAR);
            g.fillRect(Screen.x, Screen.y, Screen.width, depth);
        }
    }

    protected void paintContent(Graphics g) {
        paintItem(g, Screen.x, Screen.y + depth / 2, Screen.width);
    }

    protected void paintItem(Graphics g, int x, int y, int w) {
        world.drawText(g, text, 3, Graphics.HCENTER | Graphics.VCENTER, x, y, w, isActive());
    }

    public boolean onSelect() {
        return false;
    }

    public boolean onKey(int keycode, boolean pressed) {
        return pressed && Screen.isFire(keycode) && onSelect();
    }
}
