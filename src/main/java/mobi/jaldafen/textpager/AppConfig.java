package mobi.jaldafen.textpager;

import org.json.JSONObject;

/**
 * The activation server's settings for this install.
 */
final class AppConfig {
    final int freeTimes;
    final boolean audited;
    /**
     * Missing gives 2, the limit getLicenseStatus uses when there is no config.
     */
    final int offerTimes;
    final boolean noticeInstall;
    final boolean showSizeNoWifi;

    AppConfig(JSONObject json) {
        // A missing key gives 0 or false; only offerTimes has a default of its own.
        this.freeTimes = json.optInt("free_times");
        this.audited = json.optBoolean("audited");
        this.offerTimes = json.optInt("offer_times", 2);
        this.noticeInstall = json.optBoolean("notice_install");
        this.showSizeNoWifi = json.optBoolean("show_size_no_wifi");
    }
}
