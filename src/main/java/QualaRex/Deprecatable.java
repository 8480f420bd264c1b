package QualaRex;

/**
 * A tag handler that a parent tag walks over as one of its branches (rsb:case, rsb:map ...).
 */
public interface Deprecatable extends ResponseHandler3
{
}
