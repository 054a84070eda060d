/*
 * Base for a document's content units. Each one creates a fresh LayoutNode that measures and draws
 * it.
 */
package mobi.jaldafen.textpager;

abstract class LayoutBlock {

    abstract LayoutNode createNode();
}
