package mobi.jaldafen.textpager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the reader in its host, as Android would start it. Prints the book
 * title, the contents rows and the page count, and draws the screen to target/reader.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderStart extends ReaderTestBase {
    @Test
    public void start() throws Exception {
        ReaderActivity reader = launch();
        System.out.println("Book: " + reader.book.title);
        for (Object o : reader.pageItems) {
            Chapter chapter = ((ContentsItem) o).chapter;
            if (chapter != null) {
                // Nested chapters are indented two more spaces.
                System.out.println((chapter.parent != null ? "    " : "  ") + chapter.title + " -> page " + ((ContentsItem) o).page);
            }
        }
        System.out.println("Pages: " + reader.pager.getChildCount());
        // The activity's own root view, inside the system content frame.
        View root = ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/reader.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/reader.png");
    }
}
