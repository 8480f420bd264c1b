/*
 * Base state for a result set: a row list walked by a cursor that starts at -1, column metadata,
 * and a lowercase column-name index built on demand. In this class close does nothing and moveNext
 * returns false.
 */
package QualaRex;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class AbstractResultSet
   {
   protected List<ColumnMetadata> rows;
   protected int currentRow = -1;
   protected int maxRows = -1;
   protected OfxConnection statement;
   protected ColumnMapper metaData = null;
   protected Hashtable<String, Integer> columnIndexes = null;
   protected int recordsAffected = -1 ;
   protected Template nextPage ;
   // the temporary in-process database the rows were read from
   TableMetadata connection;

   protected String resolveColumnName(String columnName)
      {
      return metaData.resolveColumnName(columnName);
      }

   protected void close() throws SQLException
      {
      }

   protected boolean moveNext() throws Exception
      {
      return false;
      }

   protected void buildColumnIndex() throws SQLException
      {
      // Maps each lowercased column name to its 1-based position, so columns "Id","Name" give id→1
      // and name→2. A repeated name keeps the later index.
      columnIndexes = new Hashtable<String, Integer>();
      ColumnMetaData meta = (ColumnMetaData)metaData;
      for (int i = 1; i <= meta.getColumnCount(); i++)
         {
         Integer index = i;
         columnIndexes.put(meta.getColumnName(i).toLowerCase(), index);
         }
      }

   protected int getRowCount()
      {
      return rows == null ? 0 : rows.size();
      }

   public int getRecordsAffected()
      {
      return recordsAffected;
      }
   }
