package QualaRex;

/**
 * rsb:equals attr="..." value="...": runs its children when the attribute has the value.
 */
class EqualsElement extends IfTag
{
	public EqualsElement(ElementNode node) throws SourceLocatedException
	{
		element = node;
		readAttributes("rsb:equals", true);
		tagName = "equals";
		if (attr == null || value == null)
			throw new SourceLocatedException("rsb:equals", "Attribute 'attr' and 'value' must be specified for rsb:equals.", element);
	}
}
