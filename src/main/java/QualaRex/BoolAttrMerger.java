/*
 * Collects the ColumnMetadata items given to handle in entries. While started is false, each item
 * is marked buffered and stored unchanged. Otherwise handle gathers boolean attribute names,
 * either from the script's attribute info on the first item or from every script operation when
 * fromSource is false. It then stores a fresh item copied from the input, with each of those
 * attributes set to 1 or 0. getRows returns the stored list, and close drops the context and the
 * list.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class BoolAttrMerger implements Handler2 {

    private Vector entries = new Vector();
    private Vector attrNames = new Vector();
    private Vector attrTypes = new Vector();
    private Vector boolAttrNames = new Vector();

    /**
     * Number of items stored in entries; zero selects the attribute-info lookup.
     */
    private int count = 0;
    private ColumnMetadata resultDoc;
    private boolean fromSource = false;
    private boolean started = false;

    private SchemaAccessor context = null;
    public BoolAttrMerger(SchemaAccessor ctx, boolean sourceFields) {
        this.context = ctx;
        this.fromSource = sourceFields;
    }

    public void close() {
        this.context = null;
        this.entries = null;
    }

    public void handle(ColumnMetadata resp) throws FunctionException  {
        if (!started) {
            ((Arguments) resp).setBuffered(true);
            entries.add(resp);
            count++;
        } else {
            // Parse the metadata.
            if (context != null && entries != null) {
                if (count == 0) {
                    resultDoc = context.newItem();
                    ((Arguments) resultDoc).load(context.getScriptInfo());

                    // Get a list of the bool attributes first.
                    AttributeItem info = ((Arguments) resultDoc).getAttributes();
                    attrTypes = info.findValues("info:attr@xs:type", false);
                    attrNames = info.findValues("info:attr@name", false);
                    boolAttrNames = new Vector();

                    // Types and names are paired by index, so both lists must have the same
                    // length; otherwise no names are taken from them.
                    if (attrTypes != null && attrNames != null &&
                        attrTypes.size() == attrNames.size()) {
                        for (int i = 0; i < attrTypes.size(); i++) {
                            // The prefix test ignores case, so types such as boolean and Bool both
                            // qualify.
                            if (attrTypes.elementAt(i).toString().toLowerCase().
                                startsWith("bool")) {
                                boolAttrNames.add(attrNames.elementAt(i));
                            }
                        }
                    }
                } else if (!fromSource) {
                    // Names are appended on every call that reaches this branch, so a name can
                    // appear more than once; setting it again gives the same value.
                    Hashtable ops = ((RequestWrapper)context).getContext().script.operations;
                    Enumeration keys = ops.keys();

                    while (keys.hasMoreElements()) {
                        Vector attrs = ((OperationInfo) ops.get(keys.nextElement())).attributes;
                        for (int i = 0; i < attrs.size(); i++) {
                            MethodDefinition attr = (MethodDefinition)attrs.elementAt(i);
                            if (String.valueOf(attr.dataType).toLowerCase().startsWith("bool")) {
                                boolAttrNames.add(attr.name);
                            }
                        }
                    }
                }
            }
            // Check the attr types for the boolean attributes.
            ColumnMetadata newResp = context.newItem();
            AttributeItem inItem = ((Arguments) resp).getAttributes();
            AttributeItem outItem = ((Arguments) newResp).getAttributes();
            // The new item, not resp, is the one changed and stored.
            outItem.assignFrom(inItem, false);
            for (int i = 0; i < boolAttrNames.size(); i++) {
                String val;
                String attrName = (String)boolAttrNames.elementAt(i);
                val = outItem.getAttribute(attrName);
                // Only true in any letter case becomes 1; anything else, including a missing
                // attribute, becomes 0. For example TRUE gives 1 and yes gives 0.
                if (val != null && val.equalsIgnoreCase("true")) {
                    outItem.setAttribute(attrName, "1");
                } else {
                    outItem.setAttribute(attrName, "0");
                }
            }

            entries.add(newResp);
            count++;
        }

    }

    Vector getRows() {
        return entries;
    }

    /**
     * Returns the item built from the script info, not the last item in entries; it is null until
     * that path has run.
     */
    ColumnMetadata getLastRow() {
        return resultDoc;
    }

}
