/*
 * Builds HTML tags for a comma-separated list of resource paths, according to the tag type.
 * javascript and css give one script or stylesheet tag per path, each ending in CRLF. clearbody
 * and jquery add fixed markup that ignores the path, once for each list entry. An unknown type
 * yields an empty string.
 */
package QualaRex;

public class ScriptTagBuilder {

    public static String buildScriptTags(String moducleList, String tagListType) {
        String tag = "";
        String yuiVersion = "2.8.0r4";

        // Entries are not trimmed, and an empty list still yields one empty path.
        String [] modules = moducleList.split(",");
        int resourceIx = -1;

        String path;
        for (int i = 0; i < modules.length; i++) {
            path = modules[i];
            if (resourceIx < 0) {
                // The type is matched case-insensitively, so CSS and css are treated alike.
                tagListType = tagListType.toLowerCase();

                if (tagListType.equals("javascript")) {
                    // The path is appended directly after the version, so each entry must start
                    // with a slash, as in /a/b.js.
                    tag += "<script type='text/javascript'" +
                        " src='http://yui.yahooapis.com/" + yuiVersion +
                        path + "'></script>\r\n";
                }
                else if (tagListType.equals("css")) {
                    tag += "<link rel='stylesheet' type='text/css'" +
                        " href='http://yui.yahooapis.com/" + yuiVersion +
                        path + "'/>\r\n";
                }

                else if (tagListType.equals("clearbody")) {
                    tag += "<script>YAHOO.util.Event.onDOMReady(function(){ " +
                        " document.body.className = 'yui-skin-sam';});</script>" +
                        "<style type='text/css'>" +
                        "   body {" +
                        "    margin:0;" +
                        "    padding:0;" +
                        "  }" +
                        "  .yui-dt table { width:100%;}" +
                        "</style>" ;
                }
                else if (tagListType.equals("jquery")) {
                    tag += "<script type='text/javascript' src='http://ajax.googleapis.com/ajax/libs/jquery/1.4/jquery.min.js'></script>";
                }

            }

        }
        return tag;
    }
}
