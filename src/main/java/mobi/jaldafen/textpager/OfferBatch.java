/*
 * Parses an answer into a mode, a mandatory flag and groups of OfferInfo, skipping group entries
 * that are not objects; pickOffer then walks the groups for the single-offer flow.
 */
package mobi.jaldafen.textpager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's GET_OFFERS answer.
 */
final class OfferBatch {
    final int mode;
    final boolean mandatory;
    /** OfferGroup items. */
    final List groups = new ArrayList();

    OfferBatch(ActivationActivity host, JSONObject json) {
        this.mode = json.optInt("mode");
        this.mandatory = json.optBoolean("mandatory");
        // A missing groups array leaves the list empty, so pickOffer returns null.
        JSONArray array = json.optJSONArray("groups");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.optJSONObject(i);
                if (group != null) {
                    this.groups.add(new OfferGroup(host, group));
                }
            }
        }
    }

    /**
     * The first offer not installed, in group then list order; null when there is none.
     */
    final OfferDetail pickOffer(ActivationActivity host) {
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((OfferGroup) it.next()).offers.iterator();
            while (it2.hasNext()) {
                OfferInfo offer = (OfferInfo) it2.next();
                // installed also counts offers awarded before, so those are skipped too; example:
                // groups [[A installed, B], [C]] give B.
                if (!offer.installed) {
                    return new OfferDetail(host, offer);
                }
            }
        }
        return null;
    }
}
