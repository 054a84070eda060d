/*
 * An abstract Activity base that gates a subclass's features behind an activation check driven by
 * an offer service it binds in onCreate. Once the service connects, manager holds the provider.
 * Its fetchOffers result (an AppConfig) feeds tryActivate, getLicenseStatus and isFullyActivated,
 * which all see a null config until then. tryActivate reads a signed license file through
 * LicenseStore: status 2 marks the activity activated, status 1 means a promoted app was just
 * launched and its counter raised, and status 0 leads to OnlineActivationTask or OfferCheckTask.
 * Subclasses supply the service class, click ids, content setup and menu handling, and both clicks
 * and menu items reach onMenuAction.
 */
package mobi.jaldafen.textpager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActivationActivity extends Activity implements ServiceConnection, View.OnClickListener {
    /**
     * Cached display density. A value of -1 means it has not been read yet; getDensity fills it on
     * first use.
     */
    float density = -1.0f;

    float lastScale = -1.0f;
    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values. For example, 10 dp at
     * density 1.5 gives 15.5, which becomes 15.
     */
    public final int dpToPx(float dp) {
        return (int) (getDensity() * dp + 0.5f);
    }

    public final int bigDecimalToPx(BigDecimal dp) {
        // The value is divided by 1.5 before density is applied. For example, 6 at density 2.0
        // gives 6 / 1.5 * 2 + 0.5 = 8.5, which is cast to 8.
        return (int) (dp.floatValue() / 1.5f * getDensity() + 0.5f);
    }

    public final int readDpParam(ParamStore paramStore, String key, int defaultPx) {
        // A missing key returns defaultPx unchanged, so the default must already be in pixels; a
        // present value goes through bigDecimalToPx.
        BigDecimal value = paramStore.getDecimal(key);
        return value != null ? bigDecimalToPx(value) : defaultPx;
    }

    final Intent getLaunchIntent(String packageName) {
        // Any exception from the package manager is turned into null, so callers only need to test
        // for null.
        try {
            return getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Throwable t) {
            return null;
        }
    }

    protected abstract void initContent();

    final void launchWithToast(Intent intent, String toastMsg) {
        // A null intent does nothing at all. The toast appears only after startActivity and only
        // for a non-empty message.
        if (intent != null) {
            startActivity(intent);
            if (StringUtils.isNotEmpty(toastMsg)) {
                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Time of the last back press in milliseconds. Zero means nothing is pending, so the next
     * press only arms the timer.
     */
    long lastBackPressTime = 0;
    protected abstract boolean onMenuAction(int menuId);

    /**
     * Returns true when the caller may go on. That happens when the activity is already activated,
     * the required level is below the config's freeTimes, status is 2, or a config exists but is
     * not audited. Returns false while a launch or an asynchronous task is pending.
     */
    public final boolean tryActivate(int requiredFreeLevel, boolean forceRetry) {
        boolean flag = true;
        if (!this.activated) {
            AppConfig activationState = getActivationState();
            int currentFreeLevel = -1;
            if (activationState != null) {
                currentFreeLevel = activationState.freeTimes;
            }
            // A missing config or a negative freeTimes counts as 0, so any level of 0 or more
            // reaches the license check. With freeTimes 3, levels 0 to 2 pass freely and level 3
            // is checked.
            if (requiredFreeLevel >= (currentFreeLevel < 0 ? 0 : currentFreeLevel)) {
                byte status = getLicenseStatus();
                if (status == 2) {
                    this.activated = true;
                    // WarmUpRunnable is posted to the current thread's looper rather than run
                    // inline.
                    new Handler().post(new WarmUpRunnable(this));
                } else if (status == 1) {
                    flag = false;
                } else if (activationState == null || activationState.audited) {
                    if (activationState == null) {
                        // Without a bound service nothing is fetched. When OnlineActivationTask
                        // gets its result, it calls tryActivate again with level 0.
                        if (this.manager == null) {
                            flag = false;
                        } else {
                            new OnlineActivationTask(this, forceRetry).start(AppPaths.activationParams(this));
                            flag = false;
                        }
                    } else {
                        // The offer check runs asynchronously and its outcome is handled in
                        // OfferCheckTask.runOfferFlow, so this call returns false.
                        OfferCheckTask offerCheckTask = new OfferCheckTask(this, forceRetry);
                        offerCheckTask.execute("准备中", "激活失败，请检查网络是否正常连接再重试", offerCheckTask.buildRequests());
                        flag = false;
                    }
                }
            }
        }
        return flag;
    }
    /**
     * Returns 0 when there is no valid license or nothing to launch. Returns 2 once the stored
     * counter reaches the config's offerTimes (2 with no config). Otherwise returns 1 after
     * launching the app named in the license and storing counter + 1. For example, with a
     * threshold of 2, a license with counter 1 launches once and is rewritten as 2, so the next
     * call returns 2.
     */
    final byte getLicenseStatus() {
        LicenseBlock license = LicenseStore.readLicense(this, AppPaths.licenseFile(this));
        if (license == null) {
            return (byte) 0;
        }
        AppConfig config = getActivationState();
        if (license.counter >= (config != null ? (long) config.offerTimes : 2)) {
            this.licensed = false;
            this.activated = true;
            return (byte) 2;
        }
        JSONObject licenseJson = license.toJson();
        if (licenseJson == null) {
            return (byte) 0;
        }
        String packageName = licenseJson.optString("pkg_name");
        JSONObject intentJson = licenseJson.optJSONObject("o_intent");
        // The intent stored in the license is preferred, and the package's launch intent is the
        // fallback.
        Intent intent = intentJson != null ? OfferInfo.buildIntent(packageName, intentJson) : null;
        if (intent == null) {
            intent = getLaunchIntent(packageName);
        }
        if (intent == null) {
            return (byte) 0;
        }
        launchWithToast(intent, licenseJson.optString("o_active_toast", ""));
        // Rewrite the license file with the launch counter increased by one
        long counter = license.counter + 1L;
        ByteSlice payload = license.payload;
        File file = AppPaths.licenseFile(this);
        // The bytes written here follow the layout LicenseStore.readLicense verifies, so the
        // rewritten file still passes its digest check.
        byte[] counterBytes = new byte[8];
        ByteSlice counterSlice = new ByteSlice(counterBytes);
        ByteUtil.putLong(counterBytes, counter);
        byte[] keyBytes = StringUtils.utf8Bytes(AppPaths.deviceKey(this));
        byte[] digest = Sha256Digest.sha256Slices(counterSlice, payload, new ByteSlice(keyBytes));
        try {
            file.getParentFile().mkdirs();
            ByteSlice[] parts = {counterSlice, payload, new ByteSlice(digest)};
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                for (ByteSlice part : parts) {
                    outputStream.write(part.data, part.offset, part.length);
                }
            } finally {
                FileUtils.closeQuietly(outputStream);
            }
        } catch (Throwable th) {
        }
        // Setting licensed makes onResume re-check the status when the user comes back from the
        // launched app.
        this.licensed = true;
        return (byte) 1;
    }

    /**
     * Once true, tryActivate skips every check. It is set by status 2, setActivated, or
     * OfferCheckTask.
     */
    boolean activated = false;
    /**
     * True while a launched or awarded offer app is pending. Status 2 clears it.
     */
    boolean licensed = false;

    protected final void setActivated() {
        this.activated = true;
    }

    protected final boolean isBound() {
        return this.manager != null;
    }

    /**
     * Reads the decrypted asset "s" and keeps only keys whose string value is non-empty. A missing
     * or unreadable asset yields an empty ParamStore.
     */
    public final ParamStore loadParams() {
        HashMap params = new HashMap();
        JSONObject jsonConfig = loadJsonAsset("s");
        if (jsonConfig != null) {
            Iterator iterator = jsonConfig.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = jsonConfig.optString(key);
                if (value.length() > 0) {
                    params.put(key, value);
                }
            }
        }
        return new ParamStore(params);
    }

    /**
     * The current offer UI. dismissOfferDialog unregisters it before OfferCheckTask installs a new
     * one.
     */
    InstallWatcher offerPresenter = null;

    private float getDensity() {
        if (this.density < 0.0f) {
            this.density = getResources().getDisplayMetrics().density;
        }
        return this.density;
    }

    /**
     * Set in onServiceConnected and cleared on disconnect. While it is null, getActivationState
     * returns null and online activation cannot start.
     */
    OfferProvider manager;
    ServiceBinding binding;
    protected static void warmUp() {
    }
    protected final JSONObject loadJsonAsset(String fileName) {
        try {
            // The asset name is mapped by AppPaths.assetName and the bytes are decrypted before
            // being parsed as UTF-8. Any failure, including a bad decrypt or bad JSON, returns
            // null.
            byte[] decrypted = AppPaths.decrypt(FileUtils.readAssetBytes(getAssets(), AppPaths.assetName(fileName)));
            return new JSONObject(new String(decrypted, "UTF-8"));
        } catch (Throwable e) {
            return null;
        }
    }

    protected final JSONArray loadJsonArrayAsset(String fileName) {
        try {
            byte[] decrypted = AppPaths.decrypt(FileUtils.readAssetBytes(getAssets(), AppPaths.assetName(fileName)));
            return new JSONArray(new String(decrypted, "UTF-8"));
        } catch (Throwable e) {
            return null;
        }
    }

    final void dismissOfferDialog() {
        // Unregisters the presenter and clears the field, so calling this twice is harmless.
        if (this.offerPresenter != null) {
            this.offerPresenter.unregister();
            this.offerPresenter = null;
        }
    }

    private void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        // Flags change only when the current state differs.
        if (((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) != fullScreen) {
            window.setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected final void resetBackTimer() {
        this.lastBackPressTime = 0;
    }

    public final void showAbout() {
        DismissListener listener = new DismissListener();
        new AlertDialog.Builder(this).setTitle("\u5173\u4e8e").setMessage(AppPaths.aboutText(this)).setCancelable(true).setPositiveButton("\u5173\u95ed", listener).setOnCancelListener(listener).show();
    }

    protected abstract void onActivated();

    protected abstract int[] getClickIds();

    protected abstract Class getServiceClass();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Service binding is asynchronous, so manager is still null while initContent runs.
        // initContent comes after setContentView and bindClickListeners so the layout's views
        // already exist.
        super.onCreate(savedInstanceState);
        onBeforeInit();
        this.binding = new ServiceBinding();
        bindService(new Intent(this, getServiceClass()), this, Context.BIND_AUTO_CREATE);
        setFullScreen(false);
        setContentView(R.layout.main);
        bindClickListeners(getClickIds());
        initContent();
    }

    protected void onBeforeInit() {
    }

    private void bindClickListeners(int... viewIds) {
        if (viewIds != null) {
            for (int id : viewIds) {
                // Ids with no matching view in the layout are skipped.
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ActivationBinder. fetchOffers is called with true once here, and
        // later reads through getActivationState pass false.
        this.manager = ((ActivationBinder) service).getProvider();
        if (this.manager != null) {
            this.manager.fetchOffers(true);
        }
        onServiceReady();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.manager = null;
    }

    protected void onServiceReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is re-checked only while an offer launch is pending, and reaching status 2
        // then calls onActivated.
        if (this.licensed && getLicenseStatus() == (byte) 2) {
            onActivated();
        }
    }

    @Override
    protected void onStop() {
        // onStop only releases the binding. onDestroy also unbinds the service and drops the
        // binding.
        if (this.binding != null) {
            this.binding.release();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dismissOfferDialog();
        unbindService(this);
        if (this.binding != null) {
            this.binding.release();
            this.binding = null;
        }
        super.onDestroy();
    }

    protected final void toggleFullScreen() {
        // Sets full screen when the flag is currently clear, and clears it otherwise.
        setFullScreen((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuAction(item.getItemId());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return onMenuAction(item.getItemId());
    }

    @Override
    public void onBackPressed() {
        handleDoubleBackExit();
    }

    public final boolean handleDoubleBackExit() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms finish the activity. Presses at 0 and 1500 exit; presses at 0
        // and 2500 only re-arm the timer and show the toast again.
        if (now - this.lastBackPressTime < 2000L) {
            finish();
        } else {
            this.lastBackPressTime = now;
            Toast.makeText(this, "\u5feb\u901f\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u5c06\u9000\u51fa", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Any click resets the back timer. Views with ids of 0 or below, such as View.NO_ID, are
        // not dispatched.
        this.lastBackPressTime = 0;
        int viewId = view.getId();
        if (viewId > 0) {
            onMenuAction(viewId);
        }
    }

    public final int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public final DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    protected final boolean isNetworkReady() {
        return ResourceUtils.isNetworkReady(this);
    }

    public final AppConfig getActivationState() {
        return this.manager != null ? this.manager.fetchOffers(false) : null;
    }

    public final boolean isFullyActivated() {
        AppConfig activationState = getActivationState();
        // True only when a config is present and marked audited.
        return activationState != null && activationState.audited;
    }
}
