package QualaRex;

/**
 * Adds nothing of its own; all behaviour comes from SessionCore.
 */
class SessionBase
    extends SessionCore
{
}
