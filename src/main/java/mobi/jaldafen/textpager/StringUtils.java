/*
 * Small string helpers: UTF-8 encoding with the checked exception turned unchecked (Java always
 * supports UTF-8, so it is not expected), null-safe empty and blank tests, and a byte count
 * written as a short size text.
 */
package mobi.jaldafen.textpager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

final class StringUtils {
    static byte[] utf8Bytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean isNotEmpty(CharSequence str) {
        return str != null && str.length() > 0;
    }

    static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 1536 gives "1.5K", 1048576 gives "1M"; below 1024 the bytes with "B".
     */
    static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"K", "M", "G"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark so the ".0" strip works; units stop at G, so
        // 1024^4 bytes gives "1024G".
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }
}
