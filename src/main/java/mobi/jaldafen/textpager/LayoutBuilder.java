/*
 * Turns a BlockList into a vertical list of measured nodes for a given width. Each node is stacked
 * directly below the one before it.
 */
package mobi.jaldafen.textpager;

import java.util.ArrayList;
import java.util.List;

final class LayoutBuilder {

    List       nodes       = null;

    int        totalHeight = 0;

    /**
     * The value -1 forces the first layout. A later call with the same width keeps the existing
     * nodes without measuring again.
     */
    int        layoutWidth = -1;

    final BlockList blocks;

    LayoutBuilder(BlockList blocks) {
        this.blocks = blocks;
    }

    final void addNode(LayoutNode node) {
        // Offsets accumulate, so nodes must be added top to bottom, with their height already set.
        node.offsetY = totalHeight;
        nodes.add(node);
        totalHeight += node.height;
    }

    final void layout(PaintCache paints, int maxWidth) {
        if (layoutWidth != maxWidth || nodes == null) {
            layoutWidth = maxWidth;
            nodes = new ArrayList();
            totalHeight = 0;
            LayoutNode node;
            int index = 0;
            while ((node = blocks.nodeAt(index)) != null) {
                node.measure(paints, maxWidth, this);
                index++;
            }
        }
    }
}
