package mobi.jaldafen.textpager;

import android.content.Context;

import java.io.File;

/**
 * An offer picked for the single-offer flow, with what an earlier start() left of it.
 */
final class OfferDetail {
    final OfferInfo offer;
    /** The offer's record file when it exists, else null. */
    final File apkFile;
    /** The OfferApp read from apkFile, else null. */
    final OfferApp cachedApk;

    OfferDetail(Context context, OfferInfo offer) {
        this.offer = offer;
        File file = AppPaths.apkFile(context, offer.packageName);
        // Null instead of a File when nothing is on disk, so apkFile tells whether a record
        // exists.
        this.apkFile = file.exists() ? file : null;
        // Can be null even with apkFile set, when the record fails to load.
        this.cachedApk = this.apkFile != null ? OfferApp.load(context, this.apkFile) : null;
    }
}
