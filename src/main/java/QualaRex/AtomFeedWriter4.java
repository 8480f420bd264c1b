package QualaRex;

/**
 * The Atom answer of an OData action: the items the action returns, written as an Atom feed
 * like the items of a query.
 */
class AtomFeedWriter4 extends AtomFeedWriter2
{
}
