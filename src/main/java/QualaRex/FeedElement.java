package QualaRex;

import java.util.StringTokenizer;

/**
 * An element of a feed document built in memory (AtomFeed2): a TreeNode whose children are
 * FeedElements, under the member names the feed classes use.
 */
public class FeedElement extends TreeNode {

	public FeedElement() {
		super();
	}

	public void init(String prefix, String name, String uri) {
		setNames(name, uri, prefix);
	}

	public void setName(String name) {
		setNames(name, getUri(), getPrefix());
	}

	/**
	 * The first child whose name matches, or null; "name[n]" picks the n-th child of that name.
	 */
	public FeedElement getChild(String name) {
		if (name.indexOf('[') > -1)
			return resolvePath(new StringTokenizer(name, "/"), false);
		return (FeedElement) findChild(name);
	}

	public int childCount() {
		return getChildCount();
	}

	@Override
	public FeedElement childAt(int index) {
		return (FeedElement) super.childAt(index);
	}

	@Override
	public FeedElement getParent() {
		return (FeedElement) super.getParent();
	}

	public void addChild(FeedElement child) {
		appendChild(child);
	}

	/**
	 * Removes the first child whose name matches, if any.
	 */
	public void removeChild(String name) {
		TreeNode child = findChild(name);
		if (child != null)
			removeChild(child);
	}

	public void removeElement(FeedElement child) {
		removeChild(child);
	}

	public FeedElement resolvePath(StringTokenizer path, boolean property) {
		return (FeedElement) resolve(path, property);
	}
}
