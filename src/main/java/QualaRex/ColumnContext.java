package QualaRex;

/**
 * The context a ColumnHandler is given with each column of a row.
 */
public interface ColumnContext
{
}
