/*
 * Lays out and draws a paragraph as lines. The first node created for a TextBlock measures the
 * whole text and breaks it at CR, LF, CRLF, or wherever the width would overflow. It adds a new
 * node for each finished line and keeps the last line for itself. Each line stores its start and
 * length in the block's char array, a baseline from the font metrics and a horizontal offset from
 * the paragraph alignment. Top padding enlarges the first line's height and shifts its text down.
 * Bottom padding only enlarges the last line's height.
 */
package mobi.jaldafen.textpager;

import android.graphics.Canvas;
import android.graphics.Paint;

final class TextLineNode extends LayoutNode {

    /**
     * Horizontal shift from the alignment, added to the caller's x in draw.
     */
    int                offsetX = 0;

    int                start;

    int                length;

    /**
     * Distance from the line's top to its baseline, taken as the ceiling of the font metrics'
     * -top.
     */
    int                baseline;

    final TextBlock block;

    public TextLineNode(TextBlock block, int start, int length) {
        this.block = block;
        this.start = start;
        this.length = length;
    }

    /**
     * Copies the baseline and height, so split lines need no second measuring pass.
     */
    private TextLineNode(TextLineNode node, int start, int length) {
        this.block = node.block;
        this.start = start;
        this.length = length;
        this.baseline = node.baseline;
        this.height = node.height;
    }

    private void applyStyle(double lineWidth, int maxWidth) {
        // Top padding applies only to the line starting at the paragraph's first char. Bottom
        // padding applies only to the line reaching its end.
        if (start <= block.text.offset) {
            height += block.style.paddingTop;
        }
        if (start + length >= block.text.offset + block.text.length) {
            height += block.style.paddingBottom;
        }
        switch (block.style.align) {
        case 0: // TEXT_ALIGN_LEFT:
            offsetX = 0;
            break;
        case 1: // TEXT_ALIGN_CENTER:
            offsetX = (int) ((maxWidth - lineWidth) / 2);
            break;
        case 2: // TEXT_ALIGN_RIGHT:
            offsetX = (int) (maxWidth - lineWidth);
            break;
        default:
            break;
        }
    }

    @Override
    public final void draw(PaintCache paints, int maxWidth, Canvas canvas, int offsetX, int offsetY) {
        int visibleLength = Math.min(length, block.text.length - start);
        int y = offsetY;
        if (start <= block.text.offset) {
            y += block.style.paddingTop;
        }
        // Drawing uses the colored paint, while measuring uses the plain paint of the same size
        // and weight.
        Paint paint = paints.getColoredPaint(block.style);
        canvas.drawText(block.text.chars, start, visibleLength, this.offsetX + offsetX, y + baseline, paint);
    }

    @Override
    public final void measure(PaintCache paints, int maxWidth, LayoutBuilder builder) {
        Paint paint = paints.getPaint(block.style);
        Paint.FontMetrics metrics = new Paint.FontMetrics();
        paint.getFontMetrics(metrics);
        // For example, a top of -14.6 and a descent of 3.2 give baseline 15 and height 19.
        baseline = (int) Math.ceil(-metrics.top);
        height = baseline + (int) Math.ceil(metrics.descent);
        // An empty paragraph still takes up one line of height.
        if (length == 0) {
            builder.addNode(this);
            return;
        }
        CharSlice src = block.text;
        length = Math.min(length, src.length - start);
        if (length == 0) {
            builder.addNode(this);
            return;
        }
        float[] widths = new float[length];
        char[] chars = src.chars;
        paint.getTextWidths(chars, start, length, widths);

        int lineStart = start;
        int lineEnd = start + length;
        while (lineStart < lineEnd) {
            double lineWidth = 0;
            int i;

            for (i = lineStart; i < lineEnd; i++) {
                char c = chars[i];
                // CR ends a line, and a following LF is skipped too, so CRLF produces a single
                // break.
                if (c == '\r') {
                    TextLineNode line = new TextLineNode(this, lineStart, i - lineStart);
                    line.applyStyle(lineWidth, maxWidth);
                    builder.addNode(line);
                    lineStart = i + 1;
                    if (i + 1 < lineEnd && chars[i + 1] == '\n') {
                        lineStart++;
                        i++;
                    }
                    break;
                } else if (c == '\n') {
                    TextLineNode line = new TextLineNode(this, lineStart, i - lineStart);
                    line.applyStyle(lineWidth, maxWidth);
                    builder.addNode(line);
                    lineStart = i + 1;
                    break;
                }

                lineWidth += widths[i];
                // The line breaks before the char that overflowed, but a single char wider than
                // maxWidth stays alone on its line, so the loop always advances. For example, with
                // maxWidth 100 and widths 40, 40, 40, the third char reaches 120, so the line
                // keeps two chars 80 wide.
                if (lineWidth > maxWidth) {
                    if (i == lineStart) {
                        i++;
                    } else {
                        lineWidth -= widths[i];
                    }
                    TextLineNode line = new TextLineNode(this, lineStart, i - lineStart);
                    line.applyStyle(lineWidth, maxWidth);
                    builder.addNode(line);
                    lineStart = i;
                    lineWidth = 0;
                    break;
                }
            }
            // True only when the inner loop reached lineEnd without a break. The rest of the text
            // becomes this node's own line, which is added last.
            if (i > lineStart) {
                start = lineStart;
                length = lineEnd - lineStart;
                applyStyle(lineWidth, maxWidth);
                builder.addNode(this);
                return;
            }
        }
        // 当执行到这里时，说明文本结尾是换行符或回车符
    }
}
