/*
 * Wraps a string to a width using the font selected by options[3], and records the total pixel
 * height plus each line's start offset.
 */
package app.game;

public final class TextLayout {

    String[] lines;
    int[] lineOffsets;
    int[] options;
    final int charWidth;
    public int totalHeight;
    int cursor;
    public boolean wrapped;

    public TextLayout(String s, int[] options, int screenWidth) {
        this.wrapped = false;
        this.options = options;
        charWidth = Util.lineHeight(options[3]);
        lines = Util.wrap(s, Util.fontOf(options[3]), screenWidth);
        totalHeight = lines.length * charWidth;
        // Start offset of each line in the text, plus the total length
        lineOffsets = new int[lines.length + 1];
        lineOffsets[0] = 0;
        for (int i = 0; i < lines.length; i++) {
            lineOffsets[i + 1] = lineOffsets[i] + lines[i].length();
        }

        cursor = -1;
        wrapped = false;
    }
}
