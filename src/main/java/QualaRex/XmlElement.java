/*
 * An XML element that is itself a Vector of child XmlElements, with its own tag name, text content
 * and attribute list. It is built either directly or from a parsed TreeNode, read and updated
 * through "child@attribute" paths, and written out by writeTo as open tag, body and close tag,
 * recursing into children. setValueAt marks the element dirty, and writeTo or reset clears the
 * flag.
 */
package QualaRex;

import java.util.Vector;

class XmlElement extends Vector {
	private String tagName="";
	private String content="";
	
	boolean dirty = false;
	Vector attributes = new Vector();
	Vector children = new Vector();
	public int indent=0;

	public XmlElement(String tagName, String content) {
		this.tagName=tagName;
		this.content=content;
	}
	public XmlElement(HtmlParser document, TreeNode node, boolean isElement)	throws EncodingException {
		super();
		parseNode(document, node, isElement);
	}
	protected void parseNode(HtmlParser document, TreeNode node, boolean isElement)	throws EncodingException {
		tagName = node.getName();
		
		TreeNode parent = node.getParent();
		// Children of image and textinput nodes get a path-style prefix, and the write methods
		// skip elements with these prefixes entirely.
		if(parent!=null && parent.getName().toLowerCase().equals("image")) {
			tagName="image/"+tagName;
		} else if(parent!=null && parent.getName().equals("textinput")) {
			tagName = "textInput/" + tagName;
		}
		
		// The attribute list is the node's own vector, so setAttribute and reset change that
		// vector too.
		attributes = node.matchers;
		
		TreeNode ch=node;
		int n=16;
		if(isElement) {
		    // This value only sets the initial buffer capacity; the content itself is the node
		    // text followed by the decoded text of each child node in order.
		    n = ch.tag - ch.index;
		}
		
		StringBuffer cbuf = new StringBuffer(n);
		cbuf.append(ch.text.toString());
		
		if(isElement) {
			for (TreeNode child=ch.getFirstChild(); child!=null; child=child.getNextSibling()) {
				String str = document.decode(child.position, child.flags);
				cbuf.append(str);
			}
		}
		content = cbuf.toString();

	}
	public String countChildren(String name) {
		int count=0;
		for(int j=0; j<this.size(); j++) {
			XmlElement ele = this.getChild(j);;
			if(ele.getTagName().equals(name)) {
				count++;
			}
		}
		// The count is returned as a decimal string, "0" when no child matches.
		return ""+count;
	}
	public String getValueAt(String name) {
		// "title" reads the child's content and "link@href" reads its attribute; a missing child
		// gives "", while a missing attribute gives null.
		String[] pathInfo = StringCodec2.split(name, "@");
		XmlElement ele= findChild(pathInfo[0]);
		String result ="";

		if(ele==null) {
			result="";
		} else if(pathInfo.length>1) {
			result = ele.getAttribute(pathInfo[1]);
		} else {
			result = ele.getContent();
		}
		return result;
	}
	public void setValueAt(String name, String value) {
		String[] pathInfo = StringCodec2.split(name, "@");
		XmlElement ele= this.findChild(pathInfo[0]);
		
		if(ele==null) {
			// A missing child is created and appended, so setting a value always succeeds.
			ele = new XmlElement(pathInfo[0],"");
			this.add(ele);
		}
		
		if(pathInfo.length>1) {
			ele.setAttribute(pathInfo[1], value);
		} else {
			ele.setContent(value);
		}
		dirty=true;
	}
	public String getTagName() {
		return tagName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String value) {
		content=value;
	}
	public String getAttribute(String name) {
		XmlAttribute a = findAttribute(name);
		return (a==null) ? null : a.value;
	}
	private XmlAttribute findAttribute(String name) {
		
		for (int i=0; i<attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute)attributes.elementAt(i);
			
			if (attr.getName().equals(name)) {
				return (XmlAttribute)attributes.elementAt(i);
			}
		}
		return null;
	}
	public void setAttribute(String name, String value) {
		XmlAttribute attr = findAttribute(name);
		
		if (attr==null) {
			attr = new XmlAttribute();
			attr.name = name;
			attributes.add(attr);
		}
		attr.value = value;
	}
	public XmlElement getChild(int index) {
		return (XmlElement)elementAt(index);
	}
	public XmlElement findChild(String name) {
		
		for (int i=0; i<this.size(); i++) {
			XmlElement child = getChild(i);
			
			if (child.getTagName().equals(name)) {
				return child;
			} else if(name.startsWith(child.getTagName()) && name.endsWith("]")) {
			   String iStr = name.substring(name.indexOf("[")+1, name.length()-1);
			   i = i + Integer.parseInt(iStr);
			   return (i < this.size()) ? getChild(i) : null;
			}
		}
		return null;
	}
	public void writeOpenTag(StringBuffer buf) {
		if(tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/")) {
			return;
		} else {
			buf.append("<" + tagName);
			writeAttributes(buf);
			if(this.hasContent()) {
				// Text content follows the '>' directly; a parent with only children gets a line
				// break, and an element with neither is self-closed.
				buf.append( !(content.length()>0) ?  ">\r\n" : ">" );
			} else {
				buf.append("/>\r\n");
			}
			
		}
	}
	public boolean hasContent() {
		return content.length()>0 || this.size()>0;
	}
	public void writeAttributes(StringBuffer buf) {
		for (int i=0; i<attributes.size(); i++) {
			XmlAttribute attr = (XmlAttribute)attributes.elementAt(i);
			buf.append(" ");
			if(attr.prefix.length()>0) buf.append(attr.prefix+":");
			// Attribute values are escaped with quotes included, since they sit inside double
			// quotes.
			buf.append(attr.name + "=\"" + escapeXml(attr.value, true) + "\"");
		}
	}
	public void writeCloseTag(StringBuffer buf) {
		if(tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/")) {
			return;
		} else if(this.hasContent()) {
			buf.append("</" + tagName + ">\r\n");
		}
	}
	public void writeBody(StringBuffer buf) {
		if(tagName.startsWith("image/") || tagName.toLowerCase().startsWith("textinput/")) {
			return;
		}
			
		if(this.hasContent()) {
			// Content is escaped only when indent is 0; any other indent writes it raw, and
			// children inherit the parent's indent.
			buf.append(indent==0 ? escapeXml(content, false) : content  );

			for(int i=0; i<this.size(); i++) {
				XmlElement child = getChild(i);
				child.setIndent(indent);
				child.writeTo(buf);
			}
		}
	}
	public void setIndent(int n) {
		this.indent=n;
	}
	/**
	 * Only &, < and > are always replaced, and a double quote is replaced only in attributes;
	 * every other character, whitespace included, is copied unchanged.
	 */
	private static String escapeXml(String s, boolean inAttribute) {
		StringBuffer b = new StringBuffer();
		
		for (int i=0; i<s.length(); ++i) {
			char ch = s.charAt(i);
			
			switch (ch) {
			case '&':
				b.append("&amp;");
				break;
				
			case '<':
				b.append("&lt;");
				break;
				
			case '>':
				b.append("&gt;");
				break;
				
			case '"':
				if (inAttribute) {
					b.append("&quot;");
				} else {
					b.append(ch);
				}
				break;
				
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				b.append(ch);
				break;
				
			default:
				b.append(ch);
				break;
			}
		}
		return b.toString();
	}
	public void writeTo(StringBuffer b) {
		writeOpenTag(b);
		writeBody(b);
		writeCloseTag(b);
		dirty = false;
	}

	public void reset() {
		clear();
		attributes.clear();
		children.clear();
		// The tag name is cleared only for "item" elements; other tags survive the reset.
		if(tagName.equals("item")) tagName="";
		content= "";
		dirty = false;
	}
	/**
	 * The clone gets its own child list but shares the child elements and the attribute vector.
	 */
	public Object clone() {
		return super.clone();
	}

}
