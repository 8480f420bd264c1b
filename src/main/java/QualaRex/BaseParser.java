package QualaRex;

/**
 * The engine of ComponentFacade (through DefaultParser): the CalDAV calendar engine, plus the three
 * certificate records the facade keeps (part, field and blob). The calendar engine reports to a
 * LogSink7; this passes those events on to the owner's ChannelCallback methods.
 */
public class BaseParser extends CalDavCalendar
{
	private KeyInfo2 part = new KeyInfo2();
	private KeyInfo2 field = new KeyInfo2();
	private KeyInfo2 blob = new KeyInfo2();

	public BaseParser(Object sourceStream, Object context)
	{
		super(new EventBridge(sourceStream), context);
	}

	public KeyInfo2 getPart()
	{
		return part;
	}

	public void setPart(KeyInfo2 value)
	{
		part = value;
	}

	public KeyInfo2 getField()
	{
		return field;
	}

	public void setField(KeyInfo2 value)
	{
		field = value;
	}

	public KeyInfo2 getBlob()
	{
		return blob;
	}

	/**
	 * Hands the calendar engine's LogSink7 events to the owner's ChannelCallback, if it has one.
	 */
	private static class EventBridge implements LogSink7
	{
		private final ChannelCallback target;

		EventBridge(Object owner)
		{
			target = owner instanceof ChannelCallback ? (ChannelCallback)owner : null;
		}

		public void addCodeMessage(int code, String message)
		{
			if (target != null) target.fireEvent(code, message);
		}

		public void addNamedCode(String name, int code, String message)
		{
			if (target != null) target.fireEvent(name, code, message);
		}

		public void setCodeMessage(int code, String message)
		{
			if (target != null) target.fireEventSecond(code, message);
		}

		public void clearCode(int code)
		{
			if (target != null) target.fireEventCode(code);
		}

		public void replaceCodeMessage(int code, String message)
		{
			if (target != null) target.fireEventThird(code, message);
		}

		public void addEntry(String category, String name, String value, String detail)
		{
			if (target != null) target.fireEventQuad(category, name, value, detail);
		}

		public void addEntry(String name, String value)
		{
			if (target != null) target.fireEventPair(name, value);
		}

		public void setEntry(String name, String value)
		{
			if (target != null) target.fireEventNamed(name, value);
		}

		public void addFlagged(String name, boolean[] flags)
		{
			if (target != null) target.fireEventFlags(name, flags);
		}

		public void addFullEntry(String category, String name, String value, String detail, String extra, boolean flag)
		{
			if (target != null) target.fireEventFull(category, name, value, detail, extra, flag);
		}

		public void onCode(int code)
		{
			if (target != null) target.fireEventIndex(code);
		}

		public void setNamedCode(String name, int code, String message)
		{
			if (target != null) target.fireEventTriple(name, code, message);
		}

		public void onData(int code, long position, int length, byte[] data)
		{
			if (target != null) target.fireEventLong(code, position, length, data);
		}
	}
}
