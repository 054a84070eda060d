/*
 * Caches Paint objects keyed by font value. Each Paint is created once, with antialiasing,
 * dithering, the text size and optional fake bold. Measuring and drawing use separate maps, so a
 * paint created for metrics never gains a color.
 */
package mobi.jaldafen.textpager;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

final class PaintCache {

    Map fontPaints  = new HashMap();

    Map stylePaints = new HashMap();

    private static Paint createPaint(FontSpec font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextSize(font.textSize);
        if (font.bold) {
            paint.setFakeBoldText(true);
        }
        return paint;
    }

    public final Paint getColoredPaint(ColoredFont font) {
        Paint paint = (Paint) stylePaints.get(font);
        if (paint == null) {
            paint = createPaint(font);
            // The color is set only when the paint is created. After that the cached paint is
            // returned unchanged.
            paint.setColor(font.color);
            stylePaints.put(font, paint);
        }
        return paint;
    }

    final Paint getPaint(FontSpec font) {
        Paint paint = (Paint) fontPaints.get(font);
        if (paint == null) {
            paint = createPaint(font);
            fontPaints.put(font, paint);
        }
        return paint;
    }
}
