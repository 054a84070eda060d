/*
 * Feeds a table-of-contents list from the reader activity's pageItems. Position 0 is a cover row
 * showing the book title, and later positions are ContentsItem rows whose layout depends on the
 * chapter. A top-level chapter uses one of two layouts, depending on whether it has an icon, and a
 * child chapter uses an indented layout. getItemViewType and getViewTypeCount must agree with the
 * layouts getView inflates, because the list hands back a recycled convertView only of the same
 * type. Every row takes its text styles, sizes and colors from the theme store by key.
 */
package mobi.jaldafen.textpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class ContentsAdapter extends BaseAdapter {
    
    /**
     * Source of the item list, book title, inflater, asset loader and dp conversion used by every
     * row.
     */
    final ReaderActivity panel;
    
    /**
     * Pixel width given to chapter icons and added to the left padding of child rows.
     */
    final int indent;

    final ParamStore theme;

    ContentsAdapter(ReaderActivity panel, int indent, ParamStore theme) {
        this.panel = panel;
        this.indent = indent;
        this.theme = theme;
    }

    @Override
    public final int getCount() {
        return panel.pageItems.size();
    }

    public final Object getItem(int position) {
        return panel.pageItems.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Types are 0 for the cover, 1 for a top-level chapter without an icon, 2 for one with an
        // icon and 3 for a child chapter. Type 4 covers any position at or past pageItems.size().
        if (position == 0) {
            return 0;
        }
        if (position < panel.pageItems.size()) {
            ContentsItem item = (ContentsItem) panel.pageItems.get(position);
            if (item.chapter.parent == null) {
                if (item.chapter.hasIcon()) {
                    return 2;
                }
                return 1;
            }
            return 3;
        }
        return 4;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // A recycled view for position 0 has type 0, so it already holds the cover layout.
        if (position == 0) {
            itemView = convertView;
            if (itemView == null) {
                LayoutInflater inflater = panel.getLayoutInflater();
                itemView = inflater.inflate(R.layout.toc_cover, null);
            }

            TextView text = (TextView) itemView.findViewById(R.id.title);
            text.setText(panel.book.title);
            theme.applyTextStyle("zb.index.title", text);

            View border = itemView.findViewById(R.id.toc_title_border_bottom);
            theme.applySize(panel, "zb.index.title.border.bottom.h", border);
            theme.applyColor("zb.index.title.border.bottom.color", border);
            return itemView;
        } else if (position < panel.pageItems.size()) {
            ContentsItem item = (ContentsItem) panel.pageItems.get(position);
            Chapter chapter = item.chapter;
            if (chapter.parent == null) {
                String title = chapter.title;
                if (chapter.hasIcon()) {
                    // The first chapter row sits directly under the cover, so only positions above
                    // 1 show a separator.
                    boolean showSep = position > 1;
                    itemView = convertView;
                    if (itemView == null) {
                        LayoutInflater inflater = panel.getLayoutInflater();
                        itemView = inflater.inflate(R.layout.toc_level1_with_icon, null);
                    }

                    BitmapViewInAsset icon = (BitmapViewInAsset) itemView
                            .findViewById(R.id.toc_item_icon);
                    // The icon is indent wide and 10dp taller than that. For example, if
                    // dpToPx(10) yields 20, an indent of 48 gives a 48 by 68 icon.
                    icon.getLayoutParams().width = indent;
                    icon.getLayoutParams().height = indent + panel.dpToPx(10.0F);
                    // A new AssetImageBlock is built on every bind, while the bitmap itself comes
                    // from the shared asset cache.
                    icon.setSource(new AssetImageBlock(panel.assetLoader, chapter.icon));

                    TextView text = (TextView) itemView.findViewById(R.id.title);
                    text.setText(title);
                    theme.applyTextStyle("zb.index.line1.text", text);

                    // The separator is toggled on every bind, because a recycled row may come from
                    // a position with the opposite setting.
                    ViewUtils.setPlaceholderVisible(itemView, showSep);
                    if (showSep) {
                        View sep = itemView.findViewById(R.id.toc_item_sep);
                        theme.applyColor("zb.index.line1.sep.color", sep);
                    }

                } else {
                    boolean showSep = position > 1;
                    itemView = convertView;
                    if (itemView == null) {
                        LayoutInflater inflater = panel.getLayoutInflater();
                        itemView = inflater.inflate(R.layout.toc_item_level1, null);
                    }

                    TextView text = (TextView) itemView.findViewById(R.id.title);
                    text.setText(title);
                    theme.applyTextStyle("zb.index.line1.text", text);

                    ViewUtils.setPlaceholderVisible(itemView, showSep);
                    if (showSep) {
                        View sep = itemView.findViewById(R.id.toc_item_sep);
                        theme.applyColor("zb.index.line1.sep.color", sep);
                    }
                }
                return itemView;
            } else {
                String title = chapter.title;
                // True when the chapter is the last slot in its parent's children, for example
                // index 2 of 3 children.
                boolean lastChild = chapter.parent != null
                        && chapter.parent.children.size() - 1 == chapter.index;

                itemView = convertView;
                if (itemView == null) {
                    LayoutInflater inflater = panel.getLayoutInflater();
                    itemView = inflater.inflate(R.layout.toc_item_child, null);
                }

                TextView text = (TextView) itemView.findViewById(R.id.title);
                text.setText(title);
                // Child titles are indented by 37dp plus indent, keeping the existing top, right
                // and bottom padding.
                text.setPadding(panel.dpToPx(37.0F) + indent, text.getPaddingTop(), text
                        .getPaddingRight(), text.getPaddingBottom());
                theme.applyTextStyle("zb.index.line2.text", text);

                // The last child of a group gets 12dp of bottom padding. Other rows reset it to 0,
                // which clears padding left on a recycled view.
                itemView.setPadding(0, 0, 0, lastChild ? panel.dpToPx(12.0F) : 0);
                return itemView;
            }
        }
        // Reached only for positions at or past pageItems.size(), and it returns null.
        return itemView;
    }

    @Override
    public final int getViewTypeCount() {
        // Five types, 0 to 4, matching the values getItemViewType returns.
        return 5;
    }
}
