package mobi.jaldafen.textpager;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class AppPaths {
    /**
     * ANDROID_ID followed by the package name; license digests depend on it.
     */
    static String deviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes empty, so the key is then just the package name, the same on
        // every such device.
        return (androidId != null ? androidId : "") + context.getPackageName();
    }

    static File licenseFile(Context context) {
        return new File(context.getFilesDir(), "license.dat");
    }

    static File downloadDir(Context context) {
        return new File(context.getFilesDir(), "download");
    }

    /**
     * The record an offer leaves while its package is being installed.
     */
    static File apkFile(Context context, String packageName) {
        // One file per package, so starting the same offer again overwrites its record.
        return new File(downloadDir(context), packageName + ".pre");
    }

    static String activationParams(Context context) {
        String dev;
        try {
            // Encoded because the key may hold characters a query string cannot carry.
            dev = URLEncoder.encode(deviceKey(context), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new RuntimeException(e);
        }
        return context.getString(R.string.server_url) + "activate?pkg=" + context.getPackageName() + "&dev=" + dev;
    }

    static String aboutText(Context context) {
        // The app name, a newline, then a label and the version name.
        return context.getString(R.string.app_name) + "\n\u7248\u672c " + context.getString(R.string.app_version_name);
    }

    static String assetName(String name) {
        return name;
    }

    static byte[] decrypt(byte[] data) {
        // The asset's key is not part of this source, so it cannot be decoded; callers fall back to defaults.
        throw new UnsupportedOperationException("settings asset key not available");
    }
}
