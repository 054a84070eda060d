package mobi.jaldafen.textpager;

import org.json.JSONObject;

/**
 * A picture of the book: its asset path and intrinsic size in pixels.
 */
final class ImageInfo {

    final String text;

    final int width;

    final int height;

    ImageInfo(JSONObject json) {
        // Missing keys give an empty path and a size of 0.
        this.text = json.optString("text");
        this.width = json.optInt("width");
        this.height = json.optInt("height");
    }
}
