/*
 * Holds the two ends of an association read from a document: the relationship name and, for each
 * end, its role, entity, cardinality and count. It also holds a reference key, a reference count
 * and a constraint name. Strings start empty and counts start at zero. The reading constructor
 * fills only the relationship name and the two roles; the other values come from setters.
 */
package QualaRex;

public class RelationshipEntry extends DocumentedItem
{
    public RelationshipEntry()
    {
        super();
    }

    /**
     * Set only from the reader's Relationship attribute; getRelationship returns it as read, and
     * getDecodedRelationship returns it after the inherited stripPrefix.
     */
    private String relationship = "";
    /**
     * fromRole and toRole have no setters, so only the reading constructor gives them values.
     */
    private String fromRole = "";
    private String fromEntity = "";
    private String fromCardinality = "";
    private int fromCount = 0;
    private String toEntity = "";
    private int toCount = 0;
    private String toRole = "";
    private String toCardinality = "";
    private String referenceKey = "";
    private int referenceCount = 0;
    private String constraintName = "";

    public String getFromRole()
    {
        return fromRole;
    }

    public String getFromEntity()
    {
        return fromEntity;
    }

    public void setFromEntity(String newValue)
    {
        fromEntity = newValue;
    }

    public String getFromCardinality()
    {
        return fromCardinality;
    }

    public void setFromCardinality(String newValue)
    {
        fromCardinality = newValue;
    }

    public int getFromCount()
    {
        return fromCount;
    }

    public void setFromCount(int newValue)
    {
        fromCount = newValue;
    }

    public String getToEntity()
    {
        return toEntity;
    }

    public void setToEntity(String newValue)
    {
        toEntity = newValue;
    }

    public int getToCount()
    {
        return toCount;
    }

    public void setToCount(int newValue) 
    {
        toCount = newValue;
    }
        
    public String getDecodedRelationship()
    {
        return stripPrefix(relationship);
    }

    public String getToRole()
    {
        return toRole;
    }

    public String getToCardinality()
    {
        return toCardinality;
    }

    public void setToCardinality(String newValue)
    {
        toCardinality = newValue;
    }

    public String getReferenceKey()
    {
        return referenceKey;
    }

    public void setReferenceKey(String newValue)
    {
        referenceKey = newValue;
    }

    public int getReferenceCount()
    {
        return referenceCount;
    }

    public void setReferenceCount(int newValue)
    {
        referenceCount = newValue;
    }

    public String getConstraintName()
    {
        return constraintName;
    }


    public void setConstraintName(String newValue)	
    {
        constraintName = newValue;
    }


    public RelationshipEntry(String name, HtmlParser reader)
    {
        super(name, reader);

        relationship = reader.getAttribute("Relationship");
        fromRole = reader.getAttribute("FromRole");
        toRole = reader.getAttribute("ToRole");
    }

    public String getRelationship()
    {
        return relationship;
    }

    private String fromDescription = "";
    private String toDescription = "";

    /** The long description of the association's from end. */
    public void setFromDescription(String newValue)
    {
        fromDescription = newValue;
    }

    /** The long description of the association's to end. */
    public void setToDescription(String newValue)
    {
        toDescription = newValue;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Copying is left to the base class, and no field is copied separately here.
        return super.clone();
    }
}
