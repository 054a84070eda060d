/*
 * Used only for its side effect while listing the download folder. For each .pre file, it adds the
 * loaded OfferApp to the task's localApks when the stored file name matches and the package is
 * installed. accept always returns false, so listFiles returns an empty array.
 */
package mobi.jaldafen.textpager;

import java.io.File;
import java.io.FileFilter;

final class PreFileFilter implements FileFilter {
    final OfferCheckTask offerTask;
    final ActivationActivity activity;
    PreFileFilter(OfferCheckTask offerCheckTask, ActivationActivity activationActivity) {
        this.offerTask = offerCheckTask;
        this.activity = activationActivity;
    }

    @Override
    public final boolean accept(File file) {
        String fileName = file.getName();
        if (fileName.endsWith(".pre")) {
            try {
                OfferApp offerApp = OfferApp.load(this.offerTask.activity, file);
                if (offerApp != null && offerApp.fileName().equals(fileName) && ResourceUtils.isPackageInstalled(this.offerTask.activity, offerApp.packageName())) {
                    this.offerTask.localApks.add(offerApp);
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }
}
