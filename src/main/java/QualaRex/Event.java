package QualaRex;

/**
 * An event waiting in the event queue: the script that handles it, the event type, its input
 * item and who is told of the result.
 */
class Event
{
	/** The path of the script that handles the event. */
	String name;
	String type;
	AttributeItem input;
	VectorCallback callback;

	Event(String name, String type, AttributeItem input, VectorCallback callback)
	{
		this.name = name;
		this.type = type;
		this.input = input;
		this.callback = callback;
	}
}
