package QualaRex;

/**
 * Base class of BaseResult2; no caller uses a member of its own.
 */
class ResultBase
{
}
