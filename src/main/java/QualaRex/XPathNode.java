package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node in a tree used for simple XPath-like selection. Children are kept
 * in a doubly linked list.
 */
@SuppressWarnings("unchecked")
public class XPathNode extends AbstractCryptoObject {
private XPathNode parent; 
private XPathNode previousSibling;
private XPathNode nextSibling;
private XPathNode firstChild;
private XPathNode lastChild;
private int childCount;
private boolean isRoot;

Vector attributes;
Vector namespaces;
StringBuffer text = new StringBuffer(16);
int position;
int index;
int depth;
int mark;
private ResourcePath name;


/**
 * Default constructor.
 */
public XPathNode() {
    super();
    attributes = new Vector();
    namespaces = new Vector();
    name = new ResourcePath();
    isRoot = true;
    }

/**
 * Constructor to generate an XPathNode from the arguments.
 */
XPathNode(XPathNode parent, ResourcePath localName, Vector nsp, Vector attr, int index, int depth) {
    this.parent = parent;
    name = localName;
    isRoot = false;
    this.namespaces = nsp;
    this.attributes = attr;
    position = index;
    this.depth = depth;
    }

/**
 * Returns the local name (without prefix) of the node.
 */
public String getLocalName() {
    return name.original;
    }

/**
 * Returns the namespace URI of the element.
 */
public String getNamespaceUri() {
    return name.basePath;
    }

/**
 * Returns the prefix of the node.
 */
public String getPrefix() {
    return name.alias;
    }

/**
 * Get the complete path for this node back to the document root.
 */
public String getPath() {
    String path = "";
    // The path is built by recursion up to the root. For example, root "a" with child "b" gives
    // "/a/b".
    if (parent != null) path = parent.getPath();
    return path + "/" + getLocalName();
    }

/**
 * Returns the parent of the node.
 */
public XPathNode getParent() {
    return parent;
    }

/**
 * Returns the number of child nodes.
 */
public int getChildCount() {
    return childCount;
    }

/**
 * Returns a vector of all the direct children of the element.
 */
public Vector getChildren() {
    Vector nodes = new Vector(childCount);
    XPathNode p = firstChild;
    while (p != null) {
        nodes.add(p);
        p = p.nextSibling;
        }
    return nodes;
    }

/**
 * Resolve a namespace by starting with this node and then walking up through its parents 
 * until a namespace is found or the root of the tree is reached.
 */
public String resolveNamespace(String prefix) {
    for (int i = 0; i < namespaces.size(); i ++) {
        NamespaceEntry nsp = (NamespaceEntry) namespaces.get(i);
        // Entries are matched by prefix or by URI, so passing a URI returns it unchanged. An
        // unresolved prefix gives an empty string, and select treats that as no match.
        if (nsp.getPrefix().equals(prefix) || nsp.getUri().equals(prefix)) return nsp.getUri();
        }

    // Now look in the parent.
    if (parent != null) {
        return parent.resolveNamespace(prefix);
        }
    else return "";
    }

/**
 * Selects the node along the path given by the tokenizer. When first is set, this
 * node stands for the first segment. Supported segment forms:<br>
 * <br>
 * . and .. select this node and its parent.<br>
 * alias:name resolves the alias to a namespace first.<br>
 * * or an empty name matches any element.<br>
 * [number] selects the n'th matching child.<br>
 * [last()] and [last() - number] count matching children from the end.<br>
 * [@attribute-name="value"] selects the first matching child with that attribute value;
 * [@attribute-name] looks for an empty value.<br>
 */
public XPathNode select(StringTokenizer selector, boolean first) {

    XPathNode result = null;
    // Each call uses up one token and recurses for the rest, so a tokenizer split on "/" walks one
    // level per segment.
    String name = selector.nextToken();

    if (name.equals(".")) {
        result = this;
        }
    else if (name.equals("..")) {
        result = parent;
        }
    else {
        // Check if there is a predicate to select on.
        String predicate = "";
        int indexer = -1;
        if ((indexer = name.indexOf("[")) > -1) {
            // If "[" has no closing "]", indexOf returns -1 and substring throws.
            int end = name.indexOf("]", indexer);
            predicate = name.substring(indexer + 1, end).trim();
            name = name.substring(0, indexer).trim();
            }

        // Follow a namespace down.
        if ((indexer = name.indexOf(":")) != -1) {
            String namespace = resolveNamespace(name.substring(0, indexer).trim());
            if (namespace.length() == 0) return null;
            // A "/" is added so that the namespace and the local name join into the form that
            // matches compares against.
            if (!namespace.endsWith("/")) namespace = namespace + "/";
            name = namespace + name.substring(indexer + 1).trim();
            }

        int x = 0;
        int y = 0;
        // On the first segment, this node itself must match the name; children are searched only
        // on later segments.
        if (name.length() > 0 && first && !matches(name)) return null;

        // Predicates are only relevant on children.
        if (predicate.length() > 0 && firstChild != null) {

            // A numeric predicate indicates selecting a sibling by number.
            if (isAllDigits(predicate)) {
                x = parseDigits(predicate);

                // The predicate must not be more than the number of children.
                if (x < 1 || x > childCount) return null;

                if (!first) {
                    result = firstChild;
                    while (result != null) {
                        if (result.matches(name)) x --;
                        if (x == 0) break;
                        result = result.nextSibling;
                        }
                    }
                else if (x != 1) return null;
                }

            // Look for a particular attribute value.
            else if (predicate.startsWith("@")) {
                String attrName = "";
                String attrValue = "";

                // Is it looking for a particular attribute value?
                if ((y = predicate.indexOf("=", 1)) > 1) {
                    attrName = predicate.substring(1, y).trim();

                    y ++;
                    int endfield = predicate.length() - 1;

                    // Skip the quotes around the value.
                    char q = predicate.charAt(endfield);
                    // Repeated quotes at the start are skipped, but only when the value also ends
                    // with the same quote character.
                    if (q == '"' || q == '\'') {
                        while (y <= endfield && predicate.charAt(y) == q) y ++;
                        }

                    q = predicate.charAt(endfield);
                    if (q == '"' || q == '\'') {
                        while (endfield >= y && predicate.charAt(endfield) == q) endfield --;
                        }
                    attrValue = predicate.substring(y, endfield + 1).trim();
                    }
                else attrName = predicate.substring(1).trim();

                // This is a search operation only on children.
                if (!first) {
                    result = firstChild;
                    while (result != null) {
                        if (result.matches(name) && result.hasAttribute(attrName, attrValue)) break;
                        result = result.nextSibling;
                        }
                    }
                else if (!hasAttribute(attrName, attrValue)) return null;
                }

            // Indicates the last children. Allows for declaring an offset from the end.
            else if (predicate.startsWith("last()")) {
                // With no "-", x stays 0 and the last matching child is chosen. "last() - 1"
                // chooses the one before it.
                if ((y = predicate.indexOf("-")) > -1) {
                    String num = predicate.substring(y + 1).trim();
                    if (isAllDigits(num)) x = parseDigits(num);
                    else return null;
                    }

                result = lastChild;

                // Search backwards for matches.
                while (result != null) {
                    if (result.matches(name)) {
                        if (x == 0) break;
                        x --;
                        }
                    result = result.previousSibling;
                    }
                }
            else return null;
            }

        // There is no predicate and this is not the first segment. A straight name search among 
        // children only.
        else if (!first) {
            result = firstChild;
            while (result != null) {
                if (result.matches(name)) break;
                result = result.nextSibling;
                }
            }
        }

    // The first segment always resolves to this node. Its predicate was only used as a filter
    // above, which made the call return null on a mismatch.
    if (first) result = this;

    if (selector.hasMoreTokens() && result != null) {
        return result.select(selector, false);
        }
    else return result;
    }

/**
 * Returns a boolean indicating whether or not this node matches the name.
 */
public boolean matches(String name) {
    // An empty name or "*" matches any node.
    if (name.length() == 0 || name.equals("*")) return true;
    return this.name.matches(name);
    }

/**
 * Process a string to verify that it contains only digits.
 */
private static boolean isAllDigits(String string) {
    for (int i = 0; i < string.length(); i ++) {
        if (!Character.isDigit(string.charAt(i))) return false;
        }
    return true;
    }

/**
 * Parse an integer value.
 */
private static int parseDigits(String string) {
    int result = 0;
    for (int i = 0; i < string.length(); i ++) {
        // There is no overflow check, so very long digit strings wrap around.
        result = result * 10 + (string.charAt(i) - '0');
        }
    return result;
    }

/**
 * Returns a boolean indicating whether an attribute with the given name and
 * value exist. If the search supplies a prefix on the name, then that prefix
 * must match the prefix directly, and will not be matched against the namespace.
 */
public boolean hasAttribute(String name, String value) {
    String prefix = "";

    // Check if there is a namespace specifier on the name.
    int p = name.indexOf(":");
    if (p >= 0) {
        prefix = name.substring(0, p);
        name = name.substring(p + 1);
        }

    int i = 0;
    XmlAttribute xa = null;
    // The lookup searches the attributes vector, and both name and value
    // must be equal.
    for (i = 0; i < attributes.size(); i ++) {
        xa = (XmlAttribute) attributes.elementAt(i);

        // Require prefix to match if specified.
        if (prefix.length() > 0) {
            if (!xa.getPrefix().equals(prefix)) continue;
            }

        if (xa.getName().equals(name) && xa.getValue().equals(value)) return true;
        }
    return false;
    }

/**
 * Append the node as the last child.
 */
public void appendChild(XPathNode node) {

    node.parent = this;
    // When lastChild is null, insertAfter falls back to prepend, which makes the new node both
    // first and last child.
    insertAfter(lastChild, node);
    }

/**
 * Insert a node after another.
 */
private void insertAfter(XPathNode previous, XPathNode node) {

    // Update counts.
    childCount ++;

    // If there are no children, use convenience routine.
    if (firstChild == null || lastChild == null || previous == null) {
        prependChild(node);
        }
    else {
        // Insert into the tree.
        XPathNode tmp = previous.nextSibling;
        previous.nextSibling = node;
        node.previousSibling = previous;
        node.nextSibling = tmp;
        if (tmp == null)
            lastChild = node;
        }
    }

/**
 * Insert at the beginning.
 */
private void prependChild(XPathNode node) {
    if (firstChild == null) {
        lastChild = node;
        firstChild = node;
        node.nextSibling = null;
        node.previousSibling = null;
        }
    else {
        node.nextSibling = firstChild;
        firstChild.previousSibling = node;
        firstChild = node;
        }
    }

/**
 * Locate a child node with the given name.
 */
public XPathNode findChild(String name) {
    XPathNode node = firstChild;
    while (node != null) {
        if (node.matches(name)) return node;
        node = node.nextSibling;
        }
    return null;
    }

/**
 * Iterate through the child nodes looking for one with the specified index.
 */
public XPathNode childAt(int count) {
    XPathNode node = firstChild;
    // The index starts at 0. An index past the end gives null.
    while (count-- > 0 && node != null) {
        node = node.nextSibling;
        }
    return node;
    }

/**
 * Returns the text of the element.
 */
public String getText() {
    return text.toString();
    }

/**
 * Clone this object.
 */
@Override
public Object clone() throws CloneNotSupportedException {
    return super.clone();
    }
}
