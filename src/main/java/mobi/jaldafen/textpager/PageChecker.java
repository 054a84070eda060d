/*
 * Answers whether a given page index may be shown.
 */
package mobi.jaldafen.textpager;

interface PageChecker {

    boolean isPageAvailable(int page);
}
