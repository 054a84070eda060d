/*
 * Opens the page recorded for a tapped contents item. If the pager accepts the index, that page is
 * scrolled back to its top and then selected. Position 0 is also looked up in pageItems and cast,
 * so that entry must be a ContentsItem too.
 */
package mobi.jaldafen.textpager;

import android.view.View;
import android.widget.AdapterView;

final class TocItemClickListener implements AdapterView.OnItemClickListener {

    final ReaderActivity panel;

    TocItemClickListener(ReaderActivity panel) {
        this.panel = panel;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        ContentsItem i = (ContentsItem) panel.pageItems.get(position);
        if (panel.pager.isValidPage(i.page)) {
            View content = panel.pager.getChildAt(i.page);
            content.scrollTo(0, 0);
            panel.pager.selectPage(i.page);
        }
    }
}
