/*
 * Collects the text of XML elements whose slash-separated path matches one of the watched paths,
 * acting as the callback sink of an XmlNode parser. startElement appends each local name to
 * openPath and begins capturing on the first case-insensitive match, and writeElement and
 * writeBinary add text while capturing. writeElementWithAttr stores the captured text under its
 * path and pops the name from openPath, so it serves as the end-of-element step. Watched paths
 * must be added before parse, and values and errors build up across parse calls because neither is
 * reset.
 */
package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

public class XmlValueCollector implements OfxTagWriter {
    
    protected StringBuilder openPath = new StringBuilder();
    protected StringBuilder currentValue = new StringBuilder();
    protected boolean capturing = false;
    protected StringBuilder errors = new StringBuilder();
    private XmlNode parser;
    private Vector<String> watchedPaths = new Vector<String>();
    private Hashtable<String, Vector<String>> valuesByPath = new Hashtable<String, Vector<String>>();
    private String encoding = "utf-8";
    /**
     * The exact path at which capture began. Only closing that same path ends capture, so the text
     * of nested elements is included.
     */
    private String capturePath = null;
        
    public void addWatchedPath(String path) {
        watchedPaths.add(path);
    }
    
    public boolean parse(String xml) {
        parser = new XmlNode(this);
        parser.setStrict(false);
        parser.setValidating(false);
        parser.addOption("CacheContent=false");
        parser.addOption("CheckPendingException=false");
        parser.parse(xml);
        // A parse counts as successful only when no error text has been recorded, including text
        // left over from earlier calls.
        return errors.length() == 0;
    }
    
    public String getErrors() {
        return errors.toString();
    }
    
    public String getValue(String path) {
        return getValue(path, 0);
    }
    
    public int getValueCount(String path) {
        int count = 0;
        Vector<String> values = getValues(path);
        if (values != null) {
            count = values.size();
        }
        return count;
    }
    
    public String getValue(String path, int index) {
        Vector<String> values = getValues(path);
        // Returns null when the path has no values or the index is outside 0 to size minus one.
        if (values != null && (index >= 0 && index < values.size())) {
            return values.get(index);
        }
        return null;
    }
    
    public Vector<String> getValues(String path) {
        if (valuesByPath.containsKey(path)) {
            return valuesByPath.get(path);
        }
        return null;
    }
    
    public void startElement(String prefix, String tag, String tagInfo, boolean closed) {
        tag = localName(tag);
        openPath.append("/").append(tag);
        
        String curPath = openPath.toString();
        
        for (String path : watchedPaths) {
            // Only one capture runs at a time, so a match nested inside an element being captured
            // is ignored. Values are keyed by curPath as written in the document: watching
            // /ofx/name over <OFX><NAME> stores the value under /OFX/NAME.
            if (!capturing && path.equalsIgnoreCase(curPath)) {
                this.capturing = true;
                this.capturePath = curPath;
                break;
            }
        }
    }
    
    public void writeOpenTag(String namespace) {}
    public void writeCloseTag(String namespace) {}
    public void writeStatus(int level, String msg) {}
    public void writeRepeated(String text,String[] properties) {}
    public void writeOptionalTag(String key) {}
    public void writeEmptyTag(String key) {}
    public void writeComment(String text) {}
    public void writeAttribute(String key, String value) {}
    
    public void writeElement(String tag, String text) {
        if (capturing) {
            currentValue.append(text);
        }
    }

    public void writeElementWithAttr(String prefix, String tag, String tagInfo, boolean closed) {
        tag = localName(tag);
        
        if (capturing && openPath.toString().equals(capturePath)) {
            try {
                String curPath = openPath.toString();
                if (valuesByPath.containsKey(curPath)) {
                    Vector<String> values = valuesByPath.get(curPath);
                    values.add(currentValue.toString());
                } else {
                    Vector<String> values = new Vector<String>();
                    values.add(currentValue.toString());
                    valuesByPath.put(curPath, values);
                }
            } finally {
                this.capturing = false;
                this.currentValue = new StringBuilder();
            }
        }
        
        // Removes "/" plus the tag from the end of the path: closing NAME in /OFX/NAME cuts 5
        // characters, leaving /OFX.
        int len = tag.length() + 1;
        int pos = openPath.length() - len;
        openPath.setLength(pos);
    }
    
    public void writeBinary(byte[] input) {
        if (capturing) {
            try {
                // Bytes are decoded with the fixed utf-8 encoding and then XML entities are
                // resolved. A failure is recorded in errors instead of being thrown.
                currentValue.append(StringUtil.decodeXmlEntities(StringUtil.bytesToString(input, encoding)));
            } catch (ExceptionWrapper e) {
                errors.append(StringUtil.getErrorMessage(e));
            }
        }
    }
    
    protected String localName(String tag) {
        // Drops any namespace prefix, so ofx:NAME becomes NAME.
        int pos = tag.indexOf(':');
        if (pos > -1) {
            return tag.substring(pos + 1);
        }
        return tag;
    }
}
