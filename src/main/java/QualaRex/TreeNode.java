package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node in a doubly linked child list: children hang off firstChild/lastChild and are chained
 * through prev/next, with childCount kept alongside so it need not be walked.
 */
public class TreeNode extends BaseCookie {
    
    private TreeNode parent, prev, next, firstChild, lastChild;
    private int childCount;
    private NodeData data;
    /**
     * When true, ensureOwnData hands back data as it is; when false, the next write first replaces
     * data with a new NodeData built from it.
     */
    private boolean shared;

	Vector attributes, matchers;
	StringBuffer text = new StringBuffer(16);

	int index, tag, position, flags;
	
	public TreeNode(){
		this.attributes = new Vector();
		this.matchers = new Vector() ;
		this.data = new NodeData() ;
		this.shared = true ;
				
	}
	
	/**
	 * Builds its own NodeData from the name parts, so the new node starts marked as holding its
	 * own data.
	 */
	public TreeNode(TreeNode parent, String uri, String name, String prefix, String text, Vector matchers, Vector attributes, int index, int position){
		this.parent = parent ;
		this.data = new NodeData(prefix,text,uri,name) ;
		this.shared = true;
		this.matchers = matchers;
		this.attributes = attributes ;
		this.index = index ;
		this.position = position;
	}
	
	/**
	* Constructor for internal use
	* 
	* @param parent The parent node
	* @param data The node data
	* @param matchers The attributes of this node
	* @param attributes The namespaces declared on this node
	* @param index The index of the node
	* @param position The position value of the node
	*/
	TreeNode(TreeNode parent, NodeData data, Vector matchers, Vector attributes, int index, int position) {
		// Takes the given NodeData as shared, so the first setter call copies it before writing.
		this.parent = parent ;
		this.data = data ;
		this.shared = false;
		this.matchers = matchers;
		this.attributes = attributes ;
		this.index = index ;
		this.position = position;
	}

    /**
     * Name accessor
     *
	 * The name of the node
	 *
     * @return String The name of the this node
     */
    public String getName(){
        return data.name;
    }
	

    /**
     * Value accessor
     *
	 * The string value of the node
	 *
     * @return String The node value
     */
    public String getValue(){
        return data.value;
    }
	
	public void setValue(String value){
		ensureOwnData().value = value;		
	}
	
	/**
	 * Uri accessor
	 *
	 * The Uri path for the node
	 *
	 * @return String The Uri for this node
	 */
	public String getUri(){
	    return data.uri;
	}
	
	/**
	 * Prefix accessor
	 *
	 * The Uri prefix for the node
	 *
	 * @return String The prefix for the namespace of this node
	 */
	public String getPrefix(){
	    return data.prefix;
	}

	public void setUri(String value){
		ensureOwnData().setUri(value);	
	}
		
    /** 
	 * Path accessor
     *
	 * The absolute path of the node from the root of the tree
	 *
     * @return String The absolute path of the node
     */
    public String getPath(){
        // Recurses up to the root; a root named "a" with child "b" gives "/a/b".
        String path = "";
        if (parent != null)
        {
            path = parent.getPath();
        }
        return path + "/" + getName();
    }
	
    /**
     * Child count accessor
     *
	 * The number of children of this node
	 *
     * @return int The number of children
     */	
	public int getChildCount(){
	    return this.childCount;
	}


    /**
     * First child accessor
     *
	 * The first child of this node
	 *
     * @return TreeNode The first child of this node
     */	
	public TreeNode getFirstChild(){
	    return firstChild;
	}

    /**
     * Next sibling accessor
     *
     * The next sibling of this node
     *
     * @return TreeNode The next sibling of this node
     */	
	public TreeNode getNextSibling(){
	    return next;
	}

    /**
     * Parent accessor
     *
	 * The parent of this node
	 *
     * @return TreeNode The parent of this node
     */	
	public TreeNode getParent(){
	    return this.parent;
	}

