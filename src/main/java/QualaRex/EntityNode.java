/*
 * A documented item that also records its document's EntityType property; the no-argument
 * constructor leaves that type empty.
 */
package QualaRex;

public class EntityNode extends DocumentedItem
{
	private String entityType = "";
	
	public EntityNode()
	{
	}
	
	public EntityNode(String defaultParentName, HtmlParser document)
	{
		super(defaultParentName, document);
		
		entityType = document.getProperty("EntityType");
	}
	
	public String getEntityType()
	{
		return entityType;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
    {
       return super.clone();
    }
}
