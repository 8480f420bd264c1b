package QualaRex;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Formats option help text and prints it to standard output.
 *
 */
class HelpTextFormatter {
	/**
	 * Default line width, in characters, for wrapped help output.
	 */
	public static final int          WIDTH = 100;

	public static final int       INDENT = 1;

	public static final int DESC_INDENT = 3;

	public static final String SHORT_PREFIX = "-";

	public static final String LONG_PREFIX = "--";

	// the max length of a text line
	public int width = WIDTH;

	// the leading tab
	public int indent = INDENT;

	// the leading tab for description lines
	public int descIndent = DESC_INDENT;

	// line ending
	public String newline = System.getProperty("line.separator");

	// short option prefix
	public String shortPrefix = SHORT_PREFIX;

	// long option prefix
	public String longPrefix = LONG_PREFIX;

	// simple comparator for sorting option entries
	private Comparator comparator = new OptionComparator();

	public HelpTextFormatter() {
	}

	/**
	 * Orders options by sort key without regard to case.
	 */
	private class OptionComparator implements Comparator {

		public int compare(Object o1, Object o2)
		{
			NameEntry option1 = (NameEntry) o1;
			NameEntry option2 = (NameEntry) o2;

			return option1.getSortKey()
				.compareToIgnoreCase(option2.getSortKey());
		}
	}

	/**
	 * Print the help for {@code options} with the specified command line
	 * syntax.
	 *
	 * @param cmdLineSyntax the syntax for this application
	 * @param options the Options instance
	 */
	public void printHelp(String cmdLineSyntax, OptionGroup options) {
		printSection(width, cmdLineSyntax, options, "");
	}

	/**
	 * Print the help for <code>options</code> with the specified command line syntax.
	 * This method prints help information to System.out.
	 *
	 * @param width the number of characters to be displayed on each line
	 * @param header the banner to display at the beginning of the help
	 * @param options the set of Option headings text
	 * @param footer the banner to display at the end of the help
	 */
	private void printSection(int width, String header, OptionGroup options, String footer) {
		// Flushed but not closed, so System.out stays usable afterwards.
		PrintWriter pw = new PrintWriter(System.out);
		printBody(pw, width, header, options, indent, descIndent, footer);
		pw.flush();
	}

	/**
	 * Print the help for <code>options</code> with the specified command line syntax.
	 *
	 * @param pw the writer to which the help will be written
	 * @param width the number of characters to be displayed on each line
	 * @param header the banner to display at the beginning of the help
	 * @param options the set of Option headings text
	 * @param leftPad the number of characters of padding to be prefixed to each line
	 * @param descPad the number of characters of padding to be
	 * prefixed to each description line
	 * @param footer the banner to display at the end of the help
	 */
	private void printBody(PrintWriter pw, int width, String header,
			OptionGroup options, int leftPad, int descPad, String footer) {
		if (!StringUtil.isNullOrEmpty(header)) {
			printText(pw, width, header);
		}

		printOptions(pw, width, options, leftPad, descPad);

		if (!StringUtil.isNullOrEmpty(footer)) {
			printText(pw, width, footer);
		}
	}

	/**
	 * Print the cmd line options.
	 *
	 * @param pw the printwriter to write the help to.
	 * @param width the number of characters per line for the usage statement.
	 * @param options The command line Options
	 * @param leftPad the number of characters of padding to be prefixed to each line
	 * @param descPad the number of characters of padding to be prefixed to each description line
	 */
	private void printOptions(PrintWriter pw, int width, OptionGroup options, int leftPad, int descPad) {
		StringBuffer sb = new StringBuffer();

		String lpad = spaces(leftPad);
		String dpad = spaces(descPad);

		// Find the largest option syntax
		int max = 0;
		Vector prefixList = new Vector();
		Vector optList = options.getOptions();

		// Sorts the caller's option vector in place.
		Collections.sort(optList, comparator);

		// build the prefix of each option and track the longest one
		for (Iterator optIter = optList.iterator(); optIter.hasNext();) {
			NameEntry option = (NameEntry) optIter.next();
			StringBuffer optBuf = new StringBuffer(8);

			// short and/or long name
			if (option.getShortName() == null) {
				// Options with only a long name get three extra spaces, so they line up with the
				// long part of entries written as "-x,--name".
				optBuf.append(lpad).append("   " + longPrefix).append(option.getLongName());
			} else {
				optBuf.append(lpad).append(shortPrefix).append(option.getShortName());
				if (option.hasLongName()) {
					optBuf.append(',').append(longPrefix).append(option.getLongName());
				}
			}

			if (option.takesArgument()) {
				if (option.hasArgName()) {
					optBuf.append(" <").append(option.getArgName()).append(">");
				} else {
					optBuf.append(' ');
				}
			}

			prefixList.add(optBuf);
			// max is the widest prefix, and it sets the column where every description starts.
			max = (optBuf.length() > max) ? optBuf.length() : max;
		}

		int x = 0;

		for (Iterator i = optList.iterator(); i.hasNext();) {
			NameEntry option = (NameEntry) i.next();
			// prefixList was filled in the same order as optList, so x pairs each option with its
			// own prefix.
			StringBuffer optBuf = new StringBuffer(prefixList.get(x++).toString());

			if (optBuf.length() < max) {
				optBuf.append(spaces(max - optBuf.length()));
			}

			optBuf.append(dpad);

			// column at which wrapped description lines continue
			int nextLineTabStop = max + descPad;

			if (option.getDescription() != null) {
				optBuf.append(option.getDescription());
			}

			renderWrappedText(sb, width, nextLineTabStop, optBuf.toString());

			sb.append(newline);
		}

		pw.println(sb.toString());
	}

