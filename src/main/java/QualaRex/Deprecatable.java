package QualaRex;

/**
 * A tag handler of a structural tag (rsb:info, rsb:script, rsb:case, rsb:map ...); the parent
 * tags run it like any other tag handler.
 */
public interface Deprecatable extends ResponseHandler3
{
}
