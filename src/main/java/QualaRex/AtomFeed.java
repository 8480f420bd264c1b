/*
 * Adds nothing to FeedBase, so an Atom feed uses its behavior unchanged.
 */
package QualaRex;

class AtomFeed extends FeedBase {
}