	/**
	 * Print the specified text to the specified PrintWriter.
	 *
	 * @param pw The printWriter to write the text to
	 * @param width The number of characters to display per line
	 * @param text The text to be written to the PrintWriter
	 */
	private void printText(PrintWriter pw, int width, String text) {
		printWrapped(pw, width, 0, text);
	}

	/**
	 * Print the specified text to the specified PrintWriter.
	 *
	 * @param pw The printWriter to write the text to
	 * @param width The number of characters to display per line
	 * @param nextLineTabStop The position on the next line for the first tab.
	 * @param text The text to be written to the PrintWriter
	 */
	private void printWrapped(PrintWriter pw, int width, int nextLineTabStop,
			String text) {
		StringBuffer sb = new StringBuffer(text.length());

		renderWrappedText(sb, width, nextLineTabStop, text);
		pw.println(sb.toString());
	}

	/**
	 * Render the specified text width a max width
	 *
	 * @param sb The StringBuffer to place the text in
	 * @param width The number of characters to display per line
	 * @param nextLineTabStop The position on the next line for the first tab.
	 * @param text The text to be rendered.
	 *
	 * @return the StringBuffer the text was appended to.
	 */
	private StringBuffer renderWrappedText(StringBuffer sb, int width, int nextLineTabStop, String text)
	{
		// A result of -1 means the whole text fits on one line.
		int pos = findWrapPos(text, width, 0);

		if (pos == -1) {
			sb.append(rtrim(text));

			return sb;
		}

		sb.append(rtrim(text.substring(0, pos))).append(newline);
		// all following lines must be padded with nextLineTabStop space characters
		if (nextLineTabStop >= width) {
			// padding must be narrower than the line
			nextLineTabStop = 1;
		}
		final String padding = spaces(nextLineTabStop);

		while (true) {
			text = padding + text.substring(pos).trim();
			pos = findWrapPos(text, width, 0);

			if (pos == -1) {
				break;
			}

			// When no break point is found beyond the padding, the line is cut hard at width so
			// the loop keeps making progress.
			if (text.length() > width && pos == nextLineTabStop - 1) {
				pos = width;
			}

			sb.append(rtrim(text.substring(0, pos))).append(newline);
		}

		// The last fragment is appended without trimming trailing whitespace.
		sb.append(text);
		return sb;
	}

	/**
	 * Finds the next text wrap position after pos for the
	 * text in the line of text passed in.
	 *
	 * @param text The text being searched for the wrap position
	 * @param width width of the wrapped text
	 * @param pos position to start searching for wrap
	 *
	 * @return position to wrap the text
	 */
	private int findWrapPos(String text, int width, int pos) {
		int i;
		// A newline or tab within the width takes priority; the break goes just after it.
		if ((i = text.indexOf((int) '\n', pos)) != -1 && i <= width) {
			return i + 1;
		} else if ((i = text.indexOf((int) '\t', pos)) != -1 && i <= width) {
			return i + 1;
		} else if (pos + width >= text.length()) {
			return -1;
		}

		// all other attempts failed, so break it off at the
		// last whitespace before the width instead
		for (i = pos + width; i >= pos; --i) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r') {
				break;
			}
		}

		if (i > pos) {
			return i;
		}

		// handle the case where the text can't be wrapped
		// at all by just moving to the next whitespace char
		for (i = pos + width; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r') {
				break;
			}
		}

		return (i == text.length()) ? -1 : i;
	}

	/**
	 * Returns an empty string when count is zero or negative.
	 */
	private String spaces(int count) {
		StringBuffer sb = new StringBuffer(count);
		for (int x = 0; x < count; x++) {
			sb.append(' ');
		}

		return sb.toString();
	}

	/**
	 * Remove the trailing whitespace from the specified String.
	 *
	 * @param s The String to remove the trailing padding from.
	 *
	 * @return The String of without the trailing padding
	 */
	private String rtrim(String s) {
		// Null and empty input are returned unchanged.
		if (s == null || s.length() == 0) {
			return s;
		}

		int pos = s.length();

		while (pos > 0 && Character.isWhitespace(s.charAt(pos - 1))) {
			--pos;
		}

		return s.substring(0, pos);
	}
}
