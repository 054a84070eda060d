/*
 * Runs the offer step of tryActivate. The constructor collects installed-package APK records from
 * the download folder, buildRequests sends them with two other requests, and runOfferFlow handles
 * the responses. Awarded APKs found locally become a pending offer license, and once isFinished
 * holds, the license status decides the outcome. Otherwise the GET_OFFERS response becomes an
 * OfferBatch, shown as an offer list or a single offer through InstallWatcher, sometimes after a
 * notice dialog.
 */
package mobi.jaldafen.textpager;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferCheckTask extends ApiTask {
    /**
     * Filled by PreFileFilter during construction and sent by buildRequests.
     */
    ArrayList localApks = new ArrayList();
    final ActivationActivity activity;
    /**
     * Takes forceRetry from tryActivate. When true, offers are shown only if the batch is
     * mandatory.
     */
    final boolean checkOnly;

    public OfferCheckTask(ActivationActivity activationActivity, boolean z) {
        super(activationActivity);
        this.activity = activationActivity;
        this.checkOnly = z;
        // The array returned by listFiles is discarded. The filter rejects every file but adds
        // matches to localApks as it goes, so the list is complete before buildRequests runs.
        AppPaths.downloadDir(activationActivity).listFiles(new PreFileFilter(this, activationActivity));
    }

    /**
     * The awarded APK from this response. If several awards match, the last one wins.
     */
    OfferApp pendingApk;

    @Override
    protected final void runOfferFlow() {
        // An award counts only when its package's APK file exists locally and loads as an
        // OfferApp; that file is then deleted.
        JSONArray optJSONArray = response(OfferType.AWARD).optJSONArray("awards");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String packageName = optJSONObject.optString("pkg_name", "");
                    if (StringUtils.isNotBlank(packageName)) {
                        File apkFile = AppPaths.apkFile(this.activity, packageName);
                        if (apkFile.exists()) {
                            OfferApp offerApp = OfferApp.load(this.activity, apkFile);
                            if (offerApp != null) {
                                this.activity.licensed = true;
                                this.pendingApk = offerApp;
                                OfferInfo.markAwarded(packageName, this.activity);
                                FileUtils.deleteQuietly(apkFile);
                            }
                        }
                    }
                }
            }
        }
        if (isFinished()) {
            // Status 1 means an app was just launched, so nothing more is done. Status 2 calls
            // onActivated.
            switch (this.activity.getLicenseStatus()) {
                case (byte) 1:
                    return;
                case (byte) 2:
                    this.activity.onActivated();
                    return;
                default:
                    // With a pending award, the license is written with counter 1, so under the
                    // default threshold of 2 the next status check launches that app. Without one,
                    // counter 2 is written and the activity is marked activated.
                    if (this.pendingApk != null) {
                        LicenseStore.writeOfferLicense(this.activity, 1L, this.pendingApk);
                        return;
                    } else {
                        LicenseStore.writeOfferLicense(this.activity, 2L, this.pendingApk);
                        this.activity.activated = true;
                        return;
                    }
            }
        }
        OfferBatch offerBatch = new OfferBatch(host, response(OfferType.GET_OFFERS));
        // Modes 1 and 2 list every offer not yet installed. If that list is empty, activation is
        // granted instead.
        if (offerBatch.mode == 1 || offerBatch.mode == 2) {
            if (!this.checkOnly || offerBatch.mandatory) {
                ArrayList arrayList = new ArrayList();
                Iterator it = offerBatch.groups.iterator();
                while (it.hasNext()) {
                    Iterator it2 = ((OfferGroup) it.next()).offers.iterator();
                    while (it2.hasNext()) {
                        OfferInfo offerInfo = (OfferInfo) it2.next();
                        if (!offerInfo.installed) {
                            arrayList.add(offerInfo);
                        }
                    }
                }
                if (arrayList.isEmpty()) {
                    new Handler().post(new NoOffersRunnable(this));
                    return;
                }
                // The previous presenter is unregistered before being replaced, so only one stays
                // registered.
                this.activity.dismissOfferDialog();
                this.activity.offerPresenter = new InstallWatcher(host, offerBatch.mode, offerBatch, arrayList);
                this.activity.offerPresenter.showOfferWall();
            }
        } else if (!this.checkOnly || offerBatch.mandatory) {
            // Any other mode shows a single picked offer.
            OfferDetail offerDetail = offerBatch.pickOffer(host);
            if (offerDetail == null) {
                new Handler().post(new NullOfferRunnable(this));
                return;
            }
            this.activity.dismissOfferDialog();
            this.activity.offerPresenter = new InstallWatcher(host, offerDetail);
            AppConfig activationState = this.activity.getActivationState();
            // With noticeInstall set, a dialog comes first and both its button and cancel go to
            // the presenter. Without it, the presenter starts at once.
            if (activationState != null && activationState.noticeInstall) {
                String message;
                if (activationState.showSizeNoWifi) {
                    boolean onWifi = false;
                    ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService("connectivity");
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                            // Type 1 is ConnectivityManager.TYPE_WIFI. No manager, no available
                            // network, or any other type counts as off Wi-Fi.
                            onWifi = activeNetworkInfo.getType() == 1;
                        }
                    }
                    // Mention the download size when off Wi-Fi and nothing is downloaded yet
                    if (!onWifi && offerDetail.cachedApk == null && offerDetail.apkFile == null) {
                        message = "\u8bf7\u6309\u63d0\u793a\u5b89\u88c5\u8f6f\u4ef6\uff0c\u6c38\u4e45\u6fc0\u6d3b\u672c\u8f6f\u4ef6\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01 (\u7ea6\u9700\u4e0b\u8f7d"
                                + StringUtils.formatSize(offerDetail.offer.size) + ",\u63a8\u8350\u5728Wifi\u73af\u5883\u4e0b\u6fc0\u6d3b)";
                    } else {
                        message = "\u8bf7\u6309\u63d0\u793a\u5b89\u88c5\u8f6f\u4ef6\uff0c\u6c38\u4e45\u6fc0\u6d3b\u672c\u8f6f\u4ef6\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01";
                    }
                } else {
                    message = "\u8bf7\u6309\u63d0\u793a\u5b89\u88c5\u8f6f\u4ef6\uff0c\u6c38\u4e45\u6fc0\u6d3b\u672c\u8f6f\u4ef6\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01";
                }
                new AlertDialog.Builder(this.activity).setIcon(this.activity.getPackageManager().getApplicationIcon(this.activity.getApplicationInfo())).setTitle("\u6b22\u8fce\u4f7f\u7528").setMessage(message).setCancelable(true).setOnCancelListener(this.activity.offerPresenter).setPositiveButton("\u4e0b\u4e00\u6b65", this.activity.offerPresenter).show();
                return;
            }
            this.activity.offerPresenter.start();
        }
    }

    /**
     * Builds three requests in a fixed order: the local APK list, an id request, and an empty
     * GET_OFFERS request whose response runOfferFlow reads.
     */
    public final ApiRequest[] buildRequests() {
        ApiRequest[] apiRequestArr = new ApiRequest[3];
        apiRequestArr[0] = localApkRequest(true, this.localApks);
        ActivationActivity host = this.host;
        apiRequestArr[1] = ApiTask.idRequest("apk:000000");
        apiRequestArr[2] = new ApiRequest(OfferType.GET_OFFERS, new JSONObject());
        return apiRequestArr;
    }
}
