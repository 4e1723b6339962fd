package app.game;

import javax.microedition.lcdui.Graphics;

/** Anything the level keeps in its sorted entity list and draws in a cell. */
public interface Entity {
    Point getPosition();

    boolean occupies(Point pos);

    int getSolidity();

    void paint(Graphics g, int x, int y, Point cam);
}
