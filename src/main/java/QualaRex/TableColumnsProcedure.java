/*
 * Scripted operation that lists a table's columns. It checks the connection and table inputs,
 * loads the settings into an OfxConnection and initializes it, then fetches either the
 * pseudo-columns or the regular column metadata. A finally block disconnects, and only after that
 * is each column copied into the response and flushed as its own row.
 */
package QualaRex;

import java.util.List;

public class TableColumnsProcedure implements CompiledScript {
	public String getInfo() {
		return "";
	}

	public void execute(SchemaAccessor sys) throws FunctionException {
		OfxConnection con = new OfxConnection();
		List<ColumnMetadata> list = null;

		try {
			String connectionString = sys.getParameter(OfxConnection.CONNECTION_OBJECT_KEY);
			String table = sys.getParameter("query:table");
			boolean listpseudocolumns = false;
			boolean sysresults = true;
			
			//parameters
			if(connectionString == null){
				throw new Exception("Connection ID must be specified to get table columns.");
			}
			if(table == null){
				throw new Exception("The table must be specified to get table columns.");
			}
			
			con.loadSettingsFile(connectionString);
			con.initialize();
			if(sys.getParameter("listpseudocolumns") != null) listpseudocolumns = BooleanParser.parseBoolean(sys.getParameter("listpseudocolumns"));
			if(listpseudocolumns) {
				list = con.getPseudoColumnsFor(table);
			} else {
				if(sys.getParameter("sysresults") != null) sysresults = BooleanParser.parseBoolean(sys.getParameter("sysresults"));
				// Passing sysresults=false is rejected, so the default value true is the only one
				// accepted.
				if(!sysresults) throw new FunctionException("getTableColumns", "The sysresults input is deprecated.");
				list = con.queryColumns(table, MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA, true, false); 
			}
		} catch (Exception e) {
			// Every failure inside the try, including the missing-input checks above, is replaced
			// by this generic error whose only argument is the derived error code.
			throw ErrorFactory.create("adoGetTableColumns", "Unable to get table columns. {0}", new Object[] { Integer.valueOf(ErrorUtil.errorCode(e)) });
		} finally {
			try {
				con.disconnect();			
			} catch (Exception e) {
				// A disconnect failure throws its own exception, which replaces any exception
				// already thrown from the try block.
				throw new FunctionException("adoGetTableColumns", e.getMessage());
			}
		}
		
		//now list the columns
		if (list != null) {
			for (ColumnMetadata column : list) {
				// Each column is copied and then flushed, so the caller receives one record per
				// column.
				sys.getResponse().copyFrom(column);
				sys.flush();
			}
		}
	}
}
