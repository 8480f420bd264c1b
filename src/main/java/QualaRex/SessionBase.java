package QualaRex;

/**
 * Adds nothing of its own; all behaviour comes from EncodedIntegerValue.
 */
class SessionBase
    extends EncodedIntegerValue
{
}
