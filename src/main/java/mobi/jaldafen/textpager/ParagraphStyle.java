/*
 * Paragraph-level style made of the colored font plus vertical padding, horizontal margins and an
 * alignment code. TextLineNode reads the alignment as 0 for left, 1 for center and 2 for right.
 */
package mobi.jaldafen.textpager;

final class ParagraphStyle extends ColoredFont {
    
    int paddingTop = 0;
    
    int paddingBottom = 0;
    
    int marginLeft = 0;
    
    int marginRight = 0;
    
    byte align = 0;

    /**
     * equals and hashCode add nothing beyond ColoredFont. Padding, margins and align are not
     * compared, so styles that differ only in those fields share a cached Paint.
     */
    public boolean equals(Object o) {
        if (o != this) {
            boolean rv = super.equals(o);
            if (rv) {
                if (o instanceof ColoredFont) {
                    ColoredFont other = (ColoredFont) o;
                    return other.color == color;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return super.hashCode() * 0x7FC9 + color;
    }
}
