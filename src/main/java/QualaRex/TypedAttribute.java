package QualaRex;

/**
 * Describes a typed attribute.
 */
@SuppressWarnings("serial")
public class TypedAttribute extends DocumentedItem 
{

  private String attributeText; 
  private boolean nullable; 
  private String edmType; 
  
  /**
   * Starts empty and nullable, with no EDM type.
   */
  public TypedAttribute()
  {    
    this.attributeText = ""; 
    this.nullable = true; 
    this.edmType = ""; 
  }
  
  /**
   * Returns the attribute text. 
   * @return
   */
  public String getAttributeText()
  {
    return this.attributeText; 
  }
  
  /**
   * Returns if the value can be null. 
   * @return
   */
  public boolean isNullable()
  {
    return this.nullable; 
  }
  
  /**
   * Returns the EDMType. 
   * @return
   */
  public String getEdmType()
  {
    return this.edmType; 
  }
  
  /**
   * Returns true if the datatype is custom and false otherwise.
   * @return
   */
  public boolean isCustomType()
  {
    return !this.edmType.startsWith("Edm."); 
  }
  
  /**
   * Constructor for the typed attribute. 
   * @param name
   * @param parser
   */
  public TypedAttribute(String name, HtmlParser parser)
  {
    super(name, parser);
    this.attributeText = ""; 
    this.nullable = true; 
    this.edmType = ""; 
    int count = parser.getAttributeCount(); 
    for (int i=0; i<count; i++)
    {
      String key = parser.getAttributeName(i); 
      String value = parser.getAttributeValue(i); 
      // Rebuilds the attributes as key="value" joined by single spaces; values are not escaped.
      this.attributeText += key + "=\"" + value + "\""; 
      if (i < count - 1)
        this.attributeText += " ";      
      
      // The Type and Nullable attributes are matched through ODataClient.sameText;
      // Nullable is true only when that check accepts "true".
      if (ODataClient.sameText(key, "Type"))
        this.edmType = value; 
      else if (ODataClient.sameText(key, "Nullable"))
        this.nullable = ODataClient.sameText(value, "true"); 
    }   
  }    
  
  @Override
  public Object clone() throws CloneNotSupportedException 
  {
    return super.clone(); 
  }  
}
