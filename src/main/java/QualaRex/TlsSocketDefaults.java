/*
 * Adds only a constructor that passes parent and root to ImapFolder.
 */
package QualaRex;

public class TlsSocketDefaults extends ImapFolder {
    public TlsSocketDefaults(Object parent, Object root) {
        super(parent, root);
    }
}
