package mobi.jaldafen.textpager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Holds the activation server's answer as an AppConfig and keeps its bytes in a file, so a later
 * start has it without asking again.
 */
final class OfferProvider {
    final File file;
    AppConfig config;

    OfferProvider(Context context) {
        // Only the path is set here; nothing is read until fetchOffers is called with load.
        this.file = new File(context.getFilesDir(), "config.json");
    }

    /**
     * With load and nothing in memory, the saved answer is read first. Null when there is none.
     */
    AppConfig fetchOffers(boolean load) {
        // A config in memory wins over the file, and without load the file is not read.
        if (this.config == null && load && this.file.exists()) {
            // The whole file. An unreadable file fails to parse and leaves config null.
            byte[] saved = FileUtils.readBytesExact(this.file, (int) this.file.length());
            this.config = parse(new ByteSlice(saved));
        }
        return this.config;
    }

    /**
     * An answer that does not parse is not saved.
     */
    void setCallback(ByteSlice answer) {
        // Replaced even when parsing fails, so a bad answer also clears the config in memory.
        this.config = parse(answer);
        if (this.config == null) {
            return;
        }
        OutputStream out = null;
        try {
            this.file.getParentFile().mkdirs();
            out = new FileOutputStream(this.file);
            // Writes only the slice's range, not the whole backing array.
            out.write(answer.data, answer.offset, answer.length);
        } catch (Throwable t) {
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    private static AppConfig parse(ByteSlice answer) {
        try {
            return new AppConfig(new JSONObject(answer.asString("UTF-8")));
        } catch (Throwable t) {
            return null;
        }
    }
}
