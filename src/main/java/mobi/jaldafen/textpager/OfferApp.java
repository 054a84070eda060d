package mobi.jaldafen.textpager;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/**
 * An offer as recorded in its ".pre" file (see AppPaths.apkFile).
 */
final class OfferApp {
    private final String packageName;
    final String toast;
    final JSONObject intent;

    OfferApp(JSONObject json) {
        // A missing key gives "", so fileName is then just ".pre".
        this.packageName = json.optString("pkg_name", "");
        this.toast = json.optString("o_active_toast", "");
        // Null when the record has no o_intent object.
        this.intent = json.optJSONObject("o_intent");
    }

    final String packageName() {
        return this.packageName;
    }

    final String fileName() {
        // The same name AppPaths.apkFile builds for this package.
        return packageName() + ".pre";
    }

    /**
     * Null when the record is missing, fails its digest or is not JSON.
     */
    static OfferApp load(Context context, File file) {
        JSONObject json = LicenseStore.readLicenseJson(context, file);
        return json != null ? new OfferApp(json) : null;
    }
}
