/*
 * Holds a document's layout blocks in order and creates a fresh node for each index. It returns
 * null past the end, which is how LayoutBuilder's loop stops.
 */
package mobi.jaldafen.textpager;

import java.util.ArrayList;
import java.util.List;

final class BlockList {

    public List blocks = new ArrayList();

    public final LayoutNode nodeAt(int index) {
        if (index >= blocks.size()) {
            return null;
        } else {
            LayoutBlock block = (LayoutBlock) blocks.get(index);
            return block.createNode();
        }
    }

    final void add(LayoutBlock block) {
        blocks.add(block);
    }

}
