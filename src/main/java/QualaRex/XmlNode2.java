/*
 * Tree node linked to its parent and to siblings through previous and next, with first and last
 * child pointers and a child count. addChild links a node under this one; getPath builds a slash
 * path from the root using names or [position]; select walks a tokenized path step by step,
 * recursing into the chosen child for each remaining token. Predicates [n] and [last()-k] pick
 * among same-named children. getChildren returns detached copies holding only name, depth and
 * value.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Simple node class for using with lite datastructure.
 *
 */
public class XmlNode2 extends FeedBase {
	private XmlNode2 parent;
	private XmlNode2 previous;
	private XmlNode2 next;

	private XmlNode2 firstChild;
	private XmlNode2 lastChild;
	StringBuffer value = new StringBuffer();
	int depth, length;

	private int childCount = 0;

	private String name = "";

	private int position = 0;  // The index if the name is empty, or the search hit position.

	public XmlNode2() {
		super();
	}

	public XmlNode2(XmlNode2 parent, int depth) {
		this(parent, "", depth);
	}

	public XmlNode2(XmlNode2 parent, String name, int depth) {
		this.name = name;
		this.parent = parent;
		this.depth = depth;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String n) {
		this.name = n;
	}

	/**
	 * Unnamed nodes show as their position in brackets, e.g. an unnamed node at position 2 yields
	 * [2].
	 */
	private String nameOrIndex() {
		if (name.length() > 0) {
			return name;
		}
		return "[" + position + "]";
	}
	
	/**
	 * Recurses up to the root, e.g. node b under a under an unnamed root at position 0 yields
	 * /[0]/a/b.
	 */
	public String getPath() {
		String path = "";
		if (parent != null) {
			path = parent.getPath();
		}

		return path + "/" + nameOrIndex();
	}

	public XmlNode2 getParent() {
		return this.parent;
	}

	public XmlNode2 getNextSibling() {
		return this.next;
	}

	public XmlNode2 getFirstChild() {

		return this.firstChild;
	}

	public Vector getChildren() {
		// Copies get no parent, siblings or children, and their own value buffer, so changes to
		// them leave this tree untouched.
		Vector children = new Vector(childCount);

		for (XmlNode2 n = firstChild; n != null; n = n.next) {
			XmlNode2 clone = new XmlNode2(null, n.name, n.depth);
			clone.setValue(n.getValue());
			children.add(clone);
		}

		return children;
	}

