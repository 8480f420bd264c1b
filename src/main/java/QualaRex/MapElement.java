package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapElement implements Deprecatable {
    private ElementNode config;
    private Expression fromExpr;
    private Expression toExpr;
    private Expression mapExpr;
    AttributeItem inputItem = null;
    AttributeItem outputItem = null;
    Hashtable mappings = null;
    String mapString = null;

    public MapElement(ElementNode c) throws SourceLocatedException {
        config = c;
        int nAtt = 0;
        Enumeration eE = config.attributes.elements();
        while (eE.hasMoreElements()) {
            XmlAttributeNode node = (XmlAttributeNode) eE.nextElement();
            String attName = node.getName();
            String attValue = node.getValue();
            // Any attribute name starting with "in" or "out" is accepted as from or to. Each of
            // the three is required; any other name throws.
            if (attName.equals("from") || attName.startsWith("in")) {
                fromExpr = new Expression(attValue, config);
            } else if (attName.equals("to") || attName.startsWith("out")) {
                toExpr = new Expression(attValue, config);
            } else if (attName.equals("map")) {
                mapExpr = new Expression(attValue, config);
            } else {
                throw new SourceLocatedException("rsb:map", "Unknown attribute \"" + attName + "\".", config);
            }
            nAtt++;
        }
        if (fromExpr == null || toExpr == null || mapExpr == null) {
            throw new SourceLocatedException("rsb:map", "The \"from\", \"to\" and \"map\" attributes must be specified.", config);
        }
    }

    /**
     * Copies each value to destinationColumn#1, #2 and so on, in order. A null source writes
     * nothing. setValues is filled but not used.
     */
    private void copyValues(String sourceColumn, String destinationColumn, AttributeItem sItem, AttributeItem dItem) throws FunctionException {
        //Get the currently written values
        Vector values = sItem.lookupValues(sourceColumn, true);
        if (values == null)
            return;

        //Add the new values
        Vector setValues = new Vector();
        for (int i = 0; i < values.size(); i++) {
            setValues.add(values.elementAt(i));
            outputItem.setAttribute(destinationColumn + "#" + (i + 1), (String) values.elementAt(i));
        }
    }

    public void handle(RequestContext context) throws FunctionException {
        //Clear all the error messages
        context.clearErrors();
        context.setOffset(config.offset);

        //Get the input item
        inputItem = context.findItem(fromExpr.evaluate(context));
        if (inputItem == null) {
            throw new SourceLocatedException("rsb:map", "The input item " + fromExpr.evaluate(context) + " could not be found.", config);
        }

        //Get the output item (or create if it was not found)
        outputItem = context.getOrCreateItem(toExpr.evaluate(context));

        //Compute the mapping string if it has changed since the last evaluation
        if (mapString == null || mapExpr.hasChanged()) {
            mapString = mapExpr.evaluate(context);

            //Build the hashtable of mappings
            mappings = new Hashtable();
            String beginString = null;
            String tempString = "";
            //Parser states
            int EXPECT_SOURCE = 1;
            int EXPECT_DESTINATION = 2;
            int state = EXPECT_SOURCE;
            int index = 0;
            // Any character outside the allowed set separates tokens. Tokens pair up as key and
            // value, so "a:b -> c:d" maps a:b to c:d. Note that the key is the first token, and
            // copyValues below reads from the value and writes to the key.
            while (index < mapString.length()) {
                char current = mapString.charAt(index);
                //If the character is in the allowed range then collect it in the temp string
                if ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') ||
                        (current >= '0' && current <= '9') || current == ':' ||
                        current == '@' || current == '#' || current == '_' || current == '*') {
                    tempString += current;
                } else {
                    //If the temporary has some data
                    if (!tempString.equals("")) {
                        //If we are expecting the first column in the pair
                        if (state == EXPECT_SOURCE) {
                            //Change the state to expect the destination
                            state = EXPECT_DESTINATION;
                            //Set the beginString
                            beginString = tempString.toString();
                            //Reset the temp string
                            tempString = "";
                        } else {
                            state = EXPECT_SOURCE;
                            //Add the pair to the mappings
                            mappings.put(beginString, tempString);
                            //Reset the temp string
                            tempString = "";
                        }
                    }
                }
                index++;
            }
            //End of the parse loop

            //Process any unfinished string
            if (!tempString.equals("")) {
                // An odd number of tokens is rejected, whether or not the last token is finished.
                if (state == EXPECT_DESTINATION) {
                    //Add to the mappings
                    mappings.put(beginString, tempString);
                } else {
                    throw new SourceLocatedException("rsb:map", "Invalid map string.", config);
                }
            } else if (state == EXPECT_DESTINATION) {
                throw new SourceLocatedException("rsb:map", "Invalid map string.", config);
            }
        }

        //Flag for an aggregate mapping
        //An aggregate mapping (with a *) must be the only mapping in the map
        boolean more = false;


        //Iterate over the sourceColumns in the mappings
        Enumeration keyEnum = mappings.keys();
        // A wildcard entry must be the only entry. This is checked only when another entry follows
        // it, and the order of Hashtable keys is not fixed.
        while (keyEnum.hasMoreElements()) {
            //If an aggregate mapping was already processed, then throw an exception
            if (more) {
                throw new SourceLocatedException("rsb:map",
                        "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.",
                        config);
            }
            //Get the columns from the key and value
            String key = (String) keyEnum.nextElement();
            String value = (String) mappings.get(key);

            //Determine if a * is being used in either column
            //Store the index of the *
            int starSourceIndex = key.indexOf('*');
            int starDestIndex = value.indexOf('*');
            //Handle a single mapping
            if (starDestIndex == -1) {
                //Copy the values from one to the other
                copyValues(value, key, inputItem, outputItem);
                //This is an aggregate map
            } else {
                //Only one mapping is allowed from aggregate maps
                more = true;
                //If the key has no * then throw an exception
                if (starSourceIndex == -1) {
                    throw new SourceLocatedException("rsb;map",
                            "If the source maps to more than one attribute," + " the destination cannot be a single attribute.",
                            config);
                }
                //Get a vector of all matching items
                Vector items = inputItem.findValues(value);
                //For each items matching the pattern copy values
                for (int i = 0; i < items.size(); i++) {
                    //Create a column name from the wildcard location
                    //and pattern
                    String beginDest = "" + key.substring(0, starSourceIndex);
                    //For each of the sourceColumns, get the wildcard, and tack
                    //it onto the copysource to create the destColumn
                    String name = (String) items.elementAt(i);
                    // The text after the '*' in the value pattern is joined to the key's prefix.
                    // For example, with "a:* x b:*", b:foo is copied to a:foo.
                    copyValues(name, beginDest + name.substring(starDestIndex), inputItem, outputItem);
                }
            }
        }

    }
}
