/*
 * A mutable cell coordinate: constructors and set copy the three fields in, add and translate
 * shift them in place, and equals and hashCode both use layer, row and col, so equal points hash
 * alike.
 */
package app.game;

/** A cell of the level: tiles[layer][row][col]; on screen col*48, row*40 and -layer*20 pixels. */
public final class Point {
    public int layer;
    public int row;
    public int col;

    public Point(int layer, int row, int col) {
        setPosition(layer, row, col);
    }

    public Point(Point p) {
        set(p);
    }

    /** From one of Mover.offsets: {layer, row, col}. */
    public Point(int[] d) {
        setPosition(d[0], d[1], d[2]);
    }

    public void set(Point p) {
        setPosition(p.layer, p.row, p.col);
    }

    public void setPosition(int layer, int row, int col) {
        this.layer = layer;
        this.row = row;
        this.col = col;
    }

    /**
     * Shifts this point itself; a caller that must keep the original copies it first, as
     * Actor.walk does with new Point(position).
     */
    public void add(Point d) {
        translate(d.layer, d.row, d.col);
    }

    public void add(int[] d) {
        translate(d[0], d[1], d[2]);
    }

    public void translate(int dl, int dr, int dc) {
        layer += dl;
        row += dr;
        col += dc;
    }

    public boolean matches(int layer, int row, int col) {
        return this.layer == layer && this.row == row && this.col == col;
    }

    /**
     * Ignores layer, and takes col before row, the reverse of matches.
     */
    public boolean isAt(int col, int row) {
        return this.col == col && this.row == row;
    }

    public boolean equals(Object o) {
        return o instanceof Point && matches(((Point) o).layer, ((Point) o).row, ((Point) o).col);
    }

    public int hashCode() {
        // Example: layer 1, row 2, col 3 gives (1 * 31 + 2) * 31 + 3 = 1026.
        return (layer * 31 + row) * 31 + col;
    }
}
