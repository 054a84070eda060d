/*
 * Turns one group's offers array into OfferInfo items, each checking at build time whether its
 * package is installed or already awarded; a missing array gives an empty group.
 */
package mobi.jaldafen.textpager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfferGroup {
    /** OfferInfo items in the server's order. */
    final List offers = new ArrayList();

    OfferGroup(Context context, JSONObject json) {
        JSONArray array = json.optJSONArray("offers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject offer = array.optJSONObject(i);
                if (offer != null) {
                    this.offers.add(new OfferInfo(context, offer));
                }
            }
        }
    }
}