    /**
	 * Ensures ownership of the node data re: copy-on-write policy
	 */
	NodeData ensureOwnData(){
		// A null data also takes this branch, so setters work on a node built without data.
		if (data == null || !shared){
			data = new NodeData(data);
			shared = true;
		}		
        return data;
    }

	/**
	 * Sets the name components of the node
	 *
	 * @param name The new name of the node
	 * @param uri The new uri component of the name of the node
	 * @param prefix The prefix component of the node
	 */
	public void setNames(String name, String uri, String prefix){
		// Replaces data outright rather than copying, so any shared NodeData is left untouched.
		data = new NodeData(name,uri,prefix);
		shared = true;
	}
	
    /**
     * Child count accessor
     *
	 * The number of children of this node
	 *
     * @return int The child count
     */	
	public int countChildren(){
	    return this.childCount;
	}


    /**
     * Children accessor
     *
	 * The children of this node
	 *
     * @return Vector The children of this node
     */	
	public Vector getChildren(){
		// Sized from childCount, but the list is built by walking the chain, so it reflects the
		// links even if the count drifts.
		Vector result = new Vector(childCount);
		for(TreeNode n = firstChild; n != null; n = n.next){			
			result.add(n);			
		}
		return result;		
	}


	/**
	 * Finds the namespace Uri of an attribute  given either the prefix or uri
	 * @param prefixOrUri The prefix or uri to search for.
	 * 
	 * @return the uri or ""
	 */
	public String findAttribute(String prefixOrUri){
		XmlNamespace ns;
		// Searches this node's declarations first, then the ancestors, so the nearest declaration
		// of a prefix wins.
		for (int i=0 ; i<this.attributes.size() ; i++){
			ns = (XmlNamespace) this.attributes.get(i);
			// HtmlParser keeps the URI in getPrefix() and the prefix in getUri(); either one matches,
			// and in both cases the URI is returned.
			if (ns.getUri().equals(prefixOrUri) || ns.getPrefix().equals(prefixOrUri))
				return ns.getPrefix();
		}

		if (this.parent!=null)
			return this.parent.findAttribute(prefixOrUri);

		return "";
	}
		  
	
	/**
	 * Convert a string into a location path and use that to
	 * find the relative path from this node.
	 * 
	 * @param path The XPath location path to be searched.
	 * 
	 * @return TreeNode The node at the end of the selection path, null if not found.
	 */	
	public TreeNode select(String path){
		// Empty steps vanish in the tokenizer, so "a//b" and "/a/b" resolve like "a/b"; an empty
		// path throws NoSuchElementException from nextToken.
		return selectFrom(new StringTokenizer(path,"/"));
	}

	public TreeNode selectFrom(StringTokenizer path){
		return resolve(path,false);
	}

