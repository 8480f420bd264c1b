/*
 * Sends results for a client request as type-4 packets through a fresh DataWriter on each call.
 * execute runs the request, writes any result rows and, unless status is suppressed, a return
 * status. writeRetVal writes column metadata, table-name parts and per-column flags. writeEnd
 * sends a closing status, and the last sendPacket in each method passes true.
 */
package QualaRex;

class TdsRpcWriter extends ControlOperation {
  private TdsContext schema = null;
  private OfxConnection codec = null;

  public TdsRpcWriter(TdsContext schema, OfxConnection codec){
    this.schema = schema;
    this.codec = codec;
  }

  @Override
  public void execute(SessionHandler session, Request request, Object[] params)
    throws ProtocolException
  {
    // A one-element array passed to runRequest; its first slot, starting at 0, gives retVal when
    // no rows are written or the statement is not a select.
    int[] attrlist = new int[]{0};
    RowsetResult result = runRequest(session, request, 0, codec, attrlist);
    DataWriter dataWriter = new DataWriter();
    try{
      int retVal = attrlist[0];

      if(result.getColumnCount() > 0){
        retVal = writeRows(session, result, dataWriter, true);
      }

      //Send done status if client expects it.
      if(!session.isStatusSuppressed()){
        short returnStatus = typeCode(request.getStatement());
        // Select and unrecognised statements (both 0xc1) keep the count from writeRows; update,
        // insert and delete (0xc5, 0xc3, 0xc4) report attrlist[0] even when rows were written.
        if(returnStatus != 0xc1){
          retVal = attrlist[0];
        }
        writeStatus(session, dataWriter, returnStatus, retVal);
      }
    }catch (Exception ex){
      // Any failure while writing rows or status becomes a ProtocolException with code 4 carrying
      // the error details.
      throw new ProtocolException(4, ErrorUtil.details(ex));
    }
  }

  @Override
  protected void writeStatus(
          SessionHandler session, DataWriter dataWriter, short returnStatus, int retVal)
    throws ProtocolException {
    long dataAdapter = session.getHandle();
    // The data written so far is sent with false first, then the return-status tokens are added
    // and sent with true.
    sendPacket(session, (short)4, dataWriter, false );
    writeReturnStatus(dataWriter, dataAdapter, returnStatus, retVal);
    sendPacket(session, (short)4, dataWriter, true );
  }

  public void writeRetVal(SessionHandler session, Request request, Object[] uniqueConstraints)
    throws ProtocolException
  {
    RowsetResult result = runRequest(session, request, 2, codec, null);
    String[] colNames = null;
    try{
      // Only the trailing run of non-null name parts is kept: all three give three names, and name
      // plus suffix gives two. A namespace with a null name gives the suffix alone, and a null
      // suffix writes no table names.
      ConnectionInfo pathTriple = Request.parseTableName(request.getStatement().tableName);
      if(pathTriple.namespace != null && pathTriple.name != null && pathTriple.suffix != null){
        colNames = new String[3];
        colNames[0] = pathTriple.namespace;
        colNames[1] = pathTriple.name;
        colNames[2] = pathTriple.suffix;
      }else
      if(pathTriple.name != null && pathTriple.suffix != null){
        colNames = new String[2];
        colNames[0] = pathTriple.name;
        colNames[1] = pathTriple.suffix;
      }else
      if(pathTriple.suffix != null){
        colNames = new String[1];
        colNames[0] = pathTriple.suffix;
      }
    }catch (Exception ex){
      throw new ProtocolException(15, ErrorUtil.details(ex));
    }

    DataWriter dataWriter = new DataWriter();
    long dataAdapter = session.getHandle();
    int numCols = result.getColumnCount();
    try{
      writeColumns(session, result, dataWriter);
      if(colNames != null){
        TdsProtocol.writeTableNames(dataWriter, dataAdapter, colNames);
      }
      byte[] boolFlags = new byte[numCols];
      for(int i = 0; i < numCols; i++){
        // Each column's flag byte is 8 when its columnFlags entry is true and 0 otherwise;
        // columnFlags needs at least numCols entries or this loop throws.
        boolFlags[i] = (byte) (columnFlags[i] ? 8 : 0);
      }
      TdsProtocol.writeColumnFlags(dataWriter, boolFlags);
      // The metadata always closes with return status 0xc1 and value 0, sent in the same packet.
      writeReturnStatus(dataWriter, dataAdapter, (short)0xc1, 0);

      sendPacket(session, (short)4, dataWriter, true );
    }catch (Exception ex){
      throw new ProtocolException(4, ErrorUtil.details(ex));
    }

  }

  /** Drops the prepared statement's connection; the connection itself stays open in the session's cache. */
  public void close()
  {
    // After close, later calls to execute or writeRetVal pass a null codec to runRequest.
    codec = null;
  }

  public void writeEnd(SessionHandler session)
    throws ProtocolException
  {
    long dataAdapter = session.getHandle();
    DataWriter dataWriter = new DataWriter();
    TdsProtocol.writeReturnStatus(dataWriter, 0);
    TdsProtocol.writeTextPointerUpdate(dataWriter, dataAdapter, (short)0, (short)0xe0, 0);
    sendPacket(session, (short)4, dataWriter, true);
  }


  private void writeReturnStatus(DataWriter dataWriter, long dataAdapter, short returnStatus, long retVal)
    throws ProtocolException
  {
    TdsProtocol.writeTextPointer(dataWriter,dataAdapter, (short)0x11, returnStatus, retVal);
    TdsProtocol.writeReturnStatus(dataWriter, 0);
    // Adds an integer RPC parameter of width 4 holding 1, regardless of retVal.
    TdsProtocol.writeRpcParam(dataWriter, dataAdapter, (short)0, null, (byte)1, 0,  (short)0, ColumnType.newInteger((short)4), Integer.valueOf(1));
    TdsProtocol.writeTextPointerUpdate(dataWriter, dataAdapter, (short)0, (short)0xe0, 0);
  }

  //Status code for the kind of client statement.
  private static short typeCode(SelectStatement2 statement){
    // Checks run in order, and any statement that matches none of them falls back to 0xc1, the
    // select code.
    if(statement instanceof SelectStatement){
      return 0xc1;
    }
    if(statement instanceof UpdateStatement){
      return 0xc5;
    }
    if(statement instanceof InsertStatement){
      return 0xc3;
    }
    if(statement instanceof DeleteStatement){
      return 0xc4;
    }
    return 0xc1;
  }

}
