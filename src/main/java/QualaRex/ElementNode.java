package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Tree element kept as a doubly linked list of children with first/last pointers and a cached
 * child count; each child points back to its parent.
 */
public class ElementNode extends TreeNodeBase
{
    /**
     * Parent of the element
     */
    private ElementNode parent;

    /**
     * Beside siblings
     */
    private ElementNode prevSibling, nextSibling;

    /**
     * First and last child
     */
    private ElementNode firstChild, lastChild;

    /**
     * List of namespaces
     */
    Vector namespaces;


    /**
     * List of attributes
     */
    Vector attributes;

    /**
     * Children removed while not linked; they are not inserted again
     */
    Vector detached = new Vector();

    /**
     * Text content of this element
     */
    StringBuffer text = new StringBuffer(16);

    /**
     * Depth in the tree
     */
    int depth;

    /**
     * The mark field is never read or written in this class.
     */
    int mark;

    /**
     * Position in the document
     */
    int position;


    /**
     * The extent field is never read or written in this class.
     */
    int extent;

    /**
     * Offset
     */
    int offset;


    /**
     * Raised by insertAfter and lowered by removeChild; getSize and getChildCount both return it,
     * so it must stay equal to the length of the sibling chain.
     */
    private int childCount;
    /**
     * True when this element may change its QualifiedName in place; false when the name object
     * came in through the package constructor and may be shared with other elements.
     */
    private boolean ownsName;
    private QualifiedName name;

    /**
     * Object to contain user data
     */
    Object userData = null;

    InfoParser owner = null;

    /**
     * Creates an element
     */
    public ElementNode()
    {
        namespaces = new Vector();
        attributes = new Vector();
        name = new QualifiedName();
        ownsName = true;
    }

    /**
     * Creates an element
     */
    public ElementNode(ElementNode parent, String uri, String prefix, String fullName, String localName, Vector attributes, Vector namespaces, int depth, int position, InfoParser owner, int offset)
    {
        this.parent = parent;
        this.name = new QualifiedName(fullName, localName, uri, prefix);
        this.ownsName = true;
        this.attributes = attributes;
        this.namespaces = namespaces;
        this.depth = depth;
        this.position = position;
        this.owner = owner;
        this.offset = offset;
    }

    /**
     * Takes the QualifiedName as given without copying it, so ownsName is false and the first
     * setter call copies it through prepareName.
     */
    ElementNode(ElementNode el, QualifiedName name, Vector attributes, Vector namespaces, int depth, int position, InfoParser owner, int offset)
    {
        parent = el;
        this.name = name;
        this.ownsName = false;

        this.attributes = attributes;
        this.namespaces = namespaces;

        this.depth = depth;
        this.position = position;
        this.offset = offset;
        this.owner = owner;
    }

    /**
     *
     * Determines if the ElementNode contains a child
     * @param  child
     * @return  boolean
     */


    public boolean containsChild(ElementNode child)
    {
        // Linear walk of the sibling chain, comparing by identity rather than equals.
        ElementNode i = firstChild;

        for (; i != null; i = i.nextSibling)
            if (child == i)
                return true;
        return false;
    }

    /**
     * Gets the prefix
     * @return String
     */
    public String getPrefix()
    {
        return name.prefix;
    }

    /**
     * Gets the URI
     * @return String
     */
    public String getUri()
    {
        return name.uri;
    }

    /**
     * Sets the URI
     * @param uri
     */
    public void setUri(String uri)
    {
        prepareName().uri = uri;
    }

    /**
     * Gets the localname
     * @return String
     */
    public String getLocalName()
    {
        return name.localName;

    }

    /**
     * Sets the raw name
     * @param rawName
     */
    public void setRawName(String rawName)
    {
        prepareName().setRawName(rawName);
    }

    /**
     * Gets the full name
     * @return String
     */
    public String getFullName()
    {
        return name.getFullName();
    }

    /**
     * Sets the local name
     * @param localName
     */
    public void setLocalName(String localName)
    {
        prepareName().setLocalName(localName);
    }


