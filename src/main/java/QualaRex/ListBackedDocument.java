/*
 * ColumnMetaData built on ColumnUtils.COLUMN_META_COLUMNS, passing the imported definitions and
 * connection straight through.
 */
package QualaRex;

import java.util.List;

class ListBackedDocument extends ColumnMetaData
{
	public ListBackedDocument(List<ColumnMetadata> pImportedDefs, OfxConnection pRowset)
			throws FunctionException
	{
		super(ColumnUtils.COLUMN_META_COLUMNS, pImportedDefs, pRowset);
	}
}
