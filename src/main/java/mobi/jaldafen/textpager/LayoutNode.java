/*
 * Base for a positioned piece of layout. measure sets its height and registers it with the
 * builder, and draw paints it at the given offsets.
 */
package mobi.jaldafen.textpager;

import android.graphics.Canvas;

abstract class LayoutNode {

    int offsetY;

    int height;

    abstract void measure(PaintCache paints, int maxWidth, LayoutBuilder builder);

    abstract void draw(PaintCache paints, int maxWidth, Canvas canvas, int offsetX, int offsetY);
}
