/*
 * Callback interface of thirteen write and set operations keyed by level, name, index, id or slot;
 * implementations decide what each one does, and only the signatures and argument order are fixed
 * here.
 */
package QualaRex;

public interface LogSink6
{

	public abstract void writeLine(int level, String text);

	public abstract void writeEntry(String name, int index, String text);

	public abstract void writeNamed(int id, String name);

	public abstract void setField(String name, String value);

	public abstract void setFlags(String name, boolean flags[]);

	public abstract void setAddress(String name, String first, String second, String third, String fourth, boolean enabled);

	public abstract void setIndexed(String name, int index, String value);

	public abstract void select(int id);

	/**
	 * offset is a long but length an int, so a block's position can exceed int range while its
	 * size cannot.
	 */
	public abstract void writeBlock(int id, long offset, int length, byte data[]);

	public abstract void clearSlot(int slot);

	public abstract void writeSlot(int slot, String value);

	public abstract void setPair(String name, String value);

	public abstract void setRecord(int id, String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth);
}
