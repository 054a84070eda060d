/*
 * Checks the low-level rules with no activity: Rc4Cipher and Sha256Digest against fixed answers,
 * then LayoutBuilder on small TextBlock and ImageBlock lists laid out at chosen widths. Widths are
 * given in multiples of m(), the measured width of one "m" at text size 20, so the line breaks
 * don't depend on the font; the NATIVE graphics mode makes that measure real.
 */
package mobi.jaldafen.textpager;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The cipher and digest, then the layout rules of text lines and images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreRulesTest {
    /**
     * Shared by m() and layout(), so measured widths and laid-out widths come from the same
     * paints.
     */
    final PaintCache paints = new PaintCache();

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void rc4MatchesPublishedVector() {
        byte[] key = ascii("Key");
        byte[] expected = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        assertArrayEquals(expected, Rc4Cipher.encryptBytes(key, ascii("Plaintext")));
        // ByteSlice(array, offset, length): offset 2 and length 9 pick "Plaintext" out of the
        // padded text, so the cipher must keep to the slice bounds.
        assertArrayEquals(expected, Rc4Cipher.encryptSlice(key, new ByteSlice(ascii("--Plaintext--"), 2, 9)));
    }

    @Test
    public void sha256IsTheSameHowEverTheBytesAreSplit() throws Exception {
        byte[] all = ascii("The quick brown fox jumps over the lazy dog");
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(all);
        ByteSlice whole = new ByteSlice(all);
        // slice takes a start and a length: 4 + 39 covers all 43 bytes.
        assertArrayEquals(expected, Sha256Digest.sha256Slices(whole.slice(0, 4), whole.slice(4, 39)));
        // An empty piece is a valid split too (an empty licence payload is one).
        assertArrayEquals(expected, Sha256Digest.sha256Slices(whole.slice(0, 20), whole.slice(20, 0), whole.slice(20, 23)));
        // Two arrays of 10 and 33 bytes are hashed as one run.
        assertArrayEquals(expected, Sha256Digest.sha256(Arrays.copyOf(all, 10), Arrays.copyOfRange(all, 10, 43)));
    }

    /**
     * Text size 20; align 0, 1 and 2 put the spare width on the right, half on each side, or on
     * the left, as the alignment test works out.
     */
    ParagraphStyle style(int align) {
        ParagraphStyle s = new ParagraphStyle();
        s.textSize = 20;
        s.align = (byte) align;
        return s;
    }

    /** Width of one "m" in the test style. */
    float m() {
        return paints.getPaint(style(0)).measureText("m");
    }

    LayoutBuilder layout(int maxWidth, LayoutBlock... blocks) {
        BlockList list = new BlockList();
        for (LayoutBlock b : blocks) list.add(b);
        LayoutBuilder builder = new LayoutBuilder(list);
        builder.layout(paints, maxWidth);
        return builder;
    }

    /**
     * Casts every node, so this fits only layouts made of text.
     */
    static List<TextLineNode> lines(LayoutBuilder builder) {
        List<TextLineNode> out = new ArrayList<>();
        for (Object n : builder.nodes) out.add((TextLineNode) n);
        return out;
    }

    static List<String> texts(LayoutBuilder builder) {
        List<String> out = new ArrayList<>();
        // A node's start and length index into its block's char array.
        for (TextLineNode n : lines(builder)) out.add(new String(n.block.text.chars, n.start, n.length));
        return out;
    }

    @Test
    public void breakCharsEndLinesAndBelongToNone() {
        // \r\n is one break; \n\r is two, so it leaves an empty line between.
        LayoutBuilder b = layout(1000, new TextBlock("ab\r\ncd\ref\n\rgh\nij", style(0)));
        // A lone \r also ends a line, as between cd and ef.
        assertEquals(Arrays.asList("ab", "cd", "ef", "", "gh", "ij"), texts(b));
    }

    @Test
    public void overflowWrapsAndAWideCharStandsAlone() {
        // At 2.5 m two chars fit; the third overflows and starts the next line.
        int w = (int) (2.5 * m());
        assertEquals(Arrays.asList("mm", "mm", "m"), texts(layout(w, new TextBlock("mmmmm", style(0)))));
        // A char wider than the line still advances the layout, one char a line.
        assertEquals(Arrays.asList("m", "m", "m"), texts(layout((int) (m() / 2), new TextBlock("mmm", style(0)))));
    }

    @Test
    public void alignmentOffsetsByTheLineOwnWidth() {
        float m = m();
        int w = (int) (2.5 * m);
        // Lines "mm" (wrapped: the overflowing char is not counted), "m" (ended by \n), "m" (last).
        float[] widths = {2 * m, m, m};
        for (int align = 0; align <= 2; align++) {
            List<TextLineNode> nodes = lines(layout(w, new TextBlock("mmm\nm", style(align))));
            assertEquals(3, nodes.size());
            for (int i = 0; i < 3; i++) {
                // For align 1 on the line "m": (2.5m - m) / 2 = 0.75m; the 1 px slack covers w
                // having been cut to an int.
                assertEquals(align * (w - widths[i]) / 2, nodes.get(i).offsetX, 1.0);
            }
        }
    }

    @Test
    public void paddingOnlyOnFirstAndLastLineOfParagraph() {
        int w = (int) (2.5 * m());
        // Height of one line with no padding.
        int h = layout(w, new TextBlock("m", style(0))).totalHeight;
        ParagraphStyle padded = style(0);
        padded.paddingTop = 7;
        padded.paddingBottom = 11;
        LayoutBuilder b = layout(w, new TextBlock("mmmmm", padded), new TextBlock("m", padded));
        // "mmmmm" wraps to three lines, with top padding on the first and bottom padding on the
        // third; the one-line "m" takes both.
        int[] heights = {h + 7, h, h + 11, h + 7 + 11};
        int y = 0;
        List<TextLineNode> nodes = lines(b);
        assertEquals(heights.length, nodes.size());
        for (int i = 0; i < heights.length; i++) {
            assertEquals(heights[i], nodes.get(i).height);
            assertEquals(y, nodes.get(i).offsetY);
            y += heights[i];
        }
        assertEquals(y, b.totalHeight);
    }

    @Test
    public void relayoutAtANewWidthStacksFromTheTop() {
        LayoutBuilder b = layout((int) (2.5 * m()), new TextBlock("mmmmm", style(0)));
        int w = (int) (5.5 * m());
        // Laying out again at 5.5 m must start over at y 0 and match a fresh build.
        b.layout(paints, w);
        assertEquals(0, lines(b).get(0).offsetY);
        assertEquals(layout(w, new TextBlock("mmmmm", style(0))).totalHeight, b.totalHeight);
    }

    /**
     * No bitmap: only the sizes count for layout.
     */
    static ImageBlock image(int width, int height) {
        return new ImageBlock(width, height) {
            @Override
            public Bitmap getBitmap() {
                return null;
            }
        };
    }

    @Test
    public void wideImageFillsWidthNarrowOneIsDoubled() {
        // 200 is under half of 480 (doubled, 200 high), yet over a quarter (filled would be 240).
        LayoutBuilder b = layout(480, image(300, 200), image(200, 100));
        // 300 is over half of 480, so the image is scaled to fill: 200 x 480 / 300 = 320.
        assertEquals(320, ((LayoutNode) b.nodes.get(0)).height);
        assertEquals(200, ((LayoutNode) b.nodes.get(1)).height);
        // Images stack with no gap: 320 + 200.
        assertEquals(520, b.totalHeight);
    }
}
