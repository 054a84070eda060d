/*
 * Answers two device questions through a Context: is a package installed (any failure of the
 * lookup means no), and is an active network connected (no connectivity service means no).
 */
package mobi.jaldafen.textpager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ResourceUtils {
    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean isNetworkReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
