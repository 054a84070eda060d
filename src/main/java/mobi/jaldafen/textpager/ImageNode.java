/*
 * Measures and draws one image at twice its intrinsic size, or scales it down to the available
 * width when double would not fit.
 */
package mobi.jaldafen.textpager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

final class ImageNode extends LayoutNode {

    final ImageBlock block;

    ImageNode(ImageBlock block) {
        this.block = block;
    }

    @Override
    final void draw(PaintCache paints, int maxWidth, Canvas canvas, int offsetX, int offsetY) {
        Bitmap bm = block.getBitmap();
        if (bm != null) {
            int w, h, y = offsetY;
            int dx = 0;
            // For example, a 200x100 image in 300px is drawn at 300 by 150, since 400 >= 300. A
            // 100x50 image is drawn at 200 by 100 and centered with dx 50.
            if (block.width * 2 >= maxWidth) {
                w = maxWidth;
                h = block.height * maxWidth / block.width;
            } else {
                w = block.width * 2;
                h = block.height * 2;
                dx = (maxWidth - w) / 2;
            }
            Rect bounds = new Rect(offsetX + dx, y, dx + offsetX + w, y + h);
            canvas.drawBitmap(bm, null, bounds, null);
        }
    }

    @Override
    final void measure(PaintCache paints, int maxWidth, LayoutBuilder builder) {
        // Uses the same rule as draw, so the measured height matches the drawn bounds.
        if (block.width * 2 >= maxWidth) {
            height = block.height * maxWidth / block.width;
        } else {
            height = block.height * 2;
        }
        builder.addNode(this);
    }

}
