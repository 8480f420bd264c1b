/*
 * Lists profile attributes as output rows. execute first records each attribute set in the
 * _profile item in entries, then calls rsbListOperations with this object as the handler. handle
 * takes each item's rsb:source names and attaches that item's connector and operation to the
 * matching entry, creating sourcedEntries records for names the profile lacks. Depending on
 * source, the set or the missing entries are filtered by mask and pushed out one row each, in name
 * order.
 */
package QualaRex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileLister
    implements Handler2, CompiledScript {
    SortedMap entries = new TreeMap(); // TreeMap keeps the elements sorted by key
    /**
     * Names used by operations but not set in the profile; their value stays empty.
     */
    SortedMap sourcedEntries = new TreeMap();

    public ProfileLister() {
    }

    public String describe() {
        return "<rsb:info desc='Shows the attributes held in the profile.'>" +
            "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>" +
            "<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
            "<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +
            "<output name=name desc='The name of the profile attribute.'/>" +
            "<output name=value desc='The current value of the profile attribute.'/>" +
            "<output name=connector# desc='The connectors that use this profile entry.'/>" +
            "<output name=operation# desc='The operations that use this profile entry.'/>" +
            "</rsb:info>";
    }

    public void execute(SchemaAccessor request) throws FunctionException {
        RequestContext ctx = ((RequestWrapper) request).getContext();
        String mask = request.getInput("mask");
        String source = request.getInput("source");

        // get the set attributes in the profile
        AttributeItem profile = ctx.getItem("_profile");
        Vector list = profile.getAttributeNames("*");
        for (int i = 0; i < list.size(); i++) {
            ProfileEntry pe = new ProfileEntry();
            String name = (String) list.get(i);
            pe.name = name;
            pe.value = profile.getAttribute(name);
            entries.put(name, pe);
        }
        // retrieve the missing profile attributes (i.e. those that are sourced)
        ((RequestWrapper) request).call("rsbListOperations?listsource=true", null, this, null);

        // show one or the other
        if (source.equals("missing")) {
            // Any source value other than missing keeps the set entries; missing replaces them
            // with a copy of sourcedEntries.
            entries = new TreeMap(sourcedEntries);
        }

        // retrieve the list of relevant operations for each element in the set

        Iterator it = entries.values().iterator();
        while (it.hasNext()) {
            ProfileEntry pe = (ProfileEntry) it.next();
            // The glob match ignores case, so the default mask * lists every entry.
            if (FileUtil2.matchesGlobIgnoreCase(pe.name, mask)) {
                request.setOutput("name", pe.name);
                request.setOutput("value", pe.value);
                // Each connector and operation becomes a repeated connector# or operation# value
                // within the same row.
                for (int j = 0; j < pe.connectors.size(); j++) {
                    request.setOutput("connector#", (String) pe.connectors.get(j));
                }
                for (int j = 0; j < pe.operations.size(); j++) {
                    request.setOutput("operation#", (String) pe.operations.get(j));
                }
                request.pushOutput();
            }
        }
    }

    public void handle(ColumnMetadata resp) throws FunctionException {
        String list = resp.getParameter("rsb:source");
        if (list != null) {
            Vector sources = FileUtil2.splitTokens(list, null);
            for (int i = 0; i < sources.size(); i++) {
                ProfileEntry pe;
                // Set attributes take precedence: a name already in entries is updated there and
                // is never added to sourcedEntries.
                pe = (ProfileEntry) entries.get((String) sources.get(i));
                if (pe == null) {
                    pe = (ProfileEntry) sourcedEntries.get((String) sources.get(i));
                    if (pe == null) {
                        pe = new ProfileEntry();
                        sourcedEntries.put((String) sources.get(i), pe);
                    }
                }
                pe.name = (String) sources.get(i);
                // Both lists grow together, so index i of connectors and of operations comes from
                // the same item; a name used by three operations ends up with three of each.
                pe.connectors.add(resp.getParameter("rsb:connector"));
                pe.operations.add(resp.getParameter("rsb:shortname"));
            }
        }
    }

    class ProfileEntry {
        public ArrayList connectors = new ArrayList();
        public ArrayList operations = new ArrayList();
        public String value = "";
        public String name = "";
    }

}
