package QualaRex;

/**
 * An input or output of an operation as its script's info describes it; type is "input" or
 * "output".
 */
class ProcParam
{
	public String name;
	public String description;
	public String required;
	public String type;
	public String defaultValue;
}
