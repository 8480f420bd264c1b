package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One input, output or attr (column) of an info block: its name, type, flags and allowed values.
 */
public class MethodDefinition
{
	public String name = null;
	public String alias = null;
	public String dataType = null;
	public String defaultValue = null;
	public String description = null;
	public String source = null;
	public String style = null;
	public String other = null;
	public String group = null;
	public String columnSize = null;
	public String scale = null;
	public String references = null;
	public String properties = null;
	public boolean isKey = false;
	public boolean isReadOnly = false;
	public boolean required = false;
	public boolean normalized = false;
	/** The allowed values. */
	public Vector values = new Vector();
	/** Attributes of the definition that have no field here, by name. */
	public Hashtable otherAttributes = new Hashtable();
}
