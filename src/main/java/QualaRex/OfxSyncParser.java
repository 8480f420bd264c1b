/*
 * Parses a document of sync blocks, each holding before and after blocks of table elements, into
 * ItemList objects of SqlStatementBuilder entries. getSyncs resets state and runs the InfoParser,
 * whose callbacks the code uses as follows: onResponse handles an element's start, onHeader its
 * text and onRequest its end, with a state field tracking the nesting. The first error is stored,
 * stops further handling and is thrown once parsing returns.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OfxSyncParser implements OfxRequestListener {
	private static final int STATE_NONE = 0;
	private static final int STATE_BEFORE = 1;
	private static final int STATE_AFTER = 2;
	private static final int STATE_IN_DATA = 3;
	private static final int STATE_SYNC = 4;
	private InfoParser parser;
	private String url;
	/**
	 * Points at the current statement's whereColumns inside a before block or its setColumns
	 * inside an after block; closing column values and table attributes land here.
	 */
	private Hashtable<String, String> currentMap;
	private Exception error;
	private String currentTable;
	private String currentValue;
	private List<ItemList> syncs;
	private ItemList currentSync;
	/**
	 * Holds one of the STATE_ constants; STATE_IN_DATA means the parser is inside a table element,
	 * where child elements are columns.
	 */
	private int state;

	public OfxSyncParser(String url) {
		this.url = null;
		this.currentTable = "";
		this.currentValue = "";
		this.syncs = new ArrayList<ItemList>();
		this.currentSync = null;
		this.parser = new InfoParser(this, new Object());
		this.parser.reset();
		this.parser.config("CacheContent=false");
		this.state = STATE_NONE;
		this.url = url;
	}

	/**
	 * Clearing syncs, error and state first lets the same instance parse the url again; the array
	 * holds one ItemList per sync element.
	 */
	public ItemList[] getSyncs() throws Exception {
		this.syncs.clear();
		this.error = null;
		this.state = STATE_NONE;
		this.parser.parse(this.url);
		if (this.error != null) {
			throw this.error;
		}

		return this.syncs.toArray(new ItemList[0]);
	}

	/**
	 * Text is taken only inside a column element, which is STATE_IN_DATA.
	 */
	public void onHeader(String text) {
		if (this.state == STATE_IN_DATA) {
			this.currentValue = StringUtil.decodeXmlEntities(text);
		}

	}

	public void onFooter(String text) {
	}

	public void onRequest(String uri, String qname, String localName, boolean empty) {
		if (this.error != null)
			return;
		String name = stripNamespace(qname);
		if ((this.state == STATE_IN_DATA) && (name.equalsIgnoreCase(this.currentTable))) {
			if (this.currentMap != null) {
				// A closing column element stores its last text under the column name; the state
				// stays STATE_IN_DATA so the next sibling column is read too.
				this.currentMap.put(this.currentTable, this.currentValue);
			}
		} else if (name.equalsIgnoreCase("after")) {
			// Closing an after block drops the current statement, so a later before block has to
			// start a new one.
			if (this.currentSync != null)
				this.currentSync.current = null;
			this.state = STATE_AFTER;
		} else if (name.equalsIgnoreCase("before")) {
			this.state = STATE_BEFORE;
		} else if (name.equalsIgnoreCase("sync")) {
			this.currentSync = null;
			this.currentMap = null;
			this.state = STATE_NONE;
		}
	}

	public void onError(String text) {
	}

	public void onLog(int level, String message) {
	}

	public void onEvent(String name, String[] values) {
	}

	public void onWarning(String text) {
	}

	public void onDebug(String text) {
	}

	public void onInfo(String text) {
	}

	public void onProperty(String name, String value) {
	}

	public void onAttribute(String name, String value) {
	}

	private static String stripNamespace(String qname) {
		int colon = 0;
		String name = qname;
		if ((colon = name.indexOf(':')) > -1)
			name = qname.substring(colon + 1);
		return name;
	}

	public void onResponse(String uri, String qname, String localName, boolean empty) {
		if (this.error != null)
			return;
		String name = stripNamespace(qname);
		if (name.equalsIgnoreCase("after")) {
			if ((this.state != STATE_SYNC) && (this.state != STATE_BEFORE)) {
				this.error = new Exception(
						"The <after> block must be contained in a <sync> block. More than one set of <before> and <after> blocks must appear in pairs. Error Position: ("
								+ this.parser.currentLine + "," + this.parser.getCurrentColumn() + ").");
				return;
			}

			// An after block reuses the statement opened by the preceding before block; only when
			// the sync has no statement yet does it open its own, as in a sync holding just an
			// after block.
			if (this.currentSync.size() == 0)
				this.currentSync.current = this.currentSync.add();
			this.state = STATE_AFTER;
		} else if (name.equalsIgnoreCase("before")) {
			if ((this.state != STATE_SYNC) && (this.state != STATE_AFTER)) {
				this.error = new Exception(
						"The <before> block must be contained in a <sync> block. More than one set of <before> and <after> blocks must appear in pairs. Error Position: ("
								+ this.parser.currentLine + "," + this.parser.getCurrentColumn() + ").");
				return;
			}

			this.currentSync.current = this.currentSync.add();
			this.state = STATE_BEFORE;
		} else if (name.equalsIgnoreCase("sync")) {
			this.currentSync = new ItemList();
			this.syncs.add(this.currentSync);
			this.state = STATE_SYNC;
		} else if ((this.state == STATE_AFTER) || (this.state == STATE_BEFORE)) {
			if (this.currentSync.current == null) {
				this.error = new Exception(
						"The <before> and <after> blocks must be contained in <sync> blocks. More than one set of <before> and <after> blocks must appear in pairs. Error Position: ("
								+ this.parser.currentLine + "," + this.parser.getCurrentColumn() + ").");
				return;
			}

			SqlStatementBuilder statement = this.currentSync.current;

			String table = statement.table;
			// The first table element names the statement's table; later table elements in the
			// same statement must match it, compared case-insensitively.
			if (table.length() == 0)
				statement.table = name;
			else if (!table.equalsIgnoreCase(name)) {
				this.error = new Exception("The table name does not match. Expected: [" + table + "]. Error Position: ("
						+ this.parser.currentLine + "," + this.parser.getCurrentColumn() + ").");
			}

			this.currentMap = (this.state == STATE_AFTER ? statement.setColumns : statement.whereColumns);

			// Attributes on the table element count as column values too, decoded the same way as
			// element text.
			for (int index = 0; index < this.parser.getAttributeCount(); index++) {
				this.currentMap.put(this.parser.getAttributeName(index), StringUtil.decodeXmlEntities(this.parser.getAttributeValue(index)));
			}

			this.state = STATE_IN_DATA;
		} else if (this.state == STATE_IN_DATA) {
			this.currentTable = name;
			this.currentValue = "";
		} else if (this.state != STATE_NONE)
			this.error = new Exception("Unexpected element encountered: [" + qname + "]");
	}
}
