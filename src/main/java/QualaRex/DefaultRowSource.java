package QualaRex;

import java.util.Hashtable;
import java.util.List;

/**
 *
 * @exclude
 */
class DefaultRowSource extends ColumnMetaData {
    
    /**
     * Both constructors fix the column set to ColumnUtils.COLUMN_META_COLUMNS; only the source
     * of rows differs.
     */
    public DefaultRowSource(Hashtable<String, List<ColumnMetadata>> rows, SelectStatement2 query, OfxConnection source) throws Exception {
        super(ColumnUtils.COLUMN_META_COLUMNS, rows, query, source);
    }

    /**
     * This form takes a single chunk of responses instead of a table of row lists keyed by name.
     */
    public DefaultRowSource(List<ColumnMetadata> chunk, OfxConnection source) throws FunctionException {
        super(ColumnUtils.COLUMN_META_COLUMNS, chunk, source);
    }

}
