/*
 * One request of an ApiTask batch: its type's name keys the body.
 */
package mobi.jaldafen.textpager;

import org.json.JSONObject;

final class ApiRequest {
    final OfferType type;
    final JSONObject body;

    ApiRequest(OfferType type, JSONObject body) {
        this.type = type;
        this.body = body;
    }
}
