/*
 * Rebuilds an element tree from a binary file. After checking a two-byte signature, it reads nodes
 * depth first. Each node is stored as its name, a namespace string, its text, an attribute list
 * and a child count, followed by the children themselves. Every string is a four-byte length
 * followed by that many bytes. Each prefix/namespace pair met while reading is added to the
 * mappings vector that all nodes share. The finished root is stored on the InfoParser after the
 * parser is reset and marked precompiled.
 */
package QualaRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class CsvFileLoader {
    static final int INT_SIZE = 4;
    /**
     * readInt reuses this buffer as scratch space, and each call overwrites it.
     */
    private byte[] intBuffer = new byte[INT_SIZE];

    /**
     * Nothing in this class clears the vector. A second load on the same loader therefore keeps
     * the mappings collected from the first file.
     */
    private Vector mappings = new Vector();

    public void load(InfoParser i, String fileName) throws ErrorUtil {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(fileName));

            readSignature(is);

            // Read root node
            i.reset();
            i.setPrecompiled(true);
            i.root = readNode(is, i, null);
        } catch (Exception ex) {
            throw new ErrorUtil(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    private void readSignature(InputStream is) throws IOException {
        byte[] b = new byte[2];
        // The check fails on a short read or when the bytes are anything other than 7 followed by
        // 2.
        boolean ok = is.read(b, 0, b.length) == b.length;
        if (ok) {
            ok = (b[0] == 7 && b[1] == 2);
        }

        if (!ok) {
            throw new ErrorUtil(204, "Invalid signature found in file");
        }
    }

    private ElementNode readNode(InputStream is, InfoParser ip, ElementNode parent) throws IOException {
        String name = readString(is);
        String prefix = readString(is);
        QualifiedName qn = readName(ip, name, prefix);

        String text = readString(is);
        Vector attrs = readAttributes(is, ip);

        // Every node receives the same mappings vector, with position arguments 0, 0 and -1.
        ElementNode node = new ElementNode(parent, qn, attrs, mappings, 0, 0, ip, -1);
        node.text.append(text);

        // Children are read recursively straight after their parent's own fields, so the file
        // stores the tree in pre-order.
        int count = readInt(is);
        for (int i = 0; i < count; i++) {
            node.appendChild(readNode(is, ip, node));
        }

        return node;
    }

    private Vector readAttributes(InputStream is, InfoParser ip) throws IOException {
        int count = readInt(is);
        Vector attrs = new Vector(count);

        for (int i = 0; i < count; i++) {
            XmlAttributeNode attr = readAttribute(is, ip);
            attrs.add(attr);
        }

        return attrs;
    }

    private XmlAttributeNode readAttribute(InputStream is, InfoParser ip) throws IOException {
        String name = readString(is);
        String prefix = readString(is);
        QualifiedName qn = readName(ip, name, prefix);

        String value = readString(is);

        return new XmlAttributeNode(qn.prefix, qn.localName, qn.namespaceUri, value);
    }

    private String readString(InputStream is) throws IOException {
        int len = readInt(is);
        if (len == 0) {
            return "";
        }

        byte[] b = new byte[len];
        // Only the bytes that read actually returned are decoded, and that can be fewer than len.
        return StringCodec2.bytesToString(b, 0, is.read(b, 0, len));
    }

    private QualifiedName readName(InfoParser ip, String name, String namespace) throws IOException {
        String namePrefix = name;
        String prefix = "";

        // For example, "x:item" gives prefix "x" and local part "item". A name beginning with ':'
        // (index 0) keeps the whole name and gets an empty prefix.
        int i = name.indexOf(':');
        if (i > 0) {
            prefix = name.substring(0, i);
            namePrefix = name.substring(i + 1);
        }

        registerMapping(prefix, namespace);

        return ip.getQualifiedName(name, prefix, namePrefix, namespace);
    }

    /**
     * Adds a pair only if no existing mapping has both the same prefix and the same URI. The check
     * is a linear scan.
     */
    private void registerMapping(String prefix, String namespace) {
        for (int i = 0; i < mappings.size(); i++) {
            ColumnMapping m = (ColumnMapping) mappings.get(i);
            if (prefix.equals(m.getPrefix()) && namespace.equals(m.getUri())) {
                // already registered
                return;
            }
        }

        mappings.add(new ColumnMapping(namespace, prefix));
    }

    private int readInt(InputStream is) throws IOException {
        is.read(intBuffer, 0, INT_SIZE);
        return StringCodec2.bytesToInt(intBuffer, 0, INT_SIZE);
    }
}
