/*
 * Holds a license whose digest has already been checked, as its payload bytes and launch counter.
 * toJson parses the payload as UTF-8 JSON and returns null for a null payload or any parse error.
 */
package mobi.jaldafen.textpager;

import org.json.JSONObject;

final class LicenseBlock {
    final ByteSlice payload;
    final long counter;
    LicenseBlock(ByteSlice payload, long counter) {
        this.payload = payload;
        this.counter = counter;
    }

    final JSONObject toJson() {
        try {
            if (this.payload != null) {
                return new JSONObject(this.payload.asString("UTF-8"));
            }
            return null;
        } catch (Throwable th) {
            return null;
        }
    }
}
