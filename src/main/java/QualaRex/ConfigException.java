package QualaRex;

/**
 * Checked exception for configuration problems.
 */
public class ConfigException extends Exception {

	public ConfigException() {
		super();
	}

	/**
	 * @param message
	 *            The exception description.
	 */
	public ConfigException(String message) {
		super(message);
	}

}
