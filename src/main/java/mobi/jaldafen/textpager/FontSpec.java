/*
 * Value key for a paint, made of text size and bold flag. equals and hashCode cover both fields,
 * so PaintCache can share one Paint per distinct font.
 */
package mobi.jaldafen.textpager;

class FontSpec {

    int textSize;

    boolean bold;

    @Override
    public boolean equals(Object o) {
        if (o != this) {
            if (o instanceof FontSpec) {
                FontSpec other = (FontSpec) o;
                return other.textSize == textSize && other.bold == bold;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The multiplier keeps consecutive sizes far apart, so the bold bit cannot make two sizes
        // collide.
        return textSize * 0x7FC9 + (bold ? 1 : 0);
    }
}
