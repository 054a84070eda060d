package mobi.jaldafen.textpager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.List;

/**
 * Presents an offer (or a wall of them), sends the user to its download and waits for its
 * package to be installed, then runs the activation gate again.
 */
final class InstallWatcher extends BroadcastReceiver implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final ActivationActivity host;
    /** The wall's OfferInfo items; null for a single offer. */
    final List offers;
    /** Null until picked on the wall. */
    OfferInfo offer;
    private AlertDialog dialog;
    private boolean registered = false;

    /**
     * The wall looks the same in modes 1 and 2, so mode and batch are not kept.
     */
    InstallWatcher(ActivationActivity host, int mode, OfferBatch batch, List offers) {
        this.host = host;
        this.offers = offers;
    }

    InstallWatcher(ActivationActivity host, OfferDetail detail) {
        this.host = host;
        this.offers = null;
        this.offer = detail.offer;
    }

    final void showOfferWall() {
        // Only for the wall; offers is null in the single-offer form.
        String[] titles = new String[this.offers.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((OfferInfo) this.offers.get(i)).title;
        }
        this.dialog = new AlertDialog.Builder(this.host).setTitle("\u8bf7\u4efb\u9009\u4e00\u6b3e\u8f6f\u4ef6\u5b89\u88c5\uff0c\u6c38\u4e45\u6fc0\u6d3b\u672c\u8f6f\u4ef6")
                .setItems(titles, this).setCancelable(true).setOnCancelListener(this).show();
    }

    /**
     * which >= 0 is an item of the wall; a button (negative which) starts the offer already set.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which >= 0 && this.offers != null && which < this.offers.size()) {
            this.offer = (OfferInfo) this.offers.get(which);
        }
        start();
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling does not drop a picked offer; start runs it, and does nothing if none was
        // picked.
        start();
    }

    /**
     * Does nothing while no offer is picked.
     */
    final void start() {
        if (this.offer == null) {
            return;
        }
        // The record is written before the download opens, so a later OfferDetail finds it. Each
        // start replaces the earlier record.
        LicenseStore.writeLicenseFile(this.host, AppPaths.apkFile(this.host, this.offer.packageName), 0L,
                StringUtils.utf8Bytes(this.offer.json.toString()));
        // Registered only once however often start runs, so one install broadcast leads to one
        // check.
        if (!this.registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // PACKAGE_ADDED carries a package: URI, so a filter without this scheme would match
            // nothing.
            filter.addDataScheme("package");
            this.host.registerReceiver(this, filter);
            this.registered = true;
        }
        try {
            this.host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.offer.url)));
        } catch (ActivityNotFoundException e) {
            // No browser: the receiver still waits for the package, however it gets installed.
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Installs of other packages are ignored and leave the receiver registered.
        if (this.offer != null && data != null && this.offer.packageName.equals(data.getSchemeSpecificPart())) {
            // Unregistered before activating, so a repeated broadcast cannot run the gate again.
            unregister();
            // Past every free level, as OnlineActivationTask does with the server's answer.
            if (this.host.tryActivate(Integer.MAX_VALUE, false)) {
                this.host.onActivated();
            }
        }
    }

    final void unregister() {
        // Each step checks its own state first, so unregister can be called more than once.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        if (this.registered) {
            this.registered = false;
            this.host.unregisterReceiver(this);
        }
    }
}
