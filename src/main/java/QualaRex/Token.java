package QualaRex;

/**
 * One item of a comma-separated list, as given.
 */
public class Token
{
	public String value;

	public Token(String value)
	{
		this.value = value;
	}
}
