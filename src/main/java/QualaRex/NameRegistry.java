/*
 * Stores name entries in insertion order and looks them up by either name or alias. Each lookup
 * scans the whole list linearly, and when several entries share a name their values are merged in
 * list order.
 */
package QualaRex;

import java.util.Iterator;
import java.util.Vector;

public class NameRegistry {
    private Vector<NameEntry> entries = new Vector();

    public boolean containsName(String qualifiedName) {
        // True exactly when findEntry matched an entry, since any entry it returns came from this
        // list.
        NameEntry entryR = this.findEntry(qualifiedName);
        return this.entries.contains(entryR);
    }

    /**
     * Unlike findEntry, compares the name as given without NameNormalizer. Example: entry A with
     * values ["1","2"] and entry B aliased to the same name with ["3"] give ["1","2","3"]; no
     * match, or only empty value lists, gives null.
     */
    private String[] findValues(String qualifiedName) {
        String[] result = null;
        Vector<String> packedResult = new Vector();
        Iterator iterator = this.entries.iterator();

        while(true) {
            NameEntry entry;
            do {
                if (!iterator.hasNext()) {
                    result = packedResult.isEmpty() ? null : packedResult.toArray(new String[packedResult.size()]);
                    return result;
                }

                entry = (NameEntry)iterator.next();
            } while(!qualifiedName.equals(entry.getName()) && !qualifiedName.equals(entry.getAlias()));

            packedResult.addAll(entry.getValues());
        }
    }

    public String getFirstValue(String qualifiedName) {
        String res = null;
        String[] values = this.findValues(qualifiedName);
        // findValues never returns an empty array, so index 0 exists whenever values is non-null.
        res = values == null ? null : values[0];
        return res;
    }

    /**
     * Returns the first match in insertion order; a later entry with the same name or alias is
     * never returned here.
     */
    private NameEntry findEntry(String qualifiedName) {
        qualifiedName = NameNormalizer.normalize(qualifiedName);
        Iterator iterator = this.entries.iterator();

        NameEntry entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = (NameEntry)iterator.next();
        } while(!qualifiedName.equals(entry.getName()) && !qualifiedName.equals(entry.getAlias()));

        return entry;
    }

    void addEntry(NameEntry entry) {
        this.entries.add(entry);
    }
}
