/*
 * Abstract subtype of AttributeFormatter that adds no members of its own.
 */
package QualaRex;

public abstract class BaseHandler extends AttributeFormatter
{
}
