/*
 * Fills the request context's root item with OData attributes drawn from the resource and the
 * current session: the path and query, the posted body filed under content-type-specific names, a
 * service link rebuilt from server parameters, and the values of each system name that starts with
 * '$'. buildRequest works only by side effects on that root item.
 */
package QualaRex;

import java.io.IOException;

/**
 * Initialize request by setting the value to OData request.
 */
class ODataRequestBuilder implements RequestBuilder {

    /**
     * Both types are matched as substrings, so a Content-Type that carries extra parameters, such
     * as a charset, still selects its branch.
     */
    private static String ATOM_CONTENT_TYPE = "application/atom+xml";
    private static String JSON_CONTENT_TYPE = "application/json";

    public ODataRequestBuilder() {

    }

    /**
     * Initialize request by setting the value to OData request.
     */
    public AttributeItem buildRequest(RequestContext requestContext, ResourceSource2 resource) throws FunctionException {

        final String path = resource.getOwner();
        final String query = resource.getGroup();

        AttributeItem root = requestContext.getItem();
        root.setAttribute("odata:path", path);
        root.setAttribute("odata:query", query);

        // Without session settings, no post data or link is set, but the '$' names below are still
        // copied.
        SessionContext context = RequestContext2.getContext();
        if (context != null && context.getSettings() != null) {
            String contentType = context.getSettings().getHeader("Content-Type");
            try {
                if (contentType != null) {
                    // Atom is tested first, so a header naming both types stores the body only
                    // under the Atom names, odata:postdata and atom:postdata.
                    if (contentType.contains(ATOM_CONTENT_TYPE)) {
                        String atomData = context.getSettings().getBody();
                        root.setValueRaw("odata:postdata", atomData);
                        root.setValueRaw("atom:postdata", atomData);
                    } else if (contentType.contains(JSON_CONTENT_TYPE)) {
                        root.setValueRaw("json:postdata", context.getSettings().getBody());
                    }
                }

                String protocol = "http";
                // Only an HTTPS parameter equal to "on", ignoring case, switches the protocol to
                // https.
                if (context.getSettings().getParameter("HTTPS").toLowerCase().equals("on")) {
                    protocol = "https";
                }
                String serviceUrl = protocol + "://" + context.getSettings().getParameter("HTTP_HOST") + context.getSettings().getPathInfo();
                String queryString = context.getSettings().getQueryString();
                if (!FileUtil2.isEmpty(queryString)) {
                    serviceUrl += "?" + queryString;
                }

                root.setValueRaw("odata:link", serviceUrl);
            } catch (IOException ioe) {
            }
        }

        // Only names starting with '$' are copied, without the dollar, so $filter becomes
        // odata:filter. A name with no values is still set to an empty string. The first value
        // goes under the plain name, and each later value goes under the name with '#' appended.
        String[] names = resource.listSystem();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name != null && name.charAt(0) == '$') {
                String[] values = resource.listMatching(name);
                String odataName = "odata:" + name.substring(1);
                if (values.length == 0) {
                    root.trySetValue(odataName, "");
                } else {
                    for (int j = 0; j < values.length; j++) {
                        if (j == 0) {
                            root.trySetValue(odataName, values[j]);
                        } else {
                            root.trySetValue(odataName + "#", values[j]);
                        }
                    }
                }
            }
        }
        // The caller gets null, and the built attributes stay on the request context's item.
        return null;
    }
}
