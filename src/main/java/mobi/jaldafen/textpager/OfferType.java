package mobi.jaldafen.textpager;

/**
 * Kinds of offer-server request; name() is the key in requests and answers.
 */
enum OfferType {
    /**
     * Renaming a constant changes its key in requests and answers, since name() is sent as it is.
     */
    AWARD, ID, GET_OFFERS
}
