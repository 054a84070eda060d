/*
 * Posted by OfferCheckTask when every listed offer is already installed. On the handler's thread
 * it marks the task's activity activated.
 */
package mobi.jaldafen.textpager;

final class NoOffersRunnable implements Runnable {
    final OfferCheckTask task;
    NoOffersRunnable(OfferCheckTask offerCheckTask) {
        this.task = offerCheckTask;
    }

    @Override
    public final void run() {
        this.task.activity.setActivated();
    }
}
