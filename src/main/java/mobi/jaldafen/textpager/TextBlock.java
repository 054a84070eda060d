/*
 * A paragraph of text with its style. Its node starts as a single TextLineNode spanning the whole
 * slice, which measure then splits into lines.
 */
package mobi.jaldafen.textpager;

final class TextBlock extends LayoutBlock {

    final ParagraphStyle style;

    final CharSlice      text;

    public TextBlock(String text, ParagraphStyle style) {
        this.style = style;
        this.text = CharSlice.of(text);
    }

    final LayoutNode createNode() {
        return new TextLineNode(this, text.offset, text.length);
    }
}
