package QualaRex;

/**
 * The base of SequenceElement. No caller uses a member of it, so it holds none.
 */
class BaseElement
{
}
