package QualaRex;

/**
 * Base class of BaseCoreAdapter; no caller uses a member of its own.
 */
class CoreAdapter
{
}
