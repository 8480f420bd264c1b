package QualaRex;

/**
 * The messages of the command line parser; {0} is the option.
 */
class CommandMessages
{
	static final String UNKNOWN_OPTION = "Unknown option: {0}.";
	static final String MISSING_VALUE = "The option {0} requires a value.";
}
