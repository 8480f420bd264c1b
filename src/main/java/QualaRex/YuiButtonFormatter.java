/*
 * Produces the HTML for a button formatter. getInfo returns a fixed description of the four
 * positional arguments. format reads the id, label, callback and href from otherArgs, emits asset
 * tags, then an inline script that creates a YAHOO.widget.Button on DOM ready inside a holder div
 * named after the id. Values written into the script pass through escapeJs, and the holder id
 * attribute passes through escapeHtml.
 */
package QualaRex;

/**
 * <code>yuibutton</code> formatter.
 *
 */
public class YuiButtonFormatter implements Formatter {

	private static final String FORMATTER_NAME = "yuibutton";

	/**
	 * The returned text is constant, and its argument order matches the otherArgs indexes that
	 * format reads.
	 */
	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("<").append("rsb:info title='[rss:attr | " + FORMATTER_NAME
				+ "(id[, label][, callback][, href])]'");
		sb.append(" desc='Creates a button UI element.'>");
		sb.append("<ns prefix=HTML             ");
		sb.append("name=http://www.formatters.example/formatters/html />");
		sb
				.append("<input name='id' desc='Unique Id for the button element.' required='true' default=''/>");
		sb
				.append("<input name='label' desc='If specified, sets the label of the button.' default=''/>");
		sb
				.append("<input name='callback' desc='Name of a JavaScript function to call on click.' default=''/>");
		sb
				.append("<input name='href' desc='If specified, assigns destination of the button click event. If not specified a submit button is created.' default=''/>");
		sb.append("<output desc='YUI button element.'/>");
		sb.append("</").append("rsb:info>");
		return sb.toString();
	}

	public String format(String[] funcArgs, String[] otherArgs) throws FunctionException {
		String src = "";
		String id = "";
		String label = "";
		String type = "submit";
		String href = "";
		String callback = "";

		// An id is required; with no arguments, a FunctionException is thrown before any output is
		// built.
		if (otherArgs.length < 1) {
			throw new FunctionException(StringUtil.getClassName(this), "YuiSplitButton Formatter requires an Id parameter.");
		}

		// Read the formatter arguments
		if (otherArgs.length > 0) {
			id = otherArgs[0];
		}
		if (otherArgs.length > 1) {
			label = otherArgs[1];
		}
		// A fourth argument turns the button into a link with that href; with three or fewer it
		// stays a submit button. Example: {"save", "Save", "onSave", "/next"} gives a link to
		// /next with onSave as the click callback.
		if (otherArgs.length > 3) {
			type = "link";
			href = otherArgs[3];
		}
		if (otherArgs.length > 2) {
			callback = otherArgs[2];
		}

		String css = "/build/menu/assets/skins/sam/menu.css,/build/button/assets/skins/sam/button.css";
		String js = "/build/yahoo-dom-event/yahoo-dom-event.js,/build/container/container_core-min.js,/build/menu/menu-min.js,/build/element/element-min.js,/build/button/button-min.js";

		// The stylesheet and script lists, then a clearBody entry, are turned into tags by
		// ScriptTagBuilder and placed ahead of the button script.
		src = src + ScriptTagBuilder.buildScriptTags(css, "css");
		src = src + ScriptTagBuilder.buildScriptTags(js, "javascript");
		src = src + ScriptTagBuilder.buildScriptTags("clearBody", "clearBody");

		StringBuffer button = new StringBuffer();
		button.append("</div>\r\n");
		button.append("<script>\r\n");
		button.append("    YAHOO.util.Event.onDOMReady(function(){\r\n");

		button.append("        var yuiButton = new YAHOO.widget.Button({\r\n");
		button.append("            type: '" + escapeJs(type) + "',\r\n");
		button.append("            label: '" + escapeJs(label) + "',\r\n");
		button.append("            id: '" + escapeJs(id) + "',\r\n");
		button.append("            name: '" + escapeJs(id) + "',\r\n");

		// Links get href. Submit buttons get the value id plus "value". Example: id "save" gives
		// value "savevalue" and container "saveHolder".
		if (type.toLowerCase().equals("link")) {
			button.append(" href: '" + escapeJs(href) + "',\r\n");
		} else {
			button.append(" value: '" + escapeJs(id + "value") + "',\r\n");
		}

		button.append("container: '" + escapeJs(id + "Holder") + "'\r\n");
		button.append("});\r\n");

		if (!StringUtil.isNullOrEmpty(callback)) {
			// The callback is looked up on window by name when the click happens, and is applied
			// with the button's this and the click arguments.
			button.append("yuiButton.on('click', function(){ return window['" + escapeJs(callback) + "'].apply(this, arguments); });\r\n");
		}

		button.append("});\r\n");

		button.append("</script>\r\n");
		// This div id matches the container named in the script, which is where the button is
		// rendered.
		button.append("<div id='" + escapeHtml(id + "Holder") + "'></div>\r\n");

		src = src + button.toString();

		return src;
	}

	private static String escapeJs(String value) {
		// String.valueOf turns null into "null". Quotes, backslashes and line breaks are escaped
		// for a single-quoted script string, and <, > and & become hex escapes so that a closing
		// script tag cannot form. Example: a'b</ becomes a\'b\x3c/.
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '\r': out.append("\\r"); break;
			case '\n': out.append("\\n"); break;
			case '<': out.append("\\x3c"); break;
			case '>': out.append("\\x3e"); break;
			case '&': out.append("\\x26"); break;
			case '\u2028': out.append("\\u2028"); break;
			case '\u2029': out.append("\\u2029"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}

	private static String escapeHtml(String value) {
		// Escapes the five HTML special characters for use inside a quoted attribute; null becomes
		// "null".
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c); break;
			}
		}
		return out.toString();
	}
}
