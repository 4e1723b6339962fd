package app.game;

import unnamed.HG;

/*
 * The view over the level: the cell at the centre of the screen (column, row, layer) plus a pixel
 * offset that slides it smoothly after its target, and the cursor a player moves to pick a cell.
 * It follows HG.focus unless a camera event (History, Dialog) points it elsewhere.
 */
public final class Camera {
    private int x;
    private int y;
    private int layer;
    private boolean cursor;

    /** Puts the camera straight on a cell. */
    public void moveTo(Point p) {
        x = p.col * 48;
        y = p.row * 40 - p.layer * 20;
        layer = p.layer;
    }

    /** Slides a step toward a cell plus a pixel shift; returns true once it is there. */
    public boolean follow(Point p, int shiftX, int shiftY) {
        int tx = p.col * 48 - shiftX;
        int ty = p.row * 40 - p.layer * 20 - shiftY;
        layer = p.layer;
        x += step(tx - x);
        y += step(ty - y);
        return x == tx && y == ty;
    }

    private static int step(int d) {
        int s = d / 4;
        if (s == 0) {
            return d;
        }
        return s;
    }

    public void setCursorVisible(boolean visible) {
        cursor = visible;
    }

    /** Moves the cursor one cell; the camera centres on it. */
    public void moveCursor(int dr, int dc) {
        int col = Math.max(0, Math.min(HG.level.width - 1, getColumn() + dc));
        int row = Math.max(0, Math.min(HG.level.height - 1, getRow() + dr));
        x = col * 48;
        y = row * 40;
        layer = 0;
    }

    /** The cell over the highest tile under the cursor: where a jump would land. */
    public Point getCursorCell() {
        int l = HG.level.layers - 1;
        while (l > 0 && (HG.level.tiles[l][getRow()][getColumn()] & 127) == 0) {
            l--;
        }
        return new Point(l + 1, getRow(), getColumn());
    }

    public int getColumn() {
        return floorDiv(x + 24, 48);
    }

    public int getRow() {
        return cursor ? floorDiv(y + 20, 40) : floorDiv(y + layer * 20 + 20, 40);
    }

    public int getOffsetX() {
        return x - getColumn() * 48;
    }

    public int getOffsetY() {
        return y - getRow() * 40;
    }

    public boolean isCursorVisible() {
        return cursor;
    }

    public int getCursorLayer() {
        return -1;
    }

    public int getX() {
        return getColumn();
    }

    public int getY() {
        return getRow();
    }

    public int getZ() {
        return layer;
    }

    private static int floorDiv(int a, int b) {
        return a >= 0 ? a / b : -((-a + b - 1) / b);
    }
}