    /**
     * Gets the raw name
     * @return String
     */
    public String getRawName()
    {
        return name.rawName;
    }

    /**
     * Traces path from this node to the root.
     * @return the path
     */
    public String getPath()
    {
        String path;
        if (parent == null)
            path = "";
        else
            path = parent.getPath();

        // The path is built from full names (rsb:set), one per level.
        return path + "/" + getFullName();
    }

    /**
     * Gets the size (count of children)
     * @return int
     */
    public int getSize()
    {
        return childCount;
    }


    /**
     * Gets the first child
     * @return First Child or null
     */
    public ElementNode getFirstChild()
    {
        return firstChild;
    }

    /**
     * Gets the last child
     * @return Last Child or null
     */
    public ElementNode getLastChild()
    {
        return lastChild;
    }

    /**
     * Gets the next sibling
     * @return Next Sibling or null
     */
    public ElementNode getNextSibling()
    {
        return nextSibling;
    }

    /**
     * Gets the previous sibling
     * @return Previous Sibling or null
     */
    public ElementNode getPreviousSibling()
    {
        return prevSibling;
    }

    /**
     * Gets the parent
     * @return Parent or null
     */
    public ElementNode getParent()
    {
        return parent;
    }

    public void setParent(ElementNode node)
    {
        parent = node;
    }

    /**
     * Copy-on-write: a borrowed or missing name is replaced by a private copy before any setter
     * changes it, so elements sharing a QualifiedName are left untouched.
     */
    QualifiedName prepareName()
    {
        if (name == null || !ownsName)
        {
            name = new QualifiedName(name);
            ownsName = true;
        }
        return name;
    }

    /**
     * Replaces the name object outright, so no copy is needed and the element owns the new name.
     */
    public void setName(String fullname, String localname, String uri)
    {
        name = new QualifiedName(fullname, localname, uri);
        ownsName = true;
    }

    /**
     * Gets the child count
     * @return int
     */
    public int getChildCount()
    {
        return childCount;
    }

    /**
     * Get children
     * @return Vector ElementNode's Children
     */
    public Vector getChildren()
    {
        // Sized by childCount; the list itself comes from walking the sibling chain.
        Vector children = new Vector(childCount);
        ElementNode child = firstChild;

        while (child != null)
        {
            children.add(child);
            child = child.nextSibling;
        }
        return children;
    }

    /**
     * Retrieve the child count of the parent; the name is not used.
     * @return int the parent's child count, or 0 without a parent
     */
    public int getParentChildCount(String name)
    {
        if (parent != null)
            return parent.childCount;
        else
            return 0;
    }

    /**
     * Looks up the namespace URI for the given namespace prefix or a URI bound to the given prefix (reverse lookup).
     * The parents are searched when this element has no match.
     * @param nsnameOrURI
     * @return URI the namespace for the given prefix or an empty string if not found.
     */
    public String lookupNamespace(String nsnameOrURI)
    {
        XmlNamespace ns;

        for (int i = 0; i < namespaces.size(); i++)
        {
            ns = (XmlNamespace) namespaces.get(i);
            // Matches either the prefix or the URI itself, so passing a URI that is bound anywhere
            // up the chain returns that same URI.
            if (ns.getPrefix().equals(nsnameOrURI) || ns.getUri().equals(nsnameOrURI))
                return ns.getUri();
        }

        // Falls through to the ancestors; the root returns an empty string rather than null.
        return (parent != null) ? parent.lookupNamespace(nsnameOrURI) : "";
    }


    /**
     * Select a node in thre within the current element, thus must be fully
     * qualified relative to this element/ A simple XPath-like notation may
     * be used for paths.
     *
     * @param path
     * @return Found element or null
     */
    public ElementNode selectPath(String path)
    {
        // StringTokenizer drops empty tokens, so "a//b" and a leading "/" act like "a/b".
        return select(new StringTokenizer(path, "/"));
    }


