package QualaRex;

/**
 * Receives the values gathered for one argument code.
 */
public interface ArgumentHandler extends ResultSink3 {
	/**
	 * @param argument The argument code.
	 * @param values The argument values.
	 */
	void handle(int argument, String[] values);
}
