/*
 * Small I/O helpers where a failing close or delete never reaches the caller; readBytesExact turns
 * every failure into an empty array, while readAssetBytes passes open and read errors on.
 */
package mobi.jaldafen.textpager;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class FileUtils {
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * The first n bytes; fewer if the file ends sooner, empty if it cannot be read.
     */
    static byte[] readBytesExact(File file, int n) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[n];
            int read = 0;
            // A read can return fewer bytes than asked, so this loops until n bytes have arrived
            // or the stream ends with -1.
            while (read < n) {
                int count = in.read(buf, read, n - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            if (read == n) {
                return buf;
            }
            // Example: a 10-byte file read with n = 16 ends with read = 10 and returns those 10
            // bytes.
            byte[] shorter = new byte[read];
            System.arraycopy(buf, 0, shorter, 0, read);
            return shorter;
        } catch (Throwable t) {
            // A missing file or a negative n ends here.
            return ByteUtil.EMPTY;
        } finally {
            closeQuietly(in);
        }
    }

    static byte[] readAssetBytes(AssetManager assets, String name) throws IOException {
        InputStream in = assets.open(name);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4 * 1024];
            int n;
            // Copies in 4 KiB chunks until read returns -1; the whole asset is held in memory.
            while ((n = in.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    static void deleteQuietly(File file) {
        if (file != null) {
            try {
                file.delete();
            } catch (Throwable t) {
            }
        }
    }
}