    /**
     * Select a node in thre within the current element, thus must be fully
     * qualified relative to this element/ A simple XPath-like notation may
     * be used for paths.
     *
     * @param path
     * @return Found element or null
     */
    public ElementNode select(StringTokenizer path)
    {
        return selectWithin(path, false);
    }

    /**
     * Actual implementation of the select operation.
     * @param path Created to tokenize the selection path
     * @param self Indicates whether the root of the selection is this node
     * @return the node selected
     */
    public ElementNode selectWithin(StringTokenizer path, boolean self)
    {
        int i, idx, end;
        String xp, predicate;
        ElementNode child = null;

        // Throws NoSuchElementException when the path has no tokens, for example "" or "/".
        xp = path.nextToken();

        if (xp.equals("."))
            child = this;
        else if (xp.equals(".."))
            child = parent;
        else
        {
            predicate = "";

            // check for predicates
            if ((i = xp.indexOf('[')) > -1)
            {
                // Throws StringIndexOutOfBoundsException when the '[' has no matching ']'.
                predicate = xp.substring(i + 1, xp.indexOf(']', i)).trim();
                xp = xp.substring(0, i).trim();
            }

            // check for prefix, replace with URI
            if ((i = xp.indexOf(':')) != -1)
            {
                // A prefix is turned into its URI followed by "/", so "x:item" with x bound to
                // "urn:a" becomes "urn:a/item" before name matching.
                String ns = lookupNamespace(xp.substring(0, i).trim());
                if (ns.length() == 0)
                    return null;

                if (!ns.endsWith("/"))
                    ns += "/";

                xp = ns + xp.substring(i + 1).trim();
            }

            // when selecting from this node, its own name must match
            if (xp.length() > 0 && (self ? !matchesName(xp) : false))
                return null;
            else if (predicate.length() > 0 && firstChild != null)
            {
                if (isDigits(predicate))
                {
                    // predicate was numeric
                    idx = parseIndex(predicate);

                    // The range test is against all children, not only those matching xp, so an
                    // index in range can still run off the end and return null.
                    if (idx < 1 || idx > childCount)
                        return null;
                    else if (!self)
                    {
                        child = firstChild;

                        while (child != null)
                        {
                            if (child.matchesName(xp))
                                --idx;
                            if (idx == 0)
                                break;
                            child = child.nextSibling;
                        }
                    }
                    else if (idx != 1)
                        return null;
                }
                else if (predicate.startsWith("@"))
                {
                    // attribute predicate
                    String key = "";
                    String value = "";

                    // indexOf starts at 1 so the '@' is skipped; a result of 1 means "@=..." with
                    // an empty key and goes to the else branch.
                    if ((i = predicate.indexOf('=', 1)) > 1)
                    {
                        key = predicate.substring(1, i).trim();

                        i++;
                        end = predicate.length() - 1;
                        char c = predicate.charAt(end);

                        // Strips every quote character of the kind that closes the predicate from
                        // the front, so @a="b" yields b.
                        if (c == '"' || c == '\'')
                            while (i < end && predicate.charAt(i) == c)
                                ++i;

                        c = predicate.charAt(end);
                        if (c == '"' || c == '\'')
                            while (end >= i && predicate.charAt(end) == c)
                                --end;

                        // Without '=' the value stays empty, so "[@key]" matches only attributes
                        // whose value is the empty string.
                        value = predicate.substring(i, end + 1).trim();
                    }
                    else
                        key = predicate.substring(1).trim();

                    if (!self)
                    {
                        child = firstChild;
                        while (child != null)
                        {
                            if (child.matchesName(xp) && child.hasAttribute(key, value))
                                break;

                            // possible match, find the the first occurrence using sibling pointers
                            child = child.nextSibling;
                        }
                    }
                    else if (!hasAttribute(key, value))
                        return null;

                }
                else if (!predicate.startsWith("last()"))
                    return null;
                else // last
                {
                    // "last()" is counted from the end with 0 as the last match; "last()-1" skips
                    // one match and selects the next to last.
                    idx = 0;

                    // last() or last()-n
                    if ((i = predicate.indexOf('-')) > -1)
                    {
                        predicate = predicate.substring(i + 1).trim();
                        if (!isDigits(predicate))
                            return null;
                        idx = parseIndex(predicate);

                    }

                    child = lastChild;
                    while (child != null)
                    {
                        if (child.matchesName(xp))
                            if (idx == 0)
                                break;
                            else
                                --idx;
                        child = child.prevSibling;
                    }
                }
            }
            else if (!self)
            {
                child = firstChild;
                while (child != null && !child.matchesName(xp))
                    child = child.nextSibling;
            }
        }

        // When selecting from this node the result is always this node once every check has
        // passed, whatever child the predicate walk found.
        if (self)
            child = this;

        // Each further step is taken relative to the node just found, with self false.
        return (path.hasMoreTokens() && child != null) ? child.selectWithin(path, false) : child;
    }

