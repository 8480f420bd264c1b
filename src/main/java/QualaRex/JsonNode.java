package QualaRex;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON document walked like an XML one: "/" is the document, whose one child "json" is the
 * top value; object members are children named by their keys and array items children named
 * after their array. A path step is a name (first child of that name), "[i]" (the i-th child,
 * from 1) or "name[i]" (the i-th child of that name). The node at the path gives its name,
 * children and value (the text of a string, number, true, false or null; empty for objects and
 * arrays).
 */
public class JsonNode {
	private Element root = new Element("", "");
	private Element current = root;
	private String path = "/";

	public JsonNode() {
	}

	/** Parses the text into the document and moves to its root. */
	public void setText(String text) throws CodedException {
		Parser p = new Parser(text == null ? "" : text);
		root = new Element("", "");
		p.skipWs();
		if (p.pos < p.s.length()) {
			root.children.add(p.value("json"));
			p.skipWs();
			if (p.pos < p.s.length()) throw p.error("Unexpected text after the JSON value");
		}
		current = root;
		path = "/";
	}

	public void setInput(String text) throws CodedException {
		setText(text);
	}

	/** Moves to the node at the path; an error when there is none. */
	public void setPath(String value) throws CodedException {
		Element e = root;
		for (String step : value.split("/")) {
			if (step.length() == 0) continue;
			String name = step;
			int index = 1;
			int b = step.indexOf('[');
			if (b >= 0 && step.endsWith("]")) {
				name = step.substring(0, b);
				try {
					index = Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
				} catch (NumberFormatException ex) {
					throw new CodedException(1103, "Invalid path step: " + step + ".");
				}
			}
			Element found = null;
			int n = 0;
			for (Element c : e.children) {
				if ((name.length() == 0 || c.name.equals(name)) && ++n == index) {
					found = c;
					break;
				}
			}
			if (found == null) throw new CodedException(1103, "Path not found: " + value + ".");
			e = found;
		}
		current = e;
		path = value;
	}

	public void setXPath(String value) throws CodedException {
		setPath(value);
	}

	public String getPath() {
		return path;
	}

	public String getXPath() {
		return path;
	}

	public String getName() {
		return current.name;
	}

	public int getChildCount() {
		return current.children.size();
	}

	public int childCount() {
		return getChildCount();
	}

	public String getValue() {
		return current.value;
	}

	public String getValueText() {
		return current.value;
	}

	private static class Element {
		final String name;
		final String value;
		final List<Element> children = new ArrayList<Element>();

		Element(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private static class Parser {
		final String s;
		int pos = 0;

		Parser(String s) {
			this.s = s;
		}

		CodedException error(String message) {
			return new CodedException(1101, message + " at position " + pos + ".");
		}

		void skipWs() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		Element value(String name) {
			skipWs();
			if (pos >= s.length()) throw error("Unexpected end of JSON");
			char c = s.charAt(pos);
			if (c == '{') {
				Element e = new Element(name, "");
				pos++;
				skipWs();
				if (peek() == '}') {
					pos++;
					return e;
				}
				while (true) {
					skipWs();
					if (peek() != '"') throw error("Expected a member name");
					String key = string();
					skipWs();
					if (peek() != ':') throw error("Expected ':'");
					pos++;
					e.children.add(value(key));
					skipWs();
					char d = peek();
					pos++;
					if (d == '}') return e;
					if (d != ',') throw error("Expected ',' or '}'");
				}
			}
			if (c == '[') {
				Element e = new Element(name, "");
				pos++;
				skipWs();
				if (peek() == ']') {
					pos++;
					return e;
				}
				while (true) {
					e.children.add(value(name));
					skipWs();
					char d = peek();
					pos++;
					if (d == ']') return e;
					if (d != ',') throw error("Expected ',' or ']'");
				}
			}
			if (c == '"') return new Element(name, string());
			int start = pos;
			while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) pos++;
			String word = s.substring(start, pos);
			if (!word.equals("true") && !word.equals("false") && !word.equals("null") && !word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?"))
				throw error("Invalid JSON value '" + word + "'");
			return new Element(name, word);
		}

		char peek() {
			return pos < s.length() ? s.charAt(pos) : '\0';
		}

		String string() {
			pos++; // opening quote
			StringBuilder sb = new StringBuilder();
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) break;
				char e = s.charAt(pos++);
				switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u':
						if (pos + 4 > s.length()) throw error("Invalid escape");
						sb.append((char)Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(e);
				}
			}
			throw error("Unterminated string");
		}
	}
}
