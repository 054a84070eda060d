/*
 * Posted by OfferCheckTask when pickOffer returns no offer. It marks the task's activity activated
 * on the handler's thread.
 */
package mobi.jaldafen.textpager;

final class NullOfferRunnable implements Runnable {
    final OfferCheckTask task;
    NullOfferRunnable(OfferCheckTask offerCheckTask) {
        this.task = offerCheckTask;
    }

    @Override
    public final void run() {
        this.task.activity.setActivated();
    }
}
