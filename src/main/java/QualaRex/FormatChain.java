/*
 * Applies a list of Step formatters in sequence. The first step reads the starting value, either
 * from an item (field mode) or from a column (expression mode), and each later step transforms the
 * previous step's output. An empty step list yields an empty string.
 */
package QualaRex;

import java.util.Vector;

class FormatChain {
	final static int MODE_FIELD = 0;
	final static int MODE_EXPRESSION = 1;

	int mode = MODE_FIELD;
	Expression format, source;
	Vector steps = new Vector();

	public String render(RequestContext host, ElementNode node) throws FunctionException {
		String data = "";

		for (int i = 0; i < steps.size(); i++) {
			Step step = (Step) steps.elementAt(i);
			if (i == 0) {
				if (mode == MODE_FIELD) {
					AttributeItem item = null;
					int type = 2;
					boolean isSystem = false;
					// Without a source, the current item is used and treated as a system item.
					if (source == null) {
						isSystem = true;
						item = host.getCurrentItem();
						// a format starting with '@' reads from the feeds item
						if (format != null && format.evaluate(host).length() > 0 && format.evaluate(host).charAt(0) == '@') {
							type = 4;
							item = host.getGlobalItem("_feeds");
						}
					} else {
						String name = source.evaluate(host);
						// Item names that begin with an underscore are treated as system items.
						if (name.startsWith("_")) {
							isSystem = true;
						}
						item = host.getItem(name);
						if (item == null) {
							throw new SourceLocatedException("rsb:format", "Item " + name + " specified in the formatter, does not exist.", node);
						}
					}
					// For the feeds item, the leading '@' is stripped before the format is passed
					// on, so "@title" becomes "title".
					if (type == 4) {
						data = step.formatItem(host, item, isSystem, format.evaluate(host).substring(1), type);
					} else {
						data = step.formatItem(host, item, isSystem, format == null ? null : format.evaluate(host), type);
					}
				} else if (mode == MODE_EXPRESSION) {
					String columnName = null;
					if (source != null) {
						columnName = source.evaluate(host);
					}
					data = step.formatColumn(host, columnName, format.evaluate(host));
				}
			} else {
				// A null result from a step is replaced by an empty string before the next step
				// sees it.
				if (data == null)
					data = "";
				data = step.formatValue(host, data);
			}
		}

		return data;
	}
}
