package QualaRex;

/**
 * What is known of a REST resource read before: the HTTP method it is read with.
 */
class RequestEntry
{
	String method = null;
}