	/**
	 * Resolves one step and recurses on the rest. With property set, the step is checked against
	 * this node itself instead of selecting a child, and resolution continues from this node.
	 */
	public TreeNode resolve(StringTokenizer path,boolean property){
	
		TreeNode looking = null;
		int pi, mi;
		String step = path.nextToken(), 
		matcher;
		
		if (step.equals("."))
		{
			looking = this;
		}
		else 
		if (step.equals(".."))
		{
			looking = this.parent;
		} 
		else 
		{
			pi = 0;
			mi = 0;
			matcher = "";
			// Splits "item[2]" into step "item" and matcher "2"; a "[" with no "]" makes substring
			// throw.
			if ((pi = step.indexOf("[")) > -1)
			{
				mi = step.indexOf("]",pi);
				matcher = step.substring(pi + 1 ,mi).trim();
				step = step.substring(0,pi).trim();
			}
			if ((pi = step.indexOf(":")) != -1)
			{
				// The prefix is looked up in the declarations and the result joined to the local
				// name with a "/", so "x:item" becomes "<found>/item" for matching.
				String uri = findAttribute(step.substring(0,pi).trim());
				if (uri.length()==0)return null;
			
				if (!uri.endsWith("/"))
					uri = uri + "/"; 
				step = uri + step.substring(pi+1).trim();
			}
			
			if (step.length()>0 && property)
			{
				if (!this.matchesName(step)) return null;
			}

			// With no children, any matcher is skipped and looking stays null, so the path yields
			// null.
			if (matcher.length()>0 && firstChild!=null)
			{
				// Index predicates are 1-based and count only children whose name matches the
				// step; range is checked against all children, so an index past the matching ones
				// ends the walk at null.
				if (isDigits(matcher)) 
				{
					mi = parseIndex(matcher);
					// position out of range.
					if ((mi < 1) || (mi > childCount)) 
						return null;
					if (!property)
					{
						looking = firstChild;
						// move forward
						while(looking!=null)
						{
							if (looking.matchesName(step))
								mi--;
							if (mi==0) 
								break;
							looking = looking.next;
						}
					} 
					else if (mi != 1) // not the first item.
					{
						return null;
					}
				} 
				else if (matcher.startsWith("@")) 
				{
					String attributeName = "";
					String attributeValue = "";
					// Handles "@name='value'" and "@name"; in the bare form the value stays "", so
					// only attributes with an empty value match.
					if ((pi = matcher.indexOf("=",1)) > 1)
					{
						attributeName = matcher.substring(1,pi).trim();
						// skip the quotes around the value
						for (mi = pi + 1 , pi = matcher.length() - 1 ; matcher.charAt(mi) == matcher.charAt(pi) && (matcher.charAt(pi) == '"' || matcher.charAt(pi) == '\''); mi++);
						// Advances past leading quote characters while the first and last
						// characters are the same quote.
						for (pi = matcher.length() - 1 ; matcher.charAt(pi) == matcher.charAt(matcher.length() - 1) && (matcher.charAt(pi) == '"' || matcher.charAt(pi) == '\''); pi--);
						// With the trailing quotes dropped, "@id='7'" yields name "id" and value
						// "7".
						attributeValue = matcher.substring(mi,pi+1).trim();
					}
					else
						attributeName = matcher.substring(1).trim();
					
					if (!property)
					{
						// search for the next matching
						looking = firstChild;
						while (looking != null && !(looking.matchesName(step) && looking.hasAttribute(attributeName,attributeValue)))
							looking = looking.next;
					} 
					else if (!this.hasAttribute(attributeName, attributeValue))
					{
						return null;
					}
				} 
				else if (matcher.startsWith("last()"))
				{
					mi = 0;
					// "last()" alone picks the last matching child; "last()-2" skips two matching
					// children counting back from the end.
					if ((pi = matcher.indexOf("-")) > -1)
					{
						matcher = matcher.substring(pi + 1).trim();
						if (!isDigits(matcher)) 
							return null;
						mi = parseIndex(matcher);
					}			
			
					looking = lastChild;
					while(looking!=null)
					{
						if (looking.matchesName(step))
						{
							if (mi==0) 
								break;
							mi--;
						}						
						looking = looking.prev;
					}				
				}
				else
					return null;
			} 
			else if (!property) 
			{
				looking = firstChild;
				while(looking!=null && !looking.matchesName(step))
				{
					looking = looking.next;
				}				
			}
		}
		
		// A property step always continues from this node, even when a child was found above.
		if (property)
			looking = this;		
		
		if (path.hasMoreTokens())
		{
			if (looking == null)
				return null;
			
			return looking.resolve(path,false);
		}

		return looking;
	}
	
	public boolean matchesName(String step){
		// An empty step or "*" matches any name.
		if (step.length()==0 || step.equals("*")) return true;
		// A qualified step comes from resolve as the namespace uri, a "/" and the local name.
		if (data.uri.length()>0 && step.equals((data.uri.endsWith("/") ? data.uri : data.uri + "/") + data.name)) return true;
		return data.matches(step);
	}
	
