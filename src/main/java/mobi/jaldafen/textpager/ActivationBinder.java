/*
 * Binder that hands the service's OfferProvider to any activity bound to it through getProvider.
 */
package mobi.jaldafen.textpager;

import android.os.Binder;

final class ActivationBinder extends Binder {
    private final OfferProvider provider;

    ActivationBinder(OfferProvider provider) {
        this.provider = provider;
    }

    OfferProvider getProvider() {
        return this.provider;
    }
}
