/*
 * Click handler that moves the reader's pager to the page before the current one. Unlike
 * SafePrevPageClickListener, it passes -1 when on page 0.
 */
package mobi.jaldafen.textpager;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {

    final ReaderActivity panel;

    PrevPageClickListener(ReaderActivity panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        panel.pager.selectPage(panel.pager.getCurrentPage() - 1);
    }
}
