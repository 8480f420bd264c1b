package QualaRex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A JSON document read once and then searched by path, for JSON_EXTRACT. Paths take JsonNode's
 * steps ("/json/a/[0]"), with array indices counted from 0 as in the JSONPath the callers
 * translate. A selection is written back as JSON text.
 */
public class JsonDocument {
	private static final Pattern INDEX = Pattern.compile("\\[(\\d+)\\]");
	private static final Pattern LITERAL = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");

	private final JsonNode node = new JsonNode();
	private boolean lenient = false;
	private boolean loaded = false;
	private String selection = null;

	public JsonDocument(Object owner, Object context) {
	}

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	/**
	 * Text that is not JSON is an error, unless the document is lenient: then the document is
	 * empty and every path selects nothing.
	 */
	public void load(String text) {
		try {
			node.setText(text);
			loaded = true;
		} catch (CodedException ex) {
			loaded = false;
			if (!lenient) {
				throw ex;
			}
		}
	}

	/**
	 * The node at the path, or null when there is none.
	 */
	public JsonNode select(String path) {
		if (!loaded) {
			return null;
		}
		try {
			node.setPath(toNodePath(path));
			return node;
		} catch (CodedException ex) {
			return null;
		}
	}

	public void selectNodes(String path) {
		selection = select(path) == null ? null : toNodePath(path);
	}

	/**
	 * The selected node as JSON: objects and arrays with their members, strings quoted, numbers,
	 * true, false and null as they are.
	 */
	public String toText() {
		if (selection == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		write(selection, sb);
		node.setPath(selection);
		return sb.toString();
	}

	private void write(String path, StringBuilder sb) {
		node.setPath(path);
		String name = node.getName();
		int count = node.childCount();
		if (count == 0) {
			String value = node.getValueText();
			if (LITERAL.matcher(value).matches()) {
				sb.append(value);
			} else {
				sb.append('"').append(StringUtil.toJsonString(value, false)).append('"');
			}
			return;
		}
		// Array items are named after their array; object members after their keys.
		boolean array = true;
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			node.setPath(path + "/[" + (i + 1) + "]");
			names[i] = node.getName();
			array &= names[i].equals(name);
		}
		sb.append(array ? '[' : '{');
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			if (!array) {
				sb.append('"').append(StringUtil.toJsonString(names[i], false)).append("\":");
			}
			write(path + "/[" + (i + 1) + "]", sb);
		}
		sb.append(array ? ']' : '}');
	}

	private static String toNodePath(String path) {
		Matcher m = INDEX.matcher(path);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "[" + (Integer.parseInt(m.group(1)) + 1) + "]");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
