package QualaRex;

/**
 * rsb:notexists / rsb:null attr="...": runs its children when the attribute has no value.
 */
class NotExistsElement extends IfTag
{
	public NotExistsElement(ElementNode node) throws SourceLocatedException
	{
		element = node;
		readAttributes("rsb:notexists", false);
		tagName = "notexists";
		if (attr == null && item == null)
			throw new SourceLocatedException("rsb:notexists", "Attribute 'attr' must be specified for rsb:notexists.", element);
	}
}