    /**
     * Checks if the name of the current element matches the given name, or if the name is empty or *.
     * @param xp
     * @return boolean
     */
    public boolean matchesName(String xp)
    {
        // An empty name or "*" matches any element.
        return (xp.length() != 0 && !(xp.equals("*"))) ? name.matches(xp) : true;
    }

    /**
     * An empty string counts as all digits, so an empty index predicate parses as 0.
     */
    private static boolean isDigits(String ns)
    {
        //check all characters for digits
        for (int i = 0; i < ns.length(); i++)
        {
            if (!Character.isDigit(ns.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Parses the given string of decimal digits.
     * @param idxStr
     * @return int
     */
    private static int parseIndex(String idxStr)
    {
        // No overflow check: long digit runs wrap around to negative or out-of-range values.
        int idx = 0;
        for (int j = 0; j < idxStr.length(); j++)
        {
            idx *= 10;
            idx += (idxStr.charAt(j) - '0');
        }
        return idx;
    }

    /**
     * Checks that a specific attribute with the given name and the given value,
     * prefix:name is used, or uses the attribute's fully qualified name to locate
     * the attribute
     * @param name
     * @param value
     * @return true if found
     */
    public boolean hasAttribute(String name, String value)
    {
        XmlAttributeNode a;
        String prefix = "";

        // Splits "p:name" at the first colon; with no prefix, an attribute matches by local name
        // alone, whatever its prefix.
        int i = name.indexOf(':');
        if (i >= 0)
        {
            prefix = name.substring(0, i);
            name = name.substring(i + 1);
        }

        for (i = 0; i < attributes.size(); i++)
        {
            a = (XmlAttributeNode) attributes.elementAt(i);
            if (prefix.length() > 0 && !(a.getPrefix().equals(prefix)))
                continue;
            // Value comparison is exact and case-sensitive.
            if (!(a.getLocalName().equals(name)) || !(a.getValue().equals(value)))
                continue;

            return true;
        }
        return false;
    }

    /**
     * Append the child at the end.
     * @param child
     */
    public void appendChild(ElementNode child)
    {
        // The parent is set before the insert, so if the child is in detached it keeps the new
        // parent but is not linked in.
        child.parent = this;
        insertAfter(lastChild, child);
    }

    /**
     * Child will come after elt. Child must not be already included.
     * @param elt
     * @param child
     */
    private void insertAfter(ElementNode elt, ElementNode child)
    {
        // A child removed while not linked is never inserted again; the count is untouched in that
        // case.
        if (detached.indexOf(child) != -1)
            return;

        childCount++;
        // A null elt, or an empty list, sends the child to the front; this is how insertChildAt
        // puts a child before the old first one.
        if (firstChild == null || lastChild == null || elt == null)
        {
            prependChild(child);
            return;
        }

        // keep a hold of the ptr
        ElementNode i = elt.nextSibling;

        // place the new child after elt, make sure the child is referenced by both ends
        elt.nextSibling = child;
        child.prevSibling = elt;
        child.nextSibling = i;


        // if the ptr(to the next node) was null, set the last node to the new child
        if (i == null)
            lastChild = child;
        else
            i.prevSibling = child;
    }

    /**
     * Prepend child at the beginning, Child must not be
     * already included.
     * @param child
     */
    private void prependChild(ElementNode child)
    {
        // Works only on firstChild; lastChild is set just when the list was empty.
        if (firstChild == null)
        {
            // insert the first child
            lastChild = child;
            firstChild = child;
            child.nextSibling = null;
            child.prevSibling = null;
        }
        else
        {
            // there are children present, need to reassign the first child
            child.nextSibling = firstChild;
            child.prevSibling = null;
            firstChild.prevSibling = child;
            firstChild = child;
        }
    }

    /**
     * Remove the given element from this element's children.
     * @param xp child element to remove
     */
    public void removeSelected(String xp)
    {
        ElementNode child = selectPath(xp);
        if (child != null)
            removeChild(child);
    }


    /**
     * Remove the given element from this element's children.
     * @param child child element to remove
     */
    public void removeChild(ElementNode child)
    {
        // check parent
        if (child.parent != this)
            return;

        // item may not be in collection, if not its detached
        if (!containsChild(child))
        {
            // A child with this parent but not in the chain is recorded so that later inserts of
            // it are refused.
            detached.add(child);
            return;
        }

        childCount--;

        ElementNode left = child.prevSibling;
        ElementNode right = child.nextSibling;

        if (left == null)
            firstChild = right;
        else
            left.nextSibling = right;

        // Unlinking clears neither the removed child's sibling pointers nor its parent.
        if (right == null)
            lastChild = left;
        else
            right.prevSibling = left;
    }


    /**
     * Remove the child ELementNode at the indicated position.
     * @param idx child element to remove
     */
    public void removeChildAt(int idx)
    {
        ElementNode te = getChildAt(idx);

        if (te != null)
            removeChild(te);
    }


    /**
     * Retrieve the first child with the given name.  This method only allows
     * one level to be searched; for a generic search operation, use select.
     * @param name child element to find (search)
     * @return found child element
     */
    public ElementNode findChild(String name)
    {
        ElementNode child = firstChild;
        while (child != null)
        {
            if (child.matchesName(name))
                return child;
            child = child.nextSibling;
        }
        return null;
    }


    /**
     * Get the child at a particular index.
     * @param idx  index of child to retrieve
     * @return returns this child
     *
     */
    public ElementNode getChildAt(int idx)
    {
        ElementNode te = firstChild;
        // Indexes are 0-based; a negative index gives the first child and one past the end gives
        // null.
        for (; idx > 0 && te != null; --idx, te = te.nextSibling);

        return te;
    }


    /**
     * Inserts a child at a particular index.
     * @param name child element to insert
     * @param idx index to insert child at
     */
    public void insertChildAt(ElementNode name, int idx)
    {
        // The new child goes after the child before idx, so index 0 puts it first; a null lookup
        // on an empty list or past the end puts it first too.
        ElementNode te = idx > 0 ? getChildAt(idx - 1) : null;
        // The parent is set before the insert, as in appendChild.
        name.parent = this;
        insertAfter(te, name);
    }


    /**
     * Inserts a child at a particular index.
     * @param name child element to insert
     * @param idx index to insert child at
     */
    public void addChildAt(ElementNode name, int idx)
    {
        insertChildAt(name, idx);
    }

    /**
     * Returns the entire text value
     * @return entire text value
     *
     */
    public String getText()
    {
        return text.toString();
    }


    /**
     * Sets all text value
     * @param val value of this element
     *
     */
    public void setText(String val)
    {
        // Clears first so the buffer holds only the new value; append(null) would add the text
        // "null".
        text.setLength(0);
        text.append(val);
    }

    /**
     * Creates a shallow clone of the element
     *
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow: the clone shares the child links, the vectors, the text buffer and the name
        // with this element.
        return super.clone();
    }
}
