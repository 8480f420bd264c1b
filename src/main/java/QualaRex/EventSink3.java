package QualaRex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the index of a queried table: IndexLocation/table.idx lists the data location and the
 * table's columns, one per line.
 */
public class EventSink3 {
	private final String indexLocation;
	private final String location;

	public EventSink3(String indexLocation, String location) {
		this.indexLocation = indexLocation;
		this.location = location;
	}

	public void onEvent(String table, TableColumnMapper mapper) throws IOException {
		File folder = new File(indexLocation);
		folder.mkdirs();
		try (Writer out = new FileWriter(new File(folder, table + ".idx"))) {
			out.write("location=" + (location == null ? "" : location) + "\n");
			for (TableColumn column : mapper.columns) {
				out.write(column.getName() + "\n");
			}
		}
	}
}
