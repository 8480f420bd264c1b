package QualaRex;

/**
 * Adds nothing to ElementBase.
 */
class StubSection extends ElementBase
{
}
