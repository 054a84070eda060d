package mobi.jaldafen.textpager;

/**
 * One row of the table of contents: a chapter and its pager page. Row 0 is the cover, with a null
 * chapter and page 0.
 */
final class ContentsItem {

    final Chapter chapter;

    /**
     * An index into the pager's children, not a chapter index.
     */
    final int page;

    ContentsItem(Chapter chapter, int page) {
        this.chapter = chapter;
        this.page = page;
    }
}
