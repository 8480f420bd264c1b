package QualaRex;

import java.util.Vector;

/**
 * Pseudo-record that exposes info, error and warning attributes. Setting one of them writes it to
 * the request log.
 */
class LogScriptable extends BaseItem {

	public static String logName = "_log";

	ErrorLog log = null;
	RequestContext context = null;

	String infoMessage = "";
	String errorMessage = "";
	String warningMessage = "";

	public LogScriptable(RequestContext context) {
		this.name = logName;
		this.context = context;
	}

	@Override
	public AttributeItem filterItem(String name, boolean includeAttrs) {
		// Every name filters to this same record.
		return this;
	}

	/**
	 * Gets the value of an attribute for the pseudo-record. Possible values are :
	 * <ul>
	 * <li>info: Gets the last "log.info" attribute value set with the script. This
	 * value is also logged in the "info" category of the log.</li>
	 * <li>error: Gets the last "log.error" attribute value set with the script.
	 * This value is also logged in the "error" category of the log.</li>
	 * <li>warning: Gets the last "log.warning" attribute value set with the script.
	 * This value is also logged in the "warning" category of the log.</li>
	 * </ul>
	 */
	@Override
	public String getAttributeValue(String attributeName, boolean basic) {
		if (attributeName.toLowerCase().equals("info"))
			return this.infoMessage;
		else if (attributeName.toLowerCase().equals("error"))
			return this.errorMessage;
		else if (attributeName.toLowerCase().equals("warning"))
			return this.warningMessage;
		// Names are matched without regard to case, and unknown names return null.
		return null;
	}

	/**
	 * Writes an entry to the log. Use one of the following category to determine
	 * where to log the message :
	 * <ul>
	 * <li>info: The data is to be logged in the "info" category of the log.</li>
	 * <li>error: The data is to be logged in the "error" category of the log.</li>
	 * <li>warning: The data is to be logged in the "warning" category of the log.
	 * </li>
	 * </ul>
	 */
	@Override
	public void setAttribute(String attributeName, String value) {

		// The logger is fetched lazily from the context. If there is none, the values are not
		// stored either.
		if (log == null) log = this.context.logger;

		if (log != null) {
			if (attributeName.toLowerCase().equals("info")) {
				this.infoMessage = value;
				log.writeLogEntry(context.state.scriptFile, "info", value);

			} else if (attributeName.toLowerCase().equals("error")) {
				this.errorMessage = value;
				log.writeLogEntry(context.state.scriptFile, "error", value);
			} else if (attributeName.toLowerCase().equals("warning")) {
				this.warningMessage = value;
				log.writeLogEntry(context.state.scriptFile, "warning", value);

			}
		}

	}

	/**
	 * Gets the attribute names of the pseudo-record.
	 */
	@Override
	public Vector searchItems(String filter, boolean includeAttrs) {
		Vector fields = new Vector();
		fields.add("error");
		fields.add("info");
		fields.add("warning");
		return fields;
	}
}
