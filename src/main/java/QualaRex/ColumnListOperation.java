/*
 * When a request's query has no source, evaluates each of its function-call columns once and sends
 * the values back as a single-row result, with each column's metadata taken from the function's
 * registered signature.
 */
package QualaRex;

import java.util.Vector;

/** Builds a single row result from the function calls of a request without a source. */
public class ColumnListOperation extends ControlOperation
{
  /** Executes the operation. */
  @Override
  public void execute(SessionHandler server, Request request, Object[] flags)
    throws ProtocolException
  {
    // A request that has a source is left alone here; a null source and an empty one are treated
    // alike.
    if (request.getQuery().source == null || request.getQuery().source.length() == 0) {
      ColumnInfo[] header = new ColumnInfo[request.getQuery().columns.size()];
      Vector rowset = new Vector();
      Vector row = new Vector();
      int ndx = 0;
      for (ColumnRef hdr : request.getQuery().columns) {
        if (hdr instanceof FunctionCall) {
          ColumnResolver f = new ColumnResolver((FunctionCall)hdr);
          NamedFunction cf = ColumnResolver.lookup(hdr.name.toUpperCase());
          // Names are looked up upper-cased, so an unknown function fails with code 16 before any
          // result is sent.
          if (cf == null)
            throw new ProtocolException(16, ErrorMessages.functionUnsupported(hdr.name.toUpperCase()));
          ColumnType ct = cf.getSignature();
          header[ndx++] = SchemaColumns.newColumn(hdr.alias, ct.typeCode, (int)ct.size, ct.precision, ct.scale, false, false, false);
          row.add(f.getValue());          
        }
      }
      rowset.add(row);
      Vector columns = SchemaColumns.selectColumns(header, (SelectStatement)null);
      RowsetImpl result = new RowsetImpl(columns, rowset);
      sendResult(server, result, (short)0, false);
    }
  }
}
