/*
 * A Vector of entries that mirrors each change into a TreeNode's children, where list index 0
 * matches the first child named "entry". Indexed inserts and removes are shifted by that child's
 * position. addRaw changes only the list and leaves the tree unchanged.
 */
package QualaRex;

import java.util.Vector;

class NodeList2 extends Vector implements Cloneable {
	TreeNode nodes;

	NodeList2(TreeNode nodes) {
		this.nodes = nodes;
	}

	private int firstEntryIndex() {
		int i = 0, count = nodes.getChildCount();
		while (i < count && !nodes.childAt(i).getName().equals("entry"))
			i++;

		// With no "entry" child the offset is the child count, so inserts go after all other
		// children, as plain adds do.
		return i;
	}

	@Override
	public void add(int index, Object o) {
		int ei = firstEntryIndex();
		nodes.insertChildAt(((BaseEntry) o).getNode(), ei + index);
		super.add(index, o);
	}
	
	@Override
	public boolean add(Object o) {
		nodes.appendChild(((BaseEntry) o).getNode());
		return super.add(o);
	}
	
	public void addRaw(Object o) {
		super.add(o);
	}

	/**
	 * Removes every "entry" child from the tree one at a time, then empties the list.
	 */
	@Override
	public void clear() {
		while (nodes.findChild("entry") != null)
			nodes.removeByPath("entry");
		super.clear();
	}

	@Override
	public boolean remove(Object o) {
		nodes.removeChild(((BaseEntry) o).getNode());
		return super.remove(o);
	}
	
	@Override
	public Object remove(int index) {
		int ei = firstEntryIndex();
		nodes.removeAt(ei + index);
		return super.remove(index);
	}
	
	/**
	 * A set is done as a remove followed by an add at the same index, so the tree node is replaced
	 * in the same place.
	 */
	@Override
	public Object set(int index, Object o) {
		Object oldNode = remove(index);
		add(index, o);
		return oldNode;
	}
}
