/*
 * Supplies the BlockList that layout works from.
 */
package mobi.jaldafen.textpager;

interface BlockSource {

    BlockList getBlockList();
}
