/*
 * Holds one string; the no-argument constructor stores "", so getValue is non-null unless null was
 * passed in. clone delegates to super.clone.
 */
package QualaRex;

/**
 * Holds a string value.
 */
public class StringValue extends ObjectBase  {

  public StringValue (String value) {
    this.value = value;
  }

  public StringValue () {
    this.value = "";
  }

  public String getValue () {
    return value;
  }

	@Override
	public Object clone() throws CloneNotSupportedException
	{
	  return super.clone ();
	}

  private String value;

}
