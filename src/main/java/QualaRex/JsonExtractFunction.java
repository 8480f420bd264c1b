package QualaRex;

public class JsonExtractFunction extends FormatterBase implements Function {

    public JsonExtractFunction() {
        super();
    }

    /**
     * Returns fixed markup that describes the function's inputs and output.
     */
    public String getDocumentation() {
        return ("<rsb:info title='JSON_EXTRACT(json, jsonpath)' " +
                "desc='Selects a value in json according to the JSONPath expression json_path. The json_path parameter must be a string constant. Returns the value in JSON string format.'>" +
                "<ns prefix=SqlString         name=http://www.acme.example/formatters/string />" +
                "<input name='json' desc='The JSON document to extract.' required='true'/>" +
                "<input name='jsonpath' desc='The json path used to select the nodes. The value of the nodes selected will be returned in a token-separated list.' required='true'/>" +
                "<output desc='Selects a value in json according to the JSONPath expression. The jsonpath parameter must be a string constant. Returns the value in JSON string format.' xsi:type='string'/>" +
                "</rsb:info>");
    }

    @Override
    public String format(String[] values) throws FunctionException {
        // Extra arguments beyond the first two are ignored.
        if ( values.length < 2 )
            throw ErrorFactory.createError("JSON_EXTRACT", "You must set at least two parameters.", new Object[0]);
        String json = values[0];
        String jsonpath = values[1];

        // Drop any initial $, which is accepted by JSONPath as a root indicator.
        if(jsonpath.startsWith("$")) {
            // Only a single leading $ is removed. For example, "$.a[0]" becomes ".a[0]".
            jsonpath  = jsonpath.substring(1);
        }
        // Replace JSONPath separators and array indicators with XmlPath notation.
        jsonpath = jsonpath.replace(".", "/").replace("[", "/[");

        // Prefix with the document root
        jsonpath = "/json" + jsonpath;

        // Load and parse the document
        JsonDocument doc = new JsonDocument(null, new Object());
        // Lenient parsing is applied before load, so it governs how the input text is parsed.
        doc.setLenient(true);
        doc.load(json);

        JsonNode node = doc.select(jsonpath);

        // A path that selects nothing yields SQL NULL rather than an error.
        if(node == null) {
            // If the json path selects an invalid or non-existent path, return null
            return null;
        }
        else {
            // A node with children is returned as JSON text of the selected nodes, not as a
            // scalar.
            if(node.childCount() > 0) {
                // Select the nodes at the json path
                doc.selectNodes(jsonpath);
                return doc.toText();
            }
            else {
                // Scalar nodes are stored with quotes in XML, so remove them
                String s = node.getValueText();
                // Only a value wrapped in a pair of double quotes has those quotes stripped before
                // unescaping.
                if (s != null && s.startsWith("\"") && s.endsWith("\""))
                    s = StringUtil.unescapeJson(s.substring(1, s.length() - 1));
                else
                    // Untyped fields probably won't have quotes
                    s = StringUtil.unescapeJson(s);
                return s;
            }
        }
    }
}
