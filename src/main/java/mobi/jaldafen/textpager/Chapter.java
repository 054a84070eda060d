package mobi.jaldafen.textpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chapter of the book. Its blocks stay as JSON and are turned into layout blocks each time a
 * page asks for them, since ZView may drop its layout under memory pressure.
 */
final class Chapter implements BlockSource {

    final ReaderActivity reader;

    final String title;

    final ImageInfo icon;

    final Chapter parent;

    final List children = new ArrayList();

    /**
     * Place among the parent's children, or among the book's chapters for a top-level one.
     */
    final int index;

    /**
     * Null when the JSON has no "blocks" array; getBlockList then gives an empty list.
     */
    final JSONArray blocks;

    Chapter(ReaderActivity reader, Chapter parent, int index, JSONObject json) {
        this.reader = reader;
        this.parent = parent;
        this.index = index;
        this.title = json.optString("title");
        JSONObject iconJson = json.optJSONObject("icon");
        // A chapter with no icon object keeps a null icon, which hasIcon reports.
        this.icon = iconJson != null ? new ImageInfo(iconJson) : null;
        this.blocks = json.optJSONArray("blocks");
        JSONArray array = json.optJSONArray("children");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // Built recursively, so nesting follows the JSON. As in Book, skipped entries
                    // leave no gap in index.
                    children.add(new Chapter(reader, this, children.size(), item));
                }
            }
        }
    }

    final boolean hasIcon() {
        return icon != null;
    }

    /**
     * Strings become paragraphs in the reader's body style, objects become pictures; anything
     * else is skipped.
     */
    @Override
    public final BlockList getBlockList() {
        BlockList list = new BlockList();
        if (blocks != null) {
            for (int i = 0; i < blocks.length(); i++) {
                // A JSON null comes back as JSONObject.NULL and matches neither test below.
                Object item = blocks.opt(i);
                if (item instanceof String) {
                    // Every paragraph reads reader.bodyStyle here, so it has to be set before the
                    // first page asks for blocks.
                    list.add(new TextBlock((String) item, reader.bodyStyle));
                } else if (item instanceof JSONObject) {
                    list.add(new AssetImageBlock(reader.assetLoader, new ImageInfo((JSONObject) item)));
                }
            }
        }
        return list;
    }
}
