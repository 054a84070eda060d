/*
 * Base for image blocks that carry the image's intrinsic width and height and produce an ImageNode
 * for layout. Subclasses supply the bitmap.
 */
package mobi.jaldafen.textpager;

import android.graphics.Bitmap;

abstract class ImageBlock extends LayoutBlock {

    int width;

    int height;

    public ImageBlock(int width, int height) {
        this.width = width;
        this.height = height;
    }

    final LayoutNode createNode() {
        return new ImageNode(this);
    }

    public abstract Bitmap getBitmap();

}
