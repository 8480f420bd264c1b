package QualaRex;

/**
 * Callback for removing an item by index or storing a value at an index.
 */
public interface ItemListener {
	void removeItem(int index);
	void putItem(int index, String value);
}
