/*
 * Drives ReaderActivity through its activation rules with the helpers of ReaderTestBase: some
 * tests start the local offer server, others hand the config straight to the provider with
 * setCallback so no fetch is needed. Fixtures come from stubs/config.json and stubs/offers.json,
 * read relative to the working directory. The licence tests go through LicenseStore and AppPaths
 * on the Robolectric application, and httpThreads shows whether a request thread was started.
 */
package mobi.jaldafen.textpager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The activation gate as ReaderActivity joins it: config fetch, offer flow, licence counting. */
public class ActivationTest extends ReaderTestBase {
    /**
     * Package of the offer used below; the install test adds it to the shadow package manager and
     * expects it as the licence's pkg_name.
     */
    static final String PKG = "net.offerdemo.weather";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Raw config bytes; setCallback(config()) gives the provider the config as if it had been
     * fetched, with no server involved.
     */
    static ByteSlice config() throws Exception {
        return new ByteSlice(Files.readAllBytes(Paths.get("stubs/config.json")));
    }

    /**
     * The first offer of the first group; its url is what the positive button opens, and its
     * package is PKG.
     */
    static JSONObject offer() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/offers.json")), UTF_8))
                .getJSONArray("groups").getJSONObject(0).getJSONArray("offers").getJSONObject(0);
    }

    /** Server up, no config: page 1 is refused until the fetched config opens it. */
    ReaderActivity fetchConfig() throws Exception {
        startServer();
        ReaderActivity r = launch();
        // Refused while the config is still being fetched; the page stays at 0 and then opens by
        // itself once the config arrives.
        assertFalse(r.pager.selectPage(1));
        assertEquals(0, r.pager.getCurrentPage());
        waitFor(() -> r.pager.getCurrentPage() == 1);
        return r;
    }

    /** Each request runs on a new "HttpTask #n" thread (ThreadFactoryImpl). */
    static Set<String> httpThreads() {
        // Only live threads are listed and a finished one drops out, so a name absent from an
        // earlier snapshot means a new request thread.
        return Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(n -> n.startsWith("HttpTask")).collect(Collectors.toSet());
    }

    @Test
    public void freeChapterOpensOnceConfigArrives() throws Exception {
        assertEquals(1, fetchConfig().pager.getCurrentPage());
    }

    @Test
    public void offlineFirstPageAsksToGoOnline() throws Exception {
        // No server is started here, so the config fetch fails and a toast asks the user to go
        // online.
        ReaderActivity r = launch();
        assertFalse(r.pager.selectPage(1));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("\u8bf7\u8054\u7f51\u6fc0\u6d3b\u672c\u5e94\u7528", ShadowToast.getTextOfLatestToast());
        assertEquals(0, r.pager.getCurrentPage());
    }

    @Test
    public void configIsSavedAndReadAgain() throws Exception {
        fetchConfig();
        server.stop();
        // Cleared so the @After stop does not stop it a second time; any later request now fails.
        server = null;
        OfferProvider fresh = new OfferProvider(app);
        // A new provider gives nothing for false, but true returns the copy saved by the earlier
        // fetch, with freeTimes 2.
        assertNull(fresh.fetchOffers(false));
        assertEquals(2, fresh.fetchOffers(true).freeTimes);
        // A new start offline opens the free page from the saved copy.
        assertTrue(launch().pager.selectPage(1));
    }

    @Test
    public void offerInstalledAwardsLicence() throws Exception {
        startServer();
        ReaderActivity r = launch();
        // The config is handed over directly; page 3 lies past the free pages, so selecting it
        // opens the offer dialog once the offers load from the server.
        r.manager.setCallback(config());
        assertFalse(r.pager.selectPage(3));
        waitFor(() -> r.offerPresenter != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u6b22\u8fce\u4f7f\u7528", shadowOf(dialog).getTitle().toString());

        // Accepting the offer leaves an APK for PKG at AppPaths.apkFile and opens the offer url
        // with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PKG, OfferApp.load(app, AppPaths.apkFile(app, PKG)).packageName());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(offer().getString("url"), view.getDataString());

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Installing the package and sending ACTION_PACKAGE_ADDED, as the system would, makes the
        // app write the licence file.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        File licence = AppPaths.licenseFile(app);
        waitFor(licence::exists);
        LicenseBlock block = LicenseStore.readLicense(app, licence);
        // A fresh licence counts 1, and page 3 is only pending, not yet opened.
        assertEquals(1, block.counter);
        assertEquals(PKG, block.toJson().getString("pkg_name"));
        assertEquals(3, r.pager.pendingPage);
    }

    @Test
    public void licenceLaunchesOfferUntilOfferTimes() throws Exception {
        ReaderActivity r = launch();
        r.manager.setCallback(config());
        // A licence for the offer counted at 1; each pass of the loop expects one launch of the
        // offer's MainActivity and the counter one higher.
        LicenseStore.writeOfferLicense(app, 1, new OfferApp(offer()));
        assertFalse(r.pager.selectPage(3));
        for (long counter = 2; counter <= 3; counter++) {
            Intent launched = shadowOf(app).getNextStartedActivity();
            assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), launched.getComponent());
            assertEquals(counter, LicenseStore.readLicense(app, AppPaths.licenseFile(app)).counter);
            assertEquals(0, r.pager.getCurrentPage());
            // Pause and resume, as coming back from the launched app does; each resume goes on to
            // the next step.
            controller.pause().resume();
        }
        // After counter 3 no launch follows: the app counts as activated and the pending page 3
        // opens.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(r.activated);
        assertEquals(3, r.pager.getCurrentPage());
    }

    @Test
    public void licenceFileIsCheckedForLengthDigestAndDevice() throws Exception {
        File f = new File(app.getFilesDir(), "l.dat");
        byte[] payload = "{\"pkg_name\":\"p\"}".getBytes(UTF_8);
        // Counter 7 with a small JSON payload; readLicense gives both back while the length, the
        // digest and the device all match.
        LicenseStore.writeLicenseFile(app, f, 7, payload);
        LicenseBlock good = LicenseStore.readLicense(app, f);
        assertEquals(7, good.counter);
        assertEquals("{\"pkg_name\":\"p\"}", good.payload.asString("UTF-8"));

        byte[] bytes = Files.readAllBytes(f.toPath());
        bytes[10] ^= 1; // a payload byte
        Files.write(f.toPath(), bytes);
        // One flipped bit breaks the digest, so the file reads as null.
        assertNull(LicenseStore.readLicense(app, f));

        // 39 bytes whose digest is right: only the length rule refuses it.
        byte[] head = {0, 0, 0, 0, 0, 0, 7};
        // Digest of the head bytes and this device's key is 32 bytes, so 7 + 32 = 39 with no
        // payload at all.
        byte[] digest = Sha256Digest.sha256(head, AppPaths.deviceKey(app).getBytes(UTF_8));
        byte[] shortFile = new byte[39];
        System.arraycopy(head, 0, shortFile, 0, 7);
        System.arraycopy(digest, 0, shortFile, 7, 32);
        Files.write(f.toPath(), shortFile);
        assertNull(LicenseStore.readLicense(app, f));

        LicenseStore.writeLicenseFile(app, f, 7, payload);
        // A new ANDROID_ID gives a new device key, so the same well-formed file no longer matches.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertNull(LicenseStore.readLicense(app, f));
    }

    @Test
    public void tryActivateBranches() throws Exception {
        ReaderActivity r = launch();
        OfferProvider provider = r.manager;
        Set<String> before = httpThreads();
        // With the service gone, tryActivate refuses even page 0.
        r.onServiceDisconnected(null);
        assertFalse(r.tryActivate(0, false));

        // Reconnected: page 1 is free, an unaudited config lets page 5 through, and so does the
        // activated state.
        r.onServiceConnected(null, new ActivationBinder(provider));
        provider.setCallback(config());
        assertTrue(r.tryActivate(1, false));
        String notAudited = new JSONObject(config().asString("UTF-8")).put("audited", false).toString();
        provider.setCallback(new ByteSlice(notAudited.getBytes(UTF_8)));
        assertTrue(r.tryActivate(5, false));
        provider.setCallback(config());
        r.setActivated();
        assertTrue(r.tryActivate(5, false));
        // None of these asked the server.
        assertTrue(before.containsAll(httpThreads()));
    }
}
