/*
 * Base for timed text boxes. setText expands variables, removes color marker characters while
 * recording each color and the visible character index where it starts, and wraps the remaining
 * text to a width. draw renders a bordered rounded box and then the text one character at a time,
 * switching color whenever the running character count reaches a recorded index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MessageBox {
    public long startTime = 0L;
    private String[] lines;
    private int[] colors;
    private int[] charIndices;
    public int displayTime = 1000;
    public boolean active = true;

    public MessageBox() {
        this.startTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g) {
        // Box width comes from the first line only, so wider later lines can run past the box.
        int textWidth = GameConfig.font.stringWidth(this.lines[0]);
        int startX;
        // A single line is centred horizontally; several lines start one eighth of the way across
        // the screen. The block is centred vertically either way.
        int x = startX = this.lines.length == 1 ? Game.screenWidth - GameConfig.font.stringWidth(this.lines[0]) >> 1 : Game.screenWidth >> 3;
        int y = Game.screenHeight - this.lines.length * GameConfig.fontHeight >> 1;
        int colorOffset = 0;
        int boxLeft = startX - 5;
        int boxTop = y - 5;
        int boxWidth = textWidth + 10;
        int boxHeight = this.lines.length * GameConfig.font.getHeight() + 10;
        int innerColor = 1148086;
        int borderColor = 8046847;
        g.setColor(borderColor);
        g.fillRoundRect(boxLeft, boxTop, boxWidth, boxHeight, 5, 5);
        g.setColor(innerColor);
        g.fillRoundRect(boxLeft + 2, boxTop + 2, boxWidth - 4, boxHeight - 4, 5, 5);
        // Starts in the first recorded color, so this needs at least one marker to have been
        // recorded.
        g.setColor(this.colors[0]);

        for (int lineIdx = 0; lineIdx < this.lines.length; ++lineIdx) {
            for (int charIdx = 0; charIdx < this.lines[lineIdx].length(); ++charIdx) {
                for (int colorIdx = 0; colorIdx < this.charIndices.length; ++colorIdx) {
                    // colorOffset counts drawn characters across all lines, matching the
                    // marker-free positions stored by setText.
                    if (colorOffset == this.charIndices[colorIdx]) {
                        g.setColor(this.colors[colorIdx]);
                        break;
                    }
                }

                char c = this.lines[lineIdx].charAt(charIdx);
                // Anchor 20 is Graphics.TOP | LEFT.
                g.drawChar(c, x, y, 20);
                x += g.getFont().charWidth(c);
                ++colorOffset;
            }

            x = startX;
            y += GameConfig.fontHeight;
        }
    }

    protected final void setText(String text, int maxWidth) {
        String expanded = GameCommands.expandVariables(null, text);
        int widthLimit = maxWidth;
        String source = expanded;
        MessageBox box = this;
        int markerCount = 0;

        int i;
        for (i = 0; i < source.length(); ++i) {
            char c;
            if (Colors.indexOf(c = source.charAt(i)) != -1) {
                ++markerCount;
            }
        }

        box.colors = new int[markerCount];
        box.charIndices = new int[markerCount];
        int markerIndex = 0;
        StringBuffer textBuffer = new StringBuffer();

        for (i = 0; i < source.length(); ++i) {
            char ch;
            int colorIndex;
            if ((colorIndex = Colors.indexOf(ch = source.charAt(i))) != -1) {
                box.colors[markerIndex] = Colors.values[colorIndex];
                // i - markerIndex is the position in the marker-free text. For "ab", a marker,
                // "cd", a marker, "e", the markers at 2 and 5 give indices 2 and 4, so the colors
                // start at 'c' and 'e'.
                box.charIndices[markerIndex] = i - markerIndex;
                ++markerIndex;
            } else {
                textBuffer.append(ch);
            }
        }

        // The wrapped lines come from this first pass, so the 'D' prefix added below never appears
        // in them.
        this.lines = Utils.wrapText(GameConfig.font, textBuffer.toString(), widthLimit);
        boolean needsPrefix = true;

        int j;
        for (j = 0; j < Colors.markers.length; ++j) {
            if (expanded.charAt(0) == Colors.markers[j]) {
                needsPrefix = false;
                break;
            }
        }

        // The prefix is added only when the expanded text does not already begin with a marker
        // character.
        if (needsPrefix) {
            expanded = new StringBuffer().append('D').append(expanded).toString();
        }

        if (GameConfig.debug) {
            System.out.println(expanded);
        }

        StringBuffer filtered = new StringBuffer();

        for (int k = 0; k < expanded.length(); ++k) {
            boolean keep = true;

            for (j = 0; j < Colors.markers.length; ++j) {
                if (expanded.charAt(k) == Colors.markers[j]) {
                    keep = false;
                    break;
                }
            }

            if (keep) {
                filtered.append(expanded.charAt(k));
            }
        }

        int finalCount = 0;

        for (j = 0; j < expanded.length(); ++j) {
            char c2;
            if (Colors.indexOf(c2 = expanded.charAt(j)) != -1) {
                ++finalCount;
            }
        }

        // This second pass recounts markers over the possibly prefixed string and replaces the
        // colors and indices from the first pass, which are the ones draw uses.
        this.colors = new int[finalCount];
        this.charIndices = new int[finalCount];
        int finalIndex = 0;
        StringBuffer buffer = new StringBuffer();

        for (j = 0; j < expanded.length(); ++j) {
            char ch2;
            int colorIdx;
            if ((colorIdx = Colors.indexOf(ch2 = expanded.charAt(j))) != -1) {
                this.colors[finalIndex] = Colors.values[colorIdx];
                this.charIndices[finalIndex] = j - finalIndex;
                ++finalIndex;
            } else {
                buffer.append(ch2);
            }
        }
    }
}
