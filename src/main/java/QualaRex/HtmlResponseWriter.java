/*
 * Streams items as an HTML page. The first item fixes the table's columns and header row, and each
 * later item becomes a data row holding the values of those same columns. The head section is
 * written once, by whichever of process, writeStart or writeError runs first. Shared fields carry
 * the buffer, the column list and the table state between calls, and each of these calls ends by
 * flushing the buffer to the context's output stream. writeStart closes any open table and the
 * page, while writeEnd only sets the flag that drops rss-prefixed columns.
 */
package QualaRex;

import java.util.Vector;

/**
 *  Writes response items as rows of an HTML table.
*/
public class HtmlResponseWriter implements RecordWriter2
{
	public static final String
		CONTENT_TYPE = "text/html";
		private boolean tableOpen = false;
		private int rowCount = 0;
		private boolean excludeRss = false;
		private boolean headerWritten = false;
		/**
		 * Column names taken from the first item; null until then, and fixed afterwards so every
		 * data row lines up with the header.
		 */
		private Vector columnNames = null;
		/**
		 * Pending HTML; flush replaces it only after a successful write, so text that failed to
		 * write stays buffered.
		 */
		private StringBuffer output = new StringBuffer();
		private int rowNumber = 0;
		private String headerRow = "";
		private String dataRow = "";

/**
 * On the first call builds both the header cells and the first row's cells, skipping names
 * FileUtil2.parseName returns null for. Later calls only fill cells for the stored names, so
 * attributes missing from the first item never appear.
 */
private void collectColumns(AttributeItem item){
			Vector columns=null;
			if(columnNames==null){
				columnNames = new Vector();
				columns = item.searchItems((String)null,false);
				for(int i = 0; i<columns.size(); i++){
					String column = (String)columns.elementAt(i);
					ColumnDefinition col = FileUtil2.parseName(column);
					
					if(col!=null){
						// Keeps the column unless it has the rss prefix and excludeRss is true.
						if(col.prefix==null||!col.prefix.equals("rss")||!excludeRss){
							columnNames.add(column);
							headerRow = headerRow+"<th>"+col.localName+"</th>";
							dataRow = dataRow+"<td>"+joinValues(item.lookupValues(column,true))+"</td>";
							rowCount++;
						}
					}
				}
			}else{
				for(int i = 0; i<columnNames.size(); i++){
					String column = (String)columnNames.elementAt(i);
					dataRow = dataRow+"<td>"+joinValues(item.lookupValues(column,true))+"</td>";
				}
			}
		}

	private void writeHead(RequestContext context){
		AttributeItem profile = null;
		output.append("<html>\n");
		output.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");
		boolean headerDone = false;
		if(context!=null) profile = context.getItem("_profile");
		if(profile!=null){
			// Any exception while reading or escaping the stylesheet falls back to the inline
			// style below.
			try{
				String css = profile.getAttribute("htmlcsssheet");
				css=FileUtil2.escapeXml(css);
				if(css!=null){
					headerDone = true;
					output.append("<link href=\""+css+"\" rel=\"stylesheet\" type=\"text/css\"></link>");
				}
			}catch(Exception e){}
		}
		if(!headerDone) output.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
		output.append("</head>\n");
		output.append("<body>\n");
	}

	public void process(RequestContext context, AttributeItem item)
	throws FunctionException
	{
		rowCount = 0;
		rowNumber++;
		headerRow = "<tr>";
		dataRow = "<tr>";
		if(!headerWritten){
			writeHead(context);
			headerWritten = true;
		}

		collectColumns(item);

		headerRow=headerRow+"</tr>\n";
		dataRow=dataRow+"</tr>\n";
		// Only the first item opens the table and writes the header; rowNumber is never reset, so
		// later items append data rows only.
		if(rowNumber==1){
			if(tableOpen) output.append("</table>");
			output.append("<table>");
			output.append(headerRow);
			tableOpen = true;
		}
		output.append(dataRow);
		flush(context);
	}
	public void writeStart(RequestContext context)throws FunctionException{
		if(!headerWritten){
			writeHead(context);
			headerWritten = true;
		}
		if(tableOpen) output.append("</table>");
		tableOpen = false;
		output.append("</body>\n");
		output.append("</html>\n");
		flush(context);
	}
	private void flush(RequestContext context)throws FunctionException{
		try{
			byte[] raw = StringCodec2.toBytes(output.toString());
			// With no stream the text is dropped. A null context throws here and is rethrown as a
			// FunctionException.
			if(context.outputStream!=null){
				context.outputStream.write(raw);
				context.outputStream.flush();
			}			
			output = new StringBuffer();
		}catch(Exception ex){
			FunctionException fe =
							new FunctionException(
								"rsb:html_repsonse",
							    "Unable to write HTML to the response."+
							    "The write failed because of the following error."+
							    ErrorUtil.describe(ex));
			throw fe;
		}
	}
	/**
	 * Null gives an empty string and a single value is only XML-escaped. Several values are each
	 * passed through escapeChars with comma and '/' before escaping, then joined with commas, so
	 * values a and b give a,b.
	 */
	private String joinValues(Vector vector){
		String out = "";
		if(vector==null) return out;
		if(vector.size()==1){
			out = FileUtil2.escapeXml((String)vector.elementAt(0));
		}else{
			for (int i = 0; i < vector.size(); i++){
				if(i!=0)
					out+=',';
				out += FileUtil2.escapeXml(FileUtil2.escapeChars((String)vector.elementAt(i),new char[]{','},'/'));
			}
		}
		return(out);
	}

	public void writeError(RequestContext context,FunctionException fe)
	throws FunctionException{		
		String desc = ""+fe.getMessage();
		if(!headerWritten){
			writeHead(context);
			headerWritten = true;
		}
		// Error rows go into the open data table if there is one; nothing here closes the table or
		// the page.
		if(!tableOpen){
			output.append("<table>\n");
			tableOpen = true;
		}
		output.append("<tr><td>Error Code</td><td>Error Description</td></tr>\n");
		output.append("<tr><td>"+FileUtil2.escapeXml(fe.getCode())+"</td>");
		output.append("<td>"+FileUtil2.escapeXml(desc)+"</td></tr>");
		flush(context);
	}

	public void writeEnd(RequestContext context)
	throws FunctionException{		
		// The flag is read only while the first item's columns are collected, so it changes output
		// only if set before that.
		if(FileUtil2.traceContains("ex_non_rss",context.request))
			excludeRss = true;
	}
}
