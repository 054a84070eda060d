/*
 * Click handler that moves the reader's pager to the page after the current one.
 */
package mobi.jaldafen.textpager;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {

    final ReaderActivity panel;

    NextPageClickListener(ReaderActivity panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        panel.pager.selectPage(panel.pager.getCurrentPage() + 1);
    }
}