	private static boolean isDigits(String s){
		for(int p = 0; p < s.length(); p++)
			if (!Character.isDigit(s.charAt(p)))
				return false;
		return true;
	}

	private static int parseIndex(String s){
		// Only called after isDigits, so every char is 0-9; long strings overflow int silently,
		// and an empty string gives 0, which the range check rejects.
		int r = 0;
		for (int p =0; p < s.length(); p++)
			r = r * 10 + s.charAt(p) - '0';
		return r;
	}

	
	/**
	 * Determines if this node has the specified attribute (not namespace)
	 * @param name
	 * @param value
	 * 
	 * @return true if the attribute is found, else return false.
	 */
	public boolean hasAttribute(String name, String value){
		String ns = "";
		int p = name.indexOf(":");
		
		if (p>=0)
		{
			ns = name.substring(0,p);
			name = name.substring(p+1);
		}
		
		for (int i=0 ; i < matchers.size(); i++){
			XmlAttribute man = (XmlAttribute) matchers.elementAt(i);
			// An unprefixed name matches the attribute under any prefix; both name and value must
			// match exactly.
			if ((ns.length() <= 0 || man.getPrefix().equals(ns)) 
				&& man.getName().equals(name) 
				&& man.getValue().equals(value))
				return true;
		}
		
		return false;		
	}

	/**
	 * Appends the specified node to this node as a child.
	 * The source node is not disconnected from its own hierarchy.
	 * 
	 * @param node The node to append.
	 */
	public void appendChild(TreeNode node){
		// The node keeps its old sibling links and stays in its former parent's list.
		node.parent = this;
		insertAfter(lastChild, node);
	}
	
	
	
	
	private void insertAfter(TreeNode where, TreeNode n) {
		childCount++;
		// With where null the node goes through addFirst.
		if (firstChild == null || lastChild == null || where == null)
		{
			addFirst(n);
		} 
		else
		{
			// The new node is linked back from nn.prev, so walking backwards from nn reaches it.
			TreeNode nn = where.next;
			where.next = n;
			n.prev = where;
			n.next = nn;
			if (nn == null)
				lastChild = n;
			else
				nn.prev = n;
		}
	}
	
	private void addFirst(TreeNode n)
	{		
		if (firstChild == null) {
			this.lastChild = n;
			firstChild = n;
			n.next = null;
			n.prev = null;
		} else {
			n.next = firstChild;
			firstChild.prev = n;
			firstChild = n;	
		}
		
	}
	
	public void removeByPath(String path)
	{
		TreeNode n = select(path);
		if (n != null) removeChild(n);
	}
	
	public void removeChild(TreeNode n) {
		// Nodes with another parent, including detached ones, are ignored; a null argument throws.
		if (n.parent != this) return;		
		childCount--;
		
		TreeNode p = n.prev;
		TreeNode nn = n.next;
		
		// The removed node keeps its own prev, next and parent links.
		if (p == null ) firstChild = nn;
		else p.next = nn;
		
		if (nn == null) lastChild = p;
		else nn.prev = p;	
	}
	
	public void removeAt(int childIndex)
	{
		TreeNode n = childAt(childIndex);
		if (n != null) removeChild(n);
	}
	
	public TreeNode findChild(String path)
	{
		TreeNode n = firstChild;
		while (n != null)
		{
			if (n.matchesName(path)) return n;
			n = n.next;		
		}
		return null;
	}
	
	public TreeNode childAt(int index) {
		TreeNode n = firstChild;
		while (index-- > 0 && n != null) n = n.next;
		return n;
	}

	public void insertChildAt(TreeNode n, int childIndex) {
		// Inserts after the node before childIndex, so index 0 puts the new node first.
		insertAfter(childIndex > 0 ? childAt(childIndex - 1) : null, n);
	}

	public void addChildAt(TreeNode n, int childIndex) {
		insertChildAt(n, childIndex);
	}
	
	public String getText(){
		return text.toString();
	}

	public void setText(String value){
		text.setLength(0);
		text.append(value);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
