/*
 * If the reader's autoFlip flag is still set, this clears it and calls goToPage(0, true). Clearing
 * the flag first makes any repeated run do nothing.
 */
package mobi.jaldafen.textpager;

final class PendingPageUpdate implements Runnable {

    final ReaderActivity panel;

    PendingPageUpdate(ReaderActivity panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        if (panel.autoFlip) {
            panel.autoFlip = false;
            panel.goToPage(0, true);
        }
    }
}
