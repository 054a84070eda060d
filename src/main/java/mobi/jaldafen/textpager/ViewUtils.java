package mobi.jaldafen.textpager;

import android.view.View;

final class ViewUtils {
    /**
     * Shows or hides the row's separator (@id/toc_item_sep); a row without one is left as it is.
     */
    static void setPlaceholderVisible(View row, boolean visible) {
        View sep = row.findViewById(R.id.toc_item_sep);
        if (sep != null) {
            // GONE also gives up the separator's layout space.
            sep.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
