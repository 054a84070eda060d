/*
 * An image block whose pixels come from the asset path in ImageInfo.text, fetched through the
 * shared bitmap cache each time it is drawn.
 */
package mobi.jaldafen.textpager;

import android.graphics.Bitmap;

final class AssetImageBlock extends ImageBlock {

    private String path;

    private AssetBitmapCache cache;

    public AssetImageBlock(AssetBitmapCache cache, ImageInfo info) {
        super(info.width, info.height);
        this.path = info.text;
        this.cache = cache;
    }

    @Override
    public final Bitmap getBitmap() {
        return cache.getBitmap(path);
    }

}
