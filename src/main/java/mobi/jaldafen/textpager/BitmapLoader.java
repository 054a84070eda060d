package mobi.jaldafen.textpager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class BitmapLoader {
    /**
     * Null when the stream is not an image.
     */
    static Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
