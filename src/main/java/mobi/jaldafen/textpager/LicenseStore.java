/*
 * Reads and writes the license file. The file holds an 8-byte counter, a JSON payload, and a
 * 32-byte SHA-256 over the counter, the payload and the device key from AppPaths. readLicense
 * recomputes that digest and returns null on mismatch, so a file written under a different device
 * key is rejected. writeOfferLicense builds the payload from an OfferApp, and writeLicenseFile
 * lays out the three parts so readLicense accepts them.
 */
package mobi.jaldafen.textpager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class LicenseStore {
    static LicenseBlock readLicense(Context context, File file) {
        if (!file.exists()) {
            return null;
        }
        // The read size is capped at 4096 bytes.
        byte[] fileContent = FileUtils.readBytesExact(file, Math.min(4096, (int) file.length()));
        // The minimum of 40 is the 8-byte counter plus the 32-byte digest, so the smallest
        // accepted file has an empty payload.
        if (fileContent.length < 40) {
            return null;
        }
        try {
            // Layout: 8-byte counter, payload, 32-byte SHA-256 over counter + payload + device key
            byte[] digest = Sha256Digest.sha256Slices(new ByteSlice(fileContent, 0, fileContent.length - 32),
                    new ByteSlice(AppPaths.deviceKey(context).getBytes("UTF-8")));
            if (digest.length != 32 || !ByteUtil.regionEquals(digest, digest.length, fileContent,
                    fileContent.length - 32)) {
                return null;
            }
            // The payload length is the total minus 40. For example, a 100-byte file gives a
            // 60-byte payload starting at offset 8, and the counter comes from the first 8 bytes.
            return new LicenseBlock(new ByteSlice(fileContent, 8, (fileContent.length - 8) - 32),
                    ByteUtil.getLong(fileContent));
        } catch (Throwable t) {
            return null;
        }
    }

    static void writeOfferLicense(Context context, long counter, OfferApp offerApp) {
        // A null offerApp gives an empty package name and toast and no o_intent. A JSONException
        // leaves the fields added so far, and that partial object is still written.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("apk_id", 591728);
            jSONObject.put("pkg_name", offerApp != null ? offerApp.packageName() : "");
            jSONObject.put("o_active_toast", offerApp != null ? offerApp.toast : "");
            if (!(offerApp == null || offerApp.intent == null)) {
                jSONObject.put("o_intent", offerApp.intent);
            }
        } catch (JSONException e) {
        }
        writeLicenseFile(context, AppPaths.licenseFile(context), counter, StringUtils.utf8Bytes(jSONObject.toString()));
    }

    static void writeLicenseFile(Context context, File file, long counter, byte[] payload) {
        byte[] counterBytes = new byte[8];
        ByteUtil.putLong(counterBytes, counter);
        // The digest covers the counter, payload and key in the same order readLicense hashes
        // them. Write failures are ignored.
        byte[] digest = Sha256Digest.sha256(counterBytes, payload, StringUtils.utf8Bytes(AppPaths.deviceKey(context)));
        OutputStream outputStream;
        byte[][] parts;
        int length;
        int i;
        try {
            file.getParentFile().mkdirs();
            outputStream = null;
            parts = new byte[][]{counterBytes, payload, digest};
            try {
                outputStream = new FileOutputStream(file);
                length = parts.length;
                for (i = 0; i < length; i++) {
                    outputStream.write(parts[i]);
                }
            } finally {
                FileUtils.closeQuietly(outputStream);
            }
        } catch (Throwable th) {
        }

    }

    static JSONObject readLicenseJson(Context context, File file) {
        // Returns null when the file is missing, too short, fails the digest, or is not JSON.
        LicenseBlock license = readLicense(context, file);
        return license != null ? license.toJson() : null;
    }
}
