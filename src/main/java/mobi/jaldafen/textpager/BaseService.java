/*
 * Creates the OfferProvider once in onCreate, and each onBind returns a new ActivationBinder
 * around that same provider, so bound activities share its config.
 */
package mobi.jaldafen.textpager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps one OfferProvider for every activity that binds it.
 */
public class BaseService extends Service {
    OfferProvider provider;

    @Override
    public void onCreate() {
        super.onCreate();
        this.provider = new OfferProvider(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ActivationBinder(this.provider);
    }
}
