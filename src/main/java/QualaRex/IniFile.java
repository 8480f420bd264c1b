/*
 * Holds one named section of an INI-style file as an ordered list of entries, each a key/value
 * pair (state 0), a comment (state 1) or a blank line (state 2), plus a lower-cased key map giving
 * each pair's position in that list. parseLine builds the section line by line, setValue adds,
 * updates or removes pairs while keeping the map's positions right, and toText writes the section
 * header and entries back out.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class IniFile {
	private String name = null;
	/**
	 * Keys are stored lower-cased, so lookups ignore case; the values are indexes into entries and
	 * must be shifted whenever an earlier entry is removed.
	 */
	private HashMap<String, Integer> indexByName = new HashMap<String, Integer>();
	private Vector<TokenState> entries = new Vector<TokenState>();

	public IniFile(String s) {
		this.name = s;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * A null, empty or "*" pattern returns every key; otherwise keys are matched
	 * case-insensitively and returned in their original casing.
	 */
	public Vector<String> findKeys(String pattern) {
		Vector keys = new Vector();
		for (int i = 0; i < this.entries.size(); i++) {
			TokenState item = this.entries.get(i);
			if (item.state == 0) {
				if (!(StringUtil.isNullOrEmpty(pattern)) && !(pattern.equals("*"))) {
					if (GlobMatcher.matchPattern(item.label.toLowerCase(), pattern.toLowerCase())) {
						keys.add(item.label);
					}
				} else {
					keys.add(item.label);
				}
			}
		}
		return keys;
	}

	public boolean containsKey(String key) {
		if (key == null) {
			key = "";
		}
		return this.indexByName.containsKey(key.toLowerCase());
	}

	public String getValue(String key) {
		if (key == null) {
			key = "";
		}
		String lowerKey = key.toLowerCase();
		if (!(this.indexByName.containsKey(lowerKey))) {
			return null;
		}
		return this.entries.get(this.indexByName.get(lowerKey).intValue()).text;
	}

	public void setValue(String key, String value) {
		if (key == null) {
			key = "";
		}
		String lowerKey = key.toLowerCase();
		TokenState item = null;
		if (!(this.indexByName.containsKey(lowerKey))) {
			if (value != null) {
				item = new TokenState();
				item.state = 0;
				item.label = key;
				item.text = value;
				// New pairs go before trailing blank lines: entries [pair, comment, blank, blank]
				// put the new pair at index 2.
				int idx = this.entries.size() - 1;
				while ((idx >= 0) && (this.entries.get(idx).state == 2)) {
					idx--;
				}
				// No stored index needs shifting, since only blank lines move down and the map
				// never indexes them.
				indexByName.put(lowerKey, Integer.valueOf(idx + 1));
				this.entries.insertElementAt(item, idx + 1);
			}
		} else {
			int n = this.indexByName.get(lowerKey).intValue();
			// A null value removes the pair; stored positions above it drop by one, so removing
			// index 1 turns a stored 3 into 2.
			if (value == null) {
				this.entries.removeElementAt(n);
				this.indexByName.remove(lowerKey);
				Enumeration keys = StringUtil.keysEnumeration(this.indexByName);
				while (keys.hasMoreElements()) {
					String otherKey = (String) keys.nextElement();
					int y = this.indexByName.get(otherKey).intValue();
					if (y > n) {
						indexByName.put(otherKey, Integer.valueOf(y - 1));
					}
				}
			} else {
				item = this.entries.get(n);
			}
		}
		// When value is non-null, item is either the new entry or the existing one.
		if (value != null) {
			item.text = value;
		}
	}

	public void addComment(String comment) {
		if (comment == null) {
			return;
		}
		// Comments get a "; " prefix and are appended at the end, after any blank lines.
		comment = "; " + comment;
		TokenState item = new TokenState();
		item.state = 1;
		item.text = comment;
		this.entries.add(item);
	}

	public String toText() {
		StringBuffer buff = new StringBuffer();
		if (!StringUtil.isNullOrEmpty(this.name)) {
			buff.append("[").append(this.name).append("]");
			buff.append(StringUtil.lineSeparator);
		}
		TokenState item = null;
		for (int i = 0; i < this.entries.size(); i++) {
			item = this.entries.get(i);
			switch (item.state) {
			case 0:
				// A pair with null text, from a line with no separator, is written as the key
				// alone; empty text gives "key =" with nothing after.
				buff.append(IniFile2.escape(item.label));
				if (item.text != null) {
					buff.append(" ").append('=');
					if (item.text.length() > 0) {
						buff.append(" ").append(IniFile2.escape(item.text));
					}
				}
				break;
			case 1:
			default:
				buff.append(item.text);
			}
			buff.append(StringUtil.lineSeparator);
		}
		// A blank line follows the section unless the last entry is already blank; an empty
		// section gets none.
		if ((item != null) && (item.state != 2)) {
			buff.append(StringUtil.lineSeparator);
		}
		return buff.toString();
	}

	public void parseLine(String line) {
		line = StringUtil.trimOrEmpty(line);
		TokenState item = new TokenState();
		// Blank and whitespace-only lines are kept as state 2 so toText reproduces them.
		if (StringUtil.isNullOrEmpty(line)) {
			item.state = 2;
			item.text = line;
		} else if ((line.startsWith(";")) || (line.startsWith("#"))) {
			item.state = 1;
			item.text = line;
		} else {
			item.state = 0;
			int separatorIndex = 0;
			// A key opening with a quote may contain '=' or ':' until the matching quote; a
			// backslash skips the next character, so "a\=b = c" splits at the second '='.
			boolean quote = (line.startsWith("\"")) || (line.startsWith("'"));
			char qch = line.charAt(0);
			if (quote) {
				separatorIndex = 1;
			}
			for (; separatorIndex < line.length(); separatorIndex++) {
				char ch = line.charAt(separatorIndex);
				if ((ch == '\\') && (separatorIndex < line.length() - 1)) {
					separatorIndex++;
				} else {
					if ((quote) && (ch == qch)) {
						quote = false;
					} else {
						if ((quote) || ((ch != '=') && (ch != ':'))) {
							continue;
						}
						break;
					}
				}
			}
			item.label = IniFile2.unescape(StringUtil.trimOrEmpty(line.substring(0, separatorIndex)));
			// Without '=' or ':' the index reaches the line end and text stays null.
			if (separatorIndex < line.length()) {
				item.text = IniFile2.unescape(StringUtil.trimOrEmpty(line.substring(separatorIndex + 1)));
			}
			// A repeated key points the map at its latest line; the earlier line stays in entries.
			indexByName.put(item.label.toLowerCase(), Integer.valueOf(this.entries.size()));
		}
		this.entries.add(item);
	}
}
