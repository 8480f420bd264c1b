package QualaRex;

/**
 * The kind of a schema object: a table (read and write), a view (read only) or a stored procedure.
 */
public enum ObjectType {
	ST_TABLE, ST_VIEW, ST_STORED_PROCEDURE;
}