	/**
	 * tokens must hold at least one token. On the first call that token is tested against this
	 * node itself, not its children, e.g. for a/b this node must be named a before b is sought
	 * among its children.
	 */
	public XmlNode2 select(StringTokenizer tokens, boolean isFirstCall) {
		XmlNode2 candidate = null;
		String token = tokens.nextToken();

		if (token.equals(".")) {
			candidate = this;
		} else if (token.equals("..")) {
			candidate = this.parent;
		} else {
			int openPos = 0, currentPos = 0;
			String predicate = "";
			// Extract just the node name if path has [#] in it.
			if ((openPos = token.indexOf("[")) > -1) {
				// A [ with no closing ] makes substring throw StringIndexOutOfBoundsException.
				currentPos = token.indexOf("]", openPos);
				predicate = token.substring(openPos + 1, currentPos).trim();
				token = token.substring(0, openPos).trim();
			}

			if (predicate.length() > 0 && this.firstChild != null) {
				if (isDigits(predicate)) {
					int idx = parseIndex(predicate);

					// The bound is the total child count, not the count of matching names, so b[3]
					// with three children of which one is b passes here and fails in the loop
					// below.
					if (idx < 1 || idx > this.childCount) {
						return null;
					}

					// Get the idx'th occurrence of the "token" in e.g. a/b[2]/c[1] - it's the 2nd occurrence of b, not the 2nd child.
					// The logic below only applies if this node is not the one being searched.
					if (!isFirstCall) {
						// Counts down only on name matches, e.g. for b[2] the loop stops at the
						// second child named b, which then gets position 2.
						for (candidate = firstChild; candidate != null; candidate = candidate.next) {
							if (candidate.matchesName(token)) {
								idx--;
							}

							if (idx == 0) {
								break;
							}
						}
						if (candidate == null) {
							return null;
						}
						candidate.position = parseIndex(predicate);
					} else if (idx != 1) {
						return null;
					}
				} else if (predicate.startsWith("last()")){
					int last = 0;
					currentPos = predicate.indexOf("-");
					if (currentPos > -1) {
						String offset = predicate.substring(currentPos + 1).trim();
						if (isDigits(offset)) {
							last = parseIndex(offset);
						} else {
							return null;
						}
					}

					// Walks backwards from the last child, skipping k matching names; last() alone
					// takes the final match. The position recorded is childCount minus k, not the
					// match's real index.
					candidate = this.lastChild;
					int lp = candidate.parent.childCount - last;
					while (candidate != null) {
						if (candidate.matchesName(token)) {
							if (last == 0) {
								break;
							}
							last--;
						}
						candidate = candidate.previous;
					}
					if (candidate == null) {
						return null;
					}
					candidate.position = lp;
				} else {
					// Any other non-numeric predicate yields no match.
					return null;
				}
			} else if (! isFirstCall) {
				// Iterate over all the children to find one whose name matches the token so far.
				for (candidate = this.firstChild; candidate != null; candidate = candidate.next) {
					if (candidate.matchesName(token)) {
						break;
					}
				}
			}
		}

		// On the first call this node wins if its name matches the token; otherwise the candidate
		// from above stands, which is null for a plain name.
		if (isFirstCall && matchesName(token)) {
			candidate = this;
		}

		// Recursion stops at a null candidate, so one missing step makes the whole path return
		// null.
		if (tokens.hasMoreTokens() && candidate != null) {
			candidate = candidate.select(tokens, false);
		}

		return candidate;
	}

	public boolean matchesName(String token) {
		if (token.length() == 0 || token.equals("*")) return true;
		return (this.name.equalsIgnoreCase(token));
	}

	/**
	 * An empty string passes, so the predicate last()- parses its offset as 0 and acts as last().
	 */
	private static boolean isDigits(String num) {
		for (int i = 0; i < num.length(); i++) {
			if (!Character.isDigit(num.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	private static int parseIndex(String idx) {
		int result = 0;

		for (int i = 0; i < idx.length(); i++) {
			// Plain base-10 accumulation, e.g. 12 becomes 1*10+2; large values overflow int
			// silently.
			result = result * 10 + (idx.charAt(i) - '0');
		}

		return result;
	}
	

	/**
	 * Makes this node the parent and appends the node after the current last child, resetting its
	 * sibling links.
	 */
	public void addChild(XmlNode2 node) {
		node.parent = this;
		insertAfter(lastChild, node);
	}

	private void insertAfter(XmlNode2 orig, XmlNode2 copy) {
		// childCount rises before linking, once per insertion.
		childCount++;
		// An empty list, or a null orig, goes to appendLast.
		if (firstChild == null || lastChild == null || orig == null) {
			appendLast(copy);
			return;
		}

		XmlNode2 oldNext = orig.next;
		orig.next = copy;
		copy.previous = orig;
		copy.next = oldNext;
		if (oldNext == null) {
			lastChild = copy;
		}
	}

	/**
	 * An empty list makes the node both first and last; the non-empty branch prepends, which
	 * addChild never reaches because it always passes the existing lastChild.
	 */
	private void appendLast(XmlNode2 node) {
		if (firstChild == null) {
			lastChild = node;
			firstChild = node;
			node.next = null;
			node.previous = null;
		} else {
			node.next = firstChild;
			firstChild.previous = node;
			firstChild = node;
		}
	}


	public String getValue() {
		return value.toString();
	}

	public void setValue(String text) {
		// Replaces the text in place, reusing the same buffer.
		value.setLength(0);
		value.append(text);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
