/*
 * Click handler that moves the pager back one page. On page 0 or below it does nothing, so
 * selectPage never receives a negative index.
 */
package mobi.jaldafen.textpager;

import android.view.View;

final class SafePrevPageClickListener implements View.OnClickListener {

    final ReaderActivity panel;

    SafePrevPageClickListener(ReaderActivity panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        int page = panel.pager.getCurrentPage();
        if (page <= 0) {
            return;
        }
        panel.pager.selectPage(page - 1);
    }

}
