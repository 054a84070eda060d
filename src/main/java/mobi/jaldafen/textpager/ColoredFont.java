/*
 * Adds a text color to the font key, so cached paints differ by size, weight and color.
 */
package mobi.jaldafen.textpager;

class ColoredFont extends FontSpec {

    int color;

    @Override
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

    @Override
    public int hashCode() {
        // Mixes the color into the parent hash, so equal keys hash alike, as the HashMap in
        // PaintCache requires.
        return super.hashCode() * 0x7FC9 + color;
    }
}
