package QualaRex;

/**
 * Collects the lines of an iCalendar (RFC 5545) text that ICalUtil writes into it.
 */
class ICalWriter
{
	private StringBuilder text = new StringBuilder();

	public void append(String value)
	{
		text.append(value);
	}

	public String getText()
	{
		return text.toString();
	}
}
