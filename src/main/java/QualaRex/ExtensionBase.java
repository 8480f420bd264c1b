package QualaRex;

/**
 * Base class of ExtensionStub; no caller uses a member of its own.
 */
class ExtensionBase
{
}
