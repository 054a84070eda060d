/*
 * Treats page 0 and below as always available. For page n, it calls the reader's goToPage(n - 1,
 * false) and reports that call's result.
 */
package mobi.jaldafen.textpager;

final class ReaderPageChecker implements PageChecker {

    final ReaderActivity reader;

    ReaderPageChecker(ReaderActivity reader) {
        this.reader = reader;
    }

    @Override
    public final boolean isPageAvailable(int page) {
        if (page <= 0) {
            return true;
        }
        if (!reader.goToPage(page - 1, false)) {
            return false;
        }
        return true;
    }

}
