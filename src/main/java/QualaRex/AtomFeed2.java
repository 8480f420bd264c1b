/*
 * Keeps an Atom feed header as a tree of FeedElement nodes under a root named "feed", and reads,
 * writes and serializes it through slash-separated paths. Getters and setters pass fixed paths
 * such as "author/name" or "link@href" to getValue and setValue, where the text after "@" names an
 * attribute of the last element. Setting an empty string goes to removeValue, which deletes the
 * node and prunes the ancestors it leaves empty. Title, subtitle and rights also carry a type code
 * (0 text, 1 html, 2 xhtml), kept both in a type attribute and in a fallback field. writeTo emits
 * the tree as XML, with non-entry children before entry children.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

public class AtomFeed2 extends FeedBase {
    private int textType = 0;
    /**
     * Type codes last passed to the set...Type methods; the matching getters return these only
     * when the element has no type attribute.
     */
    private int rightsType = 0;
    private int subtitleType = 0;
    private int titleType = 0;
    /**
     * Root of the tree that every path is resolved from; setRoot replaces it, so later getters and
     * setters work on the new tree.
     */
    private QualaRex.FeedElement root = null;

    public boolean changed = false;

    public AtomFeed2() {
        // A new feed starts as an empty element named "feed", so setValue can add children to it
        // right away.
        this.root = new QualaRex.FeedElement();
        this.root.setName("feed");
    }

    public void setRoot(QualaRex.FeedElement r) {
        this.root = r;
    }

    public QualaRex.FeedElement getRoot() {
        return this.root;
    }

    /**
     * Scans the vector in order and returns the first XmlAttribute whose name equals strName
     * exactly (case-sensitive), or null; with duplicate names the earliest wins.
     */
    protected QualaRex.XmlAttribute findChild(Vector vctChildren, String strName) {
        int i;
        for (i = 0; i < vctChildren.size(); i++) {
            if (((QualaRex.XmlAttribute) vctChildren.elementAt(i)).getName().equals(strName)) {
                return ((QualaRex.XmlAttribute) vctChildren.elementAt(i));
            }
        }
        return null;
    }

    /**
     * Splits a name like "title@type" at the first "@" into element "title" and attribute "type",
     * and looks only at the root's direct child. The name must contain "@", because otherwise
     * substring(0, -1) throws.
     */
    private int readTypeIndex(String strName) {
        QualaRex.FeedElement feElem = this.root;
        String strParent = "";
        QualaRex.FeedElement feChild;
        String strAttr = strName.substring(strName.indexOf("@")+1);
        String strElement = strName.substring(0, strName.indexOf("@"));
        feChild = feElem.getChild(strElement);
        if (feChild != null) {
            if (findChild(feChild.attributes, strAttr) != null) {
                // typeCode maps any unrecognised value to 0, so -1 signals only a missing element
                // or attribute, which the type getters treat as "use the stored field".
                return typeCode(findChild(feChild.attributes, strAttr).getValue());
            }
        }
        return -1;
    }

    /**
     * Walks the path one segment at a time from the root through getChild and returns "" as soon
     * as a step is missing. Example: "author/email" goes root, author, email and returns the email
     * element's text.
     */
    protected String getValue(String strName) {
        String[] arrName = StringCodec2.split(strName, "/");
        int i;
        QualaRex.FeedElement feElem = this.root;
        String strAttr = "";
        for (i = 0; i < arrName.length; i++) {
            strName = arrName[i];
            // A "@" at index 0 is not treated as an attribute marker, so a segment such as "@x" is
            // looked up as a child name.
            if (strName.indexOf("@") > 0) {
                if (StringCodec2.substringRange(strName, strName.indexOf("@")-1, strName.indexOf("@")) == "[") {
                    if (strName.indexOf("@", strName.indexOf("@")+1) > strName.indexOf("@")) {
                        strAttr = StringCodec2.substringFrom(strName, strName.indexOf("@", strName.indexOf("@")+1)+1);
                        strName = StringCodec2.substringRange(strName, 0, strName.indexOf("@", strName.indexOf("@")+1));
                        StringTokenizer tkName = new StringTokenizer(strName, "/");
                        if (tkName.hasMoreTokens() && feElem != null) {
                            feElem = feElem.resolvePath(tkName, false);
                        }
                    }
                } else {
                    strAttr = StringCodec2.substringFrom(strName, strName.indexOf("@")+1);
                    feElem = feElem.getChild(StringCodec2.substringRange(strName, 0, strName.indexOf("@")));
                }
            } else {
                feElem = feElem.getChild(strName);
            }
            if (feElem == null) {
                return "";
            }
        }
        // strAttr is never reset between segments, so an "@" in any segment makes the result an
        // attribute read on the final element; a missing attribute gives "".
        if (strAttr.length() > 0) {
            if (findChild(feElem.attributes, strAttr) == null) {
                return "";
            }
            return findChild(feElem.attributes, strAttr).getValue();
        } else {
            return feElem.getText();
        }
    }

    /**
     * Each plain getter reads one fixed path, and a missing element or attribute yields "" rather
     * than null.
     */
    public String getAuthorEmail() {
        return getValue("author/email");
    }

    public String getAuthorName() {
        return getValue("author/name");
    }

    public String getAuthorUri() {
        return getValue("author/uri");
    }

    /**
     * Category and link values are attributes of the root's category or link child, not element
     * text.
     */
    public String getCategoryLabel() {
        return getValue("category@label");
    }

    public String getCategoryScheme() {
        return getValue("category@scheme");
    }

    public String getCategoryTerm() {
        return getValue("category@term");
    }

    public String getContributorEmail() {
        return getValue("contributor/email");
    }

    public String getContributorName() {
        return getValue("contributor/name");
    }

    public String getContributorUri() {
        return getValue("contributor/uri");
    }

    public String getGenerator() {
        return getValue("generator");
    }

    public String getIcon() {
        return getValue("icon");
    }

    public String getId() {
        return getValue("id");
    }

    public String getLinkHref() {
        return getValue("link@href");
    }

    public String getLinkHreflang() {
        return getValue("link@hreflang");
    }

    public String getLinkLength() {
        return getValue("link@length");
    }

    public String getLinkRel() {
        return getValue("link@rel");
    }

    public String getLinkTitle() {
        return getValue("link@title");
    }

    public String getLinkType() {
        return getValue("link@type");
    }

    public String getLogo() {
        return getValue("logo");
    }

    public String getRights() {
        return getValue("rights");
    }

    // Return the type code read from the `element@type` path.
    //
    // If the `type` attribute is absent, use the most
    // recently set type.
    //
    public int getRightsType() {
        int n = readTypeIndex("rights@type");
        if (n == -1) {
            return this.rightsType;
        } else {
            return n;
        }
    }

    public String getSubtitle() {
        return getValue("subtitle");
    }

    public int getSubtitleType() {
        // Same fallback as getRightsType: an existing type attribute is returned before the
        // subtitleType field.
        int n = readTypeIndex("subtitle@type");
        if (n == -1) {
            return this.subtitleType;
        } else {
            return n;
        }
    }

    public String getTitle() {
        return getValue("title");
    }

    public int getTitleType() {
        int n = readTypeIndex("title@type");
        if (n == -1) {
            return this.titleType;
        } else {
            return n;
        }
    }

    public String getUpdated() {
        return getValue("updated");
    }

    /**
     * Each plain setter writes one fixed path through setValue, creating missing elements; an
     * empty value deletes the node instead.
     */
    public void setAuthorEmail(String value) {
        setValue("author/email", value);
    }

    public void setAuthorName(String value) {
        setValue("author/name", value);
    }

    public void setAuthorUri(String value) {
        setValue("author/uri", value);
    }

    public void setCategoryLabel(String value) {
        setValue("category@label", value);
    }

    public void setCategoryScheme(String value) {
        setValue("category@scheme", value);
    }

    public void setCategoryTerm(String value) {
        setValue("category@term", value);
    }

    public void setContributorEmail(String value) {
        setValue("contributor/email", value);
    }

    public void setContributorName(String value) {
        setValue("contributor/name", value);
    }

    public void setContributorUri(String value) {
        setValue("contributor/uri", value);
    }

    public void setGenerator(String value) {
        setValue("generator", value);
    }

    public void setIcon(String value) {
        setValue("icon", value);
    }

    public void setId(String value) {
        setValue("id", value);
    }

    public void setLinkHref(String value) {
        setValue("link@href", value);
    }

    public void setLinkHreflang(String value) {
        setValue("link@hreflang", value);
    }

    public void setLinkLength(String value) {
        setValue("link@length", value);
    }

    public void setLinkRel(String value) {
        setValue("link@rel", value);
    }

    public void setLinkTitle(String value) {
        setValue("link@title", value);
    }

    public void setLinkType(String value) {
        setValue("link@type", value);
    }

    public void setLogo(String value) {
        setValue("logo", value);
    }

    public void setRights(String value) {
        // setValue runs first so the rights element exists before it is tagged. getRightsType is
        // read after the text changes, and setValue leaves attributes untouched, so an existing
        // type="html" reads back as 1 and is rewritten as "html". With an empty value the element
        // is already gone, and setTypeAttribute finds nothing to tag.
        setValue("rights", value);
        setTypeAttribute("rights@type", getRightsType(), (value.length() == 0));
    }

    public void setRightsType(int n) {
        // Stores the code for later setRights calls and tags an existing rights element now;
        // without one, only the field changes.
        this.rightsType = n;
        setTypeAttribute("rights@type", n, false);
    }

    public void setSubtitle(String value) {
        setValue("subtitle", value);
        setTypeAttribute("subtitle@type", getSubtitleType(), (value.length() == 0));
    }

    public void setSubtitleType(int n) {
        this.subtitleType = n;
        setTypeAttribute("subtitle@type", n, false);
    }

    public void setTitle(String value) {
        // Same order as setRights: write the text first, then re-apply the current type code to
        // the element.
        setValue("title", value);
        setTypeAttribute("title@type", getTitleType(), (value.length() == 0));
    }

    public void setTitleType(int n) {
        this.titleType = n;
        setTypeAttribute("title@type", n, false);
    }

    public void setUpdated(String value) {
        setValue("updated", value);
    }

    // Set the `type` attribute of a targeted element.
    //
    // If the value of `bDelete` is true, then first remove
    // the root's child element named by the path.
    //
    private void setTypeAttribute(String strName, int n, boolean bDelete) {
        QualaRex.FeedElement feElem = this.root;
        String strParent = "";
        QualaRex.XmlAttribute faChild;
        QualaRex.FeedElement feChild;
        String strAttr = strName.substring(strName.indexOf("@")+1);
        String strElement = strName.substring(0, strName.indexOf("@"));
        if (bDelete) {
            if (this.root.getChild(strElement) != null) {
                this.root.removeChild(strElement);
            }
        }
        // Only a direct child of the root is tagged; when it is missing the call does nothing, so
        // the stored field carries the type until the element exists.
        if (feElem.getChild(strElement) != null) {
            feChild = feElem.getChild(strElement);
            faChild = null;
            faChild = findChild(feChild.attributes, strAttr);
            if (faChild == null) {
                // typeName returns "" for codes other than 0 to 2, so such a code writes an empty
                // type attribute.
                faChild = new QualaRex.XmlAttribute(strAttr, "", "", typeName(n));
                feChild.attributes.add(faChild);
            } else {
                faChild.value = typeName(n);
            }
            return;
        }
        return;
    }

    public void setValue(String strName, String value) {
        if (value.length() == 0) {
            removeValue(strName);
            return;
        }
        String[] arrName = StringCodec2.split(strName, "/");
        int i;
        QualaRex.FeedElement feElem = this.root;
        QualaRex.FeedElement feTemp;
        QualaRex.XmlAttribute faChild;
        String strAttr;
        strAttr = "";
        for (i = 0; i < arrName.length; i++) {
            strName = arrName[i];
            // As in getValue, strAttr carries over to later segments once any segment names an
            // attribute.
            if (strName.indexOf("@") > 0) {
                strAttr = strName.substring(strName.indexOf("@")+1);
                strName = strName.substring(0, strName.indexOf("@"));
            }
            if (selectElement(strName, feElem) != null) {
                feElem = selectElement(strName, feElem);
            } else {
                feTemp = new QualaRex.FeedElement();
                feTemp.init("", strName, "http://www.w3.org/2005/Atom/");
                feElem.addChild(feTemp);
                feElem = feElem.getChild(strName);
            }
        }
        if (strAttr.length() > 0) {
            faChild = null;
            faChild = findChild(feElem.attributes, strAttr);
            if (faChild == null) {
                faChild = new QualaRex.XmlAttribute(strAttr, "", "", value);
                feElem.attributes.add(faChild);
            } else {
                faChild.value = value;
            }
        } else {
            feElem.setText(value);
        }
    }

    // Remove the referenced element or attribute.
    //
    // Afterwards, walking up along the path, every element
    // left without child elements and attributes is removed
    // from its parent.
    //
    private void removeValue(String strName) {
        String[] arrName = StringCodec2.split(strName, "/");
        int i;
        QualaRex.FeedElement feElem = this.root;
        String strAttr = "";
        for (i = 0; i < arrName.length; i++) {
            strName = arrName[i];
            if (strName.indexOf("@") > 0) {
                strAttr = strName.substring(strName.indexOf("@")+1);
                strName = strName.substring(0, strName.indexOf("@"));
            }
            // A missing step means there is nothing to remove, so the call returns without
            // changing the tree.
            if (feElem.getChild(strName) == null) {
                return;
            }
            feElem = feElem.getChild(strName);
        }
        // Without an attribute, nothing is removed here. The loop below deletes the final element
        // only when it has no child elements and no attributes, and its text is not checked.
        if (strAttr.length() > 0) {
            QualaRex.XmlAttribute faChild = null;
            faChild = findChild(feElem.attributes, strAttr);
            if (faChild == null) {
                return;
            }
            feElem.attributes.remove(faChild);
        }
        QualaRex.FeedElement feTemp;
        // At most one removal per path segment, so the root is never removed. Example:
        // "author/email" removes email and then author if author has nothing else.
        for (i = arrName.length-1; i >= 0 && feElem.childCount() == 0 && feElem.attributes.size() == 0; i--) {
            feTemp = feElem;
            feElem = feElem.getParent();
            feElem.removeElement(feTemp);
        }
    }

    /**
     * Resolves one segment under feElem. A plain name goes to getChild and may yield null.
     * "link[2]" picks the second child matching "link", counting from 1, and appends empty
     * elements when fewer exist. Example: with one link present, "link[3]" counts it as occurrence
     * 1, adds two links and returns the second new one.
     */
    private QualaRex.FeedElement selectElement(String strName, QualaRex.FeedElement feElem) {
        if (strName.indexOf("[") > -1) {
            String strTemp = strName.substring(0, strName.indexOf("["));
            int occurrenceCount = 1;
            // The index is whatever lies between the first "[" and the last character, so the name
            // must end with "]"; a non-number makes parseInt throw NumberFormatException.
            int desiredOccurrence = Integer.parseInt(strName.substring(strName.indexOf("[")+1, strName.length()-1));
            QualaRex.FeedElement feTemp = null;
            boolean bFound = false;
            int i;
            for (i = 0; i < feElem.childCount(); i++) {
                feTemp = feElem.childAt(i);
                if (feTemp.matchesName(strTemp)) {
                    if (occurrenceCount == desiredOccurrence) {
                        bFound = true;
                        feElem = feTemp;
                        break;
                    } else {
                        occurrenceCount++;
                    }
                }
            }
            if (! bFound) {
                feTemp = null;
                for ( ; occurrenceCount <= desiredOccurrence; occurrenceCount++) {
                    feTemp = new QualaRex.FeedElement();
                    feTemp.init("", strTemp, "");
                    feElem.addChild(feTemp);
                }
                feElem = feTemp;
            }
        } else {
            feElem = feElem.getChild(strName);
        }
        return feElem;
    }

    public void writeTo(ByteArrayBuilder os) {
        // Two passes over the same tree: the first writes every root child except entry elements,
        // the second writes only entries, so entries follow the header whatever their order in the
        // tree. The root element itself is not written.
        writeChildren(root, os, "	", false);
        writeChildren(root, os, "	", true);
    }

    /**
     * Writes each child on a new CRLF line, one tab deeper than its parent. The entry filter
     * applies only when feElem is the root; deeper levels pass bEntries down without effect.
     */
    private void writeChildren(QualaRex.FeedElement feElem, ByteArrayBuilder os, String strIndent, boolean bEntries) {
        QualaRex.FeedElement feChild;
        QualaRex.XmlAttribute faAttr;
        String strAtt;
        for (int i = 0; i < feElem.childCount(); i++) {
            feChild = feElem.childAt(i);
            if ((feElem == root) && (! bEntries) && ("entry".equalsIgnoreCase(feChild.getName()))) {
                continue;
            }
            if ((feElem == root) && (bEntries) && (! "entry".equalsIgnoreCase(feChild.getName()))) {
                continue;
            }
            os.append("\r\n" + strIndent + "<" + feChild.getName());
            for (int iAtt = 0; iAtt < feChild.attributes.size(); iAtt++) {
                faAttr = (QualaRex.XmlAttribute) feChild.attributes.elementAt(iAtt);
                if (faAttr.getPrefix().length() > 0) {
                    strAtt = faAttr.getPrefix() + ":" + faAttr.getName();
                } else {
                    strAtt = faAttr.getName();
                }
                // Attribute values are escaped, quotes included.
                os.append(" " + strAtt + "=" + "\"" + escapeXml(faAttr.getValue(), true) + "\"");
            }
            // An element with neither children nor text closes itself even when it has attributes,
            // as in <link href="..."/>.
            if (feChild.childCount() == 0 && feChild.getText().length() == 0) {
                os.append("/>");
            } else {
                os.append(">");
                // Child elements take precedence: when an element has both children and text, the
                // text is not written.
                if (feChild.childCount() > 0) {
                    writeChildren(feChild, os, strIndent + "	", bEntries);
                    os.append("\r\n" + strIndent + "</" + feChild.getName() + ">");
                } else if (feChild.getText().length() > 0) {
                    writeContent(feChild, os);
                    // Text content keeps the closing tag on the same line as the opening tag.
                    os.append("</" + feChild.getName() + ">");
                }
            }
        }
    }

    /**
     * Elements without a type attribute are escaped like text; those with an unknown code are
     * written unescaped.
     * Types "text" and "html" are escaped; "xhtml" is wrapped in an XHTML div unless a "div"
     * already appears before the first ">".
     */
    private void writeContent(QualaRex.FeedElement feElem, ByteArrayBuilder os) {
        if (findChild(feElem.attributes, "type") == null) {
            os.append(escapeXml(feElem.getText(), false));
        } else {
            String strTemp;
            switch (typeCode(findChild(feElem.attributes, "type").getValue())) {
                case 1:
                case 0:
                    os.append(escapeXml(feElem.getText(), false));
                    break;
                case 2:
                    strTemp = feElem.getText();
                    // Example: "<p>x</p>" has no "div" and is wrapped. "<div>x</div>" has "div" at
                    // index 1, before the first ">" at 4, and is written as is.
                    if (strTemp.indexOf("div") < 0 || strTemp.indexOf(">") < strTemp.indexOf("div")) {
                        strTemp = "<div xmlns=" + "\"" + "http://www.w3.org/1999/xhtml" + "\"" + ">" + strTemp + "</div>";
                    }
                    os.append(strTemp);
                    break;
                default:
                    os.append(feElem.getText());
            }
        }
    }

    /**
     * Text content calls this with bEncodeQuotes false and attribute values with true; single
     * quotes are never changed.
     */
    static private String escapeXml(String s, boolean bEncodeQuotes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    if(bEncodeQuotes){
                        sb.append("&quot;");
                        break;
                    }
                    // fall-through
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverse of typeCode for the three known codes: 0 text, 1 html, 2 xhtml.
     */
    private String typeName(int n) {
        switch (n) {
            case 1:
                return "html";
            case 0:
                return "text";
            case 2:
                return "xhtml";
            default:
                return "";
        }
    }

    /**
     * Matching ignores case, and anything other than html or xhtml, including "text" and "", maps
     * to 0. A round trip through typeName therefore turns "HTML" into "html".
     */
    private int typeCode(String strName) {
        if (strName.equalsIgnoreCase("html")) {
            return 1;
        } else if (strName.equalsIgnoreCase("xhtml")) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
