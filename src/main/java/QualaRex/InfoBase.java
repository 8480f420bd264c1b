package QualaRex;

/**
 * Base of the OFX descriptions read from a response (security information, profiles): reads
 * fields relative to the element the reader stands on, which does not move.
 */
public class InfoBase
{
	/**
	 * Puts the text of the element at the path into value, or empty text when there is none; a
	 * required element that is missing fails with code 2000.
	 */
	protected void readField(OfxReader2 reader, String path, TextBuffer3 value, boolean required)
	{
		if (!reader.exists(path))
		{
			value.setText("");
			if (required)
				throw new RsbRuntimeException(new CodedException(2000, "Missing required element " + path + " in " + reader.getCurrentName() + "."));
			return;
		}
		OfxReader2.OfxElement e = reader.resolve(path);
		value.setText(e.text);
	}

	protected void readField(OfxReader2 reader, String path, TextBuffer3 value)
	{
		readField(reader, path, value, true);
	}

	/**
	 * As readField; a path of several steps leaves the reader on the element that holds the field,
	 * so the next fields are read from there.
	 */
	protected void readFieldFlagged(OfxReader2 reader, String path, TextBuffer3 value, boolean required)
	{
		readField(reader, path, value, required);
		int cut = path.lastIndexOf('/');
		if (cut > 0 && reader.exists(path.substring(0, cut)))
			reader.moveTo(path.substring(0, cut));
	}

	protected void readRequiredField(OfxReader2 reader, String path, TextBuffer3 value)
	{
		readField(reader, path, value, true);
	}
}
