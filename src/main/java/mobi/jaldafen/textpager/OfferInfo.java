package mobi.jaldafen.textpager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * One offer of the server's list; its json is also the record start() writes.
 */
final class OfferInfo {
    /**
     * Package names already awarded; within this class only markAwarded adds entries.
     */
    private static final String AWARDED_PREFS = "awarded_offers";

    final JSONObject json;
    final String packageName;
    final String title;
    /** Download size in bytes. */
    final long size;
    final String url;
    /** Installed now, or awarded before (an uninstalled award is not offered again). */
    final boolean installed;

    OfferInfo(Context context, JSONObject json) {
        this.json = json;
        // Empty-string defaults keep these fields non-null.
        this.packageName = json.optString("pkg_name", "");
        this.title = json.optString("title", "");
        this.size = json.optLong("size");
        this.url = json.optString("url", "");
        // Read once here; a package installed or removed later does not change this object.
        this.installed = ResourceUtils.isPackageInstalled(context, this.packageName)
                || context.getSharedPreferences(AWARDED_PREFS, 0).getBoolean(this.packageName, false);
    }

    static void markAwarded(String packageName, Context context) {
        // commit writes synchronously, so the flag is on disk before the caller goes on.
        context.getSharedPreferences(AWARDED_PREFS, 0).edit().putBoolean(packageName, true).commit();
    }

    /**
     * Null when o_intent names neither an action nor a class, so the caller falls back to the
     * package's launch intent.
     */
    static Intent buildIntent(String packageName, JSONObject oIntent) {
        String action = oIntent.optString("action", "");
        String className = oIntent.optString("class", "");
        if (action.length() == 0 && className.length() == 0) {
            return null;
        }
        Intent intent = new Intent();
        // Both may be set: an action together with an explicit class.
        if (action.length() > 0) {
            intent.setAction(action);
        }
        if (className.length() > 0) {
            intent.setClassName(packageName, className);
        } else {
            // With no class given, setPackage limits resolution to that app.
            intent.setPackage(packageName);
        }
        String data = oIntent.optString("data", "");
        if (data.length() > 0) {
            intent.setData(Uri.parse(data));
        }
        return intent;
    }
}
