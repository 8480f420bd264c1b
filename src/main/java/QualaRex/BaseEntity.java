package QualaRex;

/**
 * Base of the entities an OFX response holds (positions, orders, closings, payments): reads the
 * entity's fields from the reader, relative to the element the reader stands on.
 */
public class BaseEntity
{
	/** Reads a required field; see readField(OfxReader, String, TextBuffer3, boolean). */
	protected void readField(OfxReader reader, String path, TextBuffer3 value)
	{
		readField(reader, path, value, true);
	}

	/**
	 * Puts the text of the element at the path into value, or empty text when there is no such
	 * element. The reader then stands on the aggregate that holds the element read, so a path
	 * such as "LOANINT/LOANINTYTD" leaves it inside LOANINT. A required element that is missing
	 * fails with code 2000.
	 */
	protected void readField(OfxReader reader, String path, TextBuffer3 value, boolean required)
	{
		if (!reader.exists(path))
		{
			value.setValue("");
			if (required)
				throw new RsbRuntimeException(new CodedException(2000, "Missing required element " + path + " in " + reader.getCurrentName() + "."));
			return;
		}
		reader.moveTo(path);
		value.setValue(reader.getText());
		reader.moveTo("..");
	}

	protected void readValue(OfxReader reader, String path, TextBuffer3 value, boolean required)
	{
		readField(reader, path, value, required);
	}

	/** Reads an optional field. */
	protected void readText(OfxReader reader, String path, TextBuffer3 value)
	{
		readField(reader, path, value, false);
	}

	protected void loadField(OfxReader reader, String path, TextBuffer3 value)
	{
		readField(reader, path, value, true);
	}

	protected void loadField(OfxReader reader, String path, TextBuffer3 value, boolean required)
	{
		readField(reader, path, value, required);
	}

	protected int lengthOf(String s)
	{
		return s == null ? 0 : s.length();
	}
}
