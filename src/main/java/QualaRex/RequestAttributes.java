package QualaRex;

import java.io.IOException;
import java.util.Vector;

/**
 * Exposes the current request's settings as attributes named "prefix:name", e.g. "form:user",
 * under the item name "_request".
 */
class RequestAttributes extends BaseItem {

    public static final String REQUEST_NAME = "_request";
    private SessionContext source = null;

    public RequestAttributes() {
        source = RequestContext2.getContext();
        name2 = REQUEST_NAME;
    }

    @Override
    public AttributeItem filterItem(String filter, boolean key) {
        return new RequestAttributes();
    }

    @Override
    public String getAttributeValue(String key, boolean lookup) throws FunctionException {
        String prefix = "";
        String name = key;
        String returnValue = null;

        // Only the first colon splits, so "server:a:b" looks up "a:b" under "server". The prefix
        // is case-insensitive.
        int idx = key.indexOf(':');
        if (idx != -1) {
            prefix = key.substring(0, idx).toLowerCase();
            name = key.substring(idx + 1);
        }

        // Without a request context every lookup returns null.
        if (source == null) {
            return returnValue;
        }

        ResourceSource2 settings = source.getSettings();

        if (prefix.equals("")) {
            
            // The body check compares the whole key, so "body" works without a prefix and "x:body"
            // does not.
            if (key.toLowerCase().equals("body")) {
                try {
                    return settings.readText();
                } catch (IOException ex) {
                    throw new FunctionException("_request.body", "Could not read request body." + ErrorUtil.describe(ex));
                }
            } else {
                
                returnValue = settings.withSuffix(name);
            }
            
        } else if (prefix.equals("qstring") || prefix.equals("querystring")) {
            returnValue = settings.readProperty(name);
            // An exact-case miss falls back to a case-insensitive scan and returns the first
            // matching name.
            if (returnValue == null) {
                String[] attrs = settings.listHidden();
                for (int x=0;x<attrs.length;x++) {
                    if (name.equalsIgnoreCase(attrs[x])) {
                        return settings.readProperty(attrs[x]);
                    }
                }
            }
        } else if (prefix.equals("form")) {
            returnValue = settings.readHeader(name);
            if (returnValue == null) {
                String[] attrs = settings.listAttributes();
                for (int x=0;x<attrs.length;x++) {
                    if (name.equalsIgnoreCase(attrs[x])) {
                        return settings.readHeader(attrs[x]);
                    }
                }
            }
        } else if (prefix.equals("server")) {
            returnValue = settings.child(name);
            if (returnValue == null) {
                String[] attrs = settings.listDirectories();
                for (int x=0;x<attrs.length;x++) {
                    if (name.equalsIgnoreCase(attrs[x])) {
                        return settings.child(attrs[x]);
                    }
                }
            }
        } else if (prefix.equals("auth")) {
            // Under "auth" and "other" only the one listed name is answered; any other name
            // returns null.
            if (name.toLowerCase().equals("isauthenticated")) {
                returnValue = "" + settings.exists();
            }
        } else if (prefix.equals("other")) {
            if (name.toLowerCase().equals("applicationpath")) {
                returnValue = "" + settings.getPath();
            }
        }

        return returnValue;
    }

    @Override
    public Vector searchItems(String filter, boolean key) {
        // A null filter matches everything.
        if (filter == null) {
            filter = "*";
        }

        Vector items = new Vector();
        Vector _tmp = new Vector();
        String dbg = "";

        // Unprefixed names that appear in listings; "body" is listed even though it is read rather
        // than enumerated.
        String[] suffixes = {"body"};

        if (source != null) {

            String[] hidden = source.getSettings().listHidden();
            for (int x = 0; x < hidden.length; x++) {
                String attr = "qstring:" + hidden[x];
                if (WildcardMatcher2.matchPattern(attr, filter)) {
                    items.add(attr);
                }
            }

            String[] attrs = source.getSettings().listAttributes();
            for (int x = 0; x < attrs.length; x++) {
                String attr = "form:" + attrs[x];
                if (WildcardMatcher2.matchPattern(attr, filter)) {
                    items.add(attr);
                }
            }

            String[] servs = source.getSettings().listDirectories();
            for (int x = 0; x < servs.length; x++) {
                String attr = "server:" + servs[x];
                if (WildcardMatcher2.matchPattern(attr, filter)) {
                    items.add(attr);
                }
            }

            for (int x = 0; x < suffixes.length; x++) {
                String attr = suffixes[x];
                if (WildcardMatcher2.matchPattern(attr, filter)) {
                    items.add(attr);
                }
            }

        }

        return items;
    }

    @Override
    public void setAttribute(String key, String value) throws FunctionException {
        String prefix = "";
        String name = key;

        Object o = null;

        int idx = key.indexOf(':');
        if (idx != -1) {
            prefix = key.substring(0, idx).toLowerCase();
            name = key.substring(idx + 1);
        }

        // The prefix is ignored, so "x:transfer" also writes the request text; every other key
        // throws.
        if (name.equals("transfer")) {
            
            if (source != null) {
                source.getSettings().writeText(value);
            }
            return;
        }

        throw new FunctionException("rsb:item", "You cannot set this attribute of the http request.");
    }
    
}
