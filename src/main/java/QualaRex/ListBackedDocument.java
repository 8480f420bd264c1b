package QualaRex;

import java.util.List;

class ListBackedDocument extends ColumnMetaData
{
	public ListBackedDocument(List<ResponseAccessor> pImportedDefs, OfxConnection pRowset)
			throws FunctionException
	{
		super(MetadataHelper.COLUMN_META_COLUMNS, pImportedDefs, pRowset);
	}
}
