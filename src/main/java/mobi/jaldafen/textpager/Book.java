package mobi.jaldafen.textpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The book read from book.json. An empty JSONObject gives an empty book with no chapters.
 */
final class Book {

    final String title;

    /**
     * Top-level chapters only; their parent is null.
     */
    final List chapters = new ArrayList();

    Book(ReaderActivity reader, JSONObject json) {
        this.title = json.optString("title");
        JSONArray array = json.optJSONArray("chapters");
        if (array != null) {
            // Entries that are not objects are skipped. Using size() as the index keeps indexes
            // dense over the chapters that are kept.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    chapters.add(new Chapter(reader, null, chapters.size(), item));
                }
            }
        }
    }
}
