package QualaRex;

//callbacks implemented by parser client
public interface Callback2
{
/**
 * Index-based callbacks receive positions from the parser; named variants also carry a sub-type
 * string.
 */
public void setText(int index,String value);
public void setNamedText(String subType,int index,String value); //named text callback
/**
 * The array holds one boolean per control flag, in the order the parser reports them.
 */
public void setFlags(String subType,boolean[] control); //booleans callback
public void setCode(int index);
public void putLabel(int index,String label);
public void setPair(String type,String value);
public void addText(int index,String value);
public void addNamedText(String subType,int index,String value); //named text callback
public void setLongValue(int index,long value,int type); //callback for long value
public void removeCode(int index);
/**
 * All record fields arrive as strings; the final flag is passed straight through from the parser.
 */
public void setRecord(String name,String index,String size,String data,String size2,boolean xed);
}
