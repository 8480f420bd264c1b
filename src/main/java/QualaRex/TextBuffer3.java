package QualaRex;

/**
 * A growable text value that the OFX messages keep their request and response fields in. The
 * messages read and write it under several names (get/set, getValue/setValue, getText/setText),
 * which all reach the same text.
 */
public class TextBuffer3
{
	private final StringBuilder text = new StringBuilder();

	public TextBuffer3()
	{
	}

	public TextBuffer3(String s)
	{
		setValue(s);
	}

	public String getValue()
	{
		return text.toString();
	}

	public int setValue(String s)
	{
		text.setLength(0);
		if (s != null)
			text.append(s);
		return 0;
	}

	public String get()
	{
		return getValue();
	}

	public void set(String s)
	{
		setValue(s);
	}

	public String getText()
	{
		return getValue();
	}

	public void setText(String s)
	{
		setValue(s);
	}

	public TextBuffer3 append(String s)
	{
		if (s != null)
			text.append(s);
		return this;
	}

	/** Appends s; returns 0. */
	public int add(String s)
	{
		if (s != null)
			text.append(s);
		return 0;
	}

	public TextBuffer3 append(int i)
	{
		text.append(i);
		return this;
	}

	public TextBuffer3 append(char c)
	{
		text.append(c);
		return this;
	}

	public int length()
	{
		return text.length();
	}

	/** Empties the text. */
	public void clear()
	{
		text.setLength(0);
	}

	public void reset()
	{
		clear();
	}

	/** Whether the text equals s, ignoring case. */
	public boolean matches(String s)
	{
		return s != null && text.toString().equalsIgnoreCase(s);
	}

	/** Whether the text is the given (major) version. */
	public boolean isVersion(String s)
	{
		return matches(s);
	}

	public boolean textEquals(String s)
	{
		return matches(s);
	}

	public String toString()
	{
		return getValue();
	}
}
