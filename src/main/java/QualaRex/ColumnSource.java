package QualaRex;

/**
 * Where the columns of a table are read from: the table's data, the info section of its script,
 * or a columns definition.
 */
public enum ColumnSource {
	FROM_DATA, FROM_SCRIPTINFO, FROM_COLUMNS;
}
