package QualaRex;

/**
 * rsb:check attr="..." [value="..."]: runs its children when the attribute has a value (equal to
 * value when given), else the rsb:else child.
 */
class CheckElement extends IfTag
{
	public CheckElement(ElementNode node) throws SourceLocatedException
	{
		element = node;
		readAttributes("rsb:check", true);
		if (attr == null)
			throw new SourceLocatedException("rsb:check", "Attribute 'attr' must be specified for rsb:check.", element);
		tagName = "check";
		operator = (value == null) ? "isnotnull" : "equals";
	}
}
