package QualaRex;

import java.io.IOException;
import java.util.Vector;

/**
 * Collects FlaggedBlock fragments and joins them into one block when flush is called.
 */
class RecordBatch {

	private Vector<FlaggedBlock> records = new Vector<FlaggedBlock>();

	public void add(FlaggedBlock m) {
		records.add(m);
	}

	/**
	 * The batch is pending when it is not empty and bit 0 is clear in the status of the last block
	 * added.
	 */
	public boolean hasPending() {
		FlaggedBlock last = this.last();
		if (last != null) {
			if ((last.header.status & 1) == 0)
				return true;
		}

		return false;
	}

	/**
	 * Concatenates the data in ascending order and sums the lengths. The header is copied from the
	 * first block with its packet number reset to 1, and the status comes from the last block. It returns
	 * null when the batch is empty, and the batch is always cleared.
	 */
	public FlaggedBlock flush() throws ProtocolException {
		FlaggedBlock result = null;
		DataWriter dw = new DataWriter();

		FlaggedBlock fast = null;
		records = sortByOrder(records);

		for (FlaggedBlock msg : records) {
			if (result == null) {
				result = new FlaggedBlock();
				result.header.type = msg.header.type;
				result.header.packetId = 1;
				result.header.spid = msg.header.spid;
				result.header.window = msg.header.window;
			}

			result.header.length += msg.header.length;
			try {
				dw.writeBytes(msg.data);
			} catch (IOException ex) {
				throw new ProtocolException(16, ExceptionText.describe(ex));
			}
			result.data = dw.toByteArray();

			fast = msg;
		}

		if (fast != null)
			result.header.status = fast.header.status;

		records.clear();
		return result;
	}

	/**
	 * Sorts a copy by selection, and the result is not stable for equal packet numbers.
	 */
	private static Vector<FlaggedBlock> sortByOrder(Vector<FlaggedBlock> items) {
		Vector<FlaggedBlock> clone = new Vector<FlaggedBlock>();
		clone.addAll(items);

		int i;
		int j;
		FlaggedBlock ti;
		FlaggedBlock tj;

		for (i = 0; i < clone.size(); i++) {
			ti = clone.get(i);
			for (j = i + 1; j < clone.size(); j++) {
				tj = clone.get(j);
				if (tj.header.packetId < ti.header.packetId) {
					clone.setElementAt(tj, i);
					clone.setElementAt(ti, j);
					ti = tj;
				}
			}
		}

		return clone;
	}

	private FlaggedBlock last() {
		if (records.size() > 0)
			return records.get(records.size() - 1);
		else
			return null;
	}
}
