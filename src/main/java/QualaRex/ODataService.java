/*
 * Answers OData-style requests by turning a request path, $-prefixed query options and a posted
 * body into work on entity scripts: a service document listing entities, a metadata feed, or
 * SELECT, INSERT, UPDATE and DELETE text that is run through the entity's script. execute is the
 * only entry point. It first stores format, container, path and query options in the input item,
 * then dispatches on the shape of the path and on the HTTP method. The helpers share instance
 * state: the tables and actions maps, the column metadata and alias map for the current entity,
 * and the "_odata" item that collects query text and positional parameters. Column aliases and the
 * key column are loaded in execute before any query builder runs, because the builders rely on
 * them to turn client aliases back into real column names.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Class for Adonet Data Services
public class ODataService
    implements Executable
{

    /**
     * Entity container name: set from the page title in execute, with a fixed fallback when the
     * title is empty, and reused as the prefix of schemaName.
     */
    private String container = null;
    /**
     * Replaced in execute by the resource's file name. loadTables passes it through
     * FileUtil2.getFileName to choose the directory it lists when no operations are configured.
     */
    private String dataSource = "db.rsd";
    private String schemaName = null;
    /**
     * Maps entity name to script file. It is filled by loadOperations, by a directory listing, or
     * with only the requested entity; writeMetadata, runEntity and writeDefaultResponse read from
     * it.
     */
    private Hashtable tables = new Hashtable();
    /**
     * Maps action name to .rsb script. Only the $metadata branch fills it, and writeMetadata is
     * its only reader.
     */
    private Hashtable actions = new Hashtable();
    /**
     * Lower-cased real column name mapped to lower-cased alias, filled in execute from metadata.
     * The query builders call containsValue to spot an alias and then scan the keys to find the
     * real name.
     */
    private Hashtable columnAliases = new Hashtable();
    /**
     * Column info for the requested entity, filled by the rsbGetInfo call in execute. insertRow,
     * updateRow and the single-value output in selectRows match columns against it.
     */
    private MetadataParser metadata = new MetadataParser();
    /**
     * The request context exactly as passed to execute; used to create inputs, read ds: and odata:
     * values and emit output items.
     */
    private RequestContext context;
    /**
     * The inner context taken from the wrapper. It owns the output format, the named items, the
     * input and the response stream.
     */
    private RequestContext session;
    /**
     * When true, aliases are written into SQL as given. When false, any alias in client input is
     * translated back to the real column name.
     */
    private boolean useAliases = false;
    /**
     * Set from an Accept header that contains application/json, or from $format=json.
     */
    private boolean jsonFormat = false;
    /**
     * The session input item. Parsed odata: values are written into it and read back by the query
     * builders, and it is handed to each entity script as input.
     */
    private AttributeItem options = null;

    /**
     * Returns a fixed descriptor of the inputs this operation reads. execute consumes the same
     * names, such as odata:path, odata:query, ds:operation#, ds:name# and ds:usealiases.
     */
    public String getInfo()
    {
        return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'><ns prefix='rsb' name='http://www.corvane.example/ns?RsbOps/v2/'/><input name=odata:path desc='The request path info which is available from the Corvane engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/><input name=odata:query desc='The request query info which is available from the Corvane engine when used within a web-server.' default=''/><input name=odata:postdata desc='The request postdata info which is available from the Corvane engine when used within a web-server.' default=''/><input name=odata:select desc='The OData select parameter.' /><input name=odata:filter desc='The OData filter parameter.'/><input name=odata:top desc='The OData top parameter.' /><input name=odata:skip desc='The OData skip parameter.' /><input name=ds:query desc='The query text.' /><input name=ds:cacheoptions desc='The cache options.' /><input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' /><input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' /><input name=ds:connection desc='The connection string.'/><input name=ds:usealiases desc='Whether to use table alias and column alias to combine sql statement.' values='true,false'/><input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/></rsb:info>";
    }

    /**
     * The steps run in this order: choose the output format, store container and schema, normalise
     * the path, copy $-options into the input, parse post data, then answer with a service
     * document, metadata, an action call, a count or a CRUD statement.
     */
    public void execute(RequestContext requestContext)
        throws FunctionException
    {
        // The cast requires requestContext to be a RequestWrapper. Everything rendered later goes
        // through this inner context.
        session = ((RequestWrapper)requestContext).getContext();
        AttributeItem item = session.newItem();
        // A fresh item is stored under "_odata" for every request. The query builders add
        // connection, table, query, filter and paramname#/paramvalue#/paramtype# triples to it,
        // and the entity script receives them.
        session.setItem("_odata", item);
        ResourceSource2 request = null;
        // The Accept header is read only when an ambient request exists. Outside a web request
        // jsonFormat stays false unless $format=json is given.
        if(RequestContext2.getContext() != null)
        {
            request = RequestContext2.getContext().getSettings();
            String accept = request.relativize("accept");
            jsonFormat = accept == null ? false : accept.contains("application/json");
        }
        if(jsonFormat)
            session.options.format = "odata_json";
        options = session.getInput();
        context = requestContext;
        ResourceEntry resourceEntry = (ResourceEntry)session.getState().stack.peek();
        container = resourceEntry.getPage().title;
        dataSource = resourceEntry.getFileName();
        if(container == null || container.equals(""))
            container = "CorvaneDB";
        schemaName = container + "Schema";
        // $format overrides the Accept header: "atom" selects the odata format and "json" the
        // odata_json format, in any letter case. Any other non-empty value stops the request.
        String format = options.getFirstValue("odata:format", true);
        if(!FileUtil2.isEmpty(format))
        {
            String lowerFormat = format.toLowerCase();
            if(lowerFormat.equals("atom"))
                session.options.format = "odata";
            else
            if(lowerFormat.equals("json"))
            {
                jsonFormat = true;
                session.options.format = "odata_json";
            } else
            {
                throw new FunctionException("dataservices", "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
            }
        }
        // Container and schema names are published on the input so that output templates can
        // render them.
        options.setValueRaw("odata:container", container);
        options.setValueRaw("odata:schema", schemaName);
        // An explicit odata:path input replaces the stored path. When none is found, the path
        // falls back to a value taken from the ambient request settings.
        if(!FileUtil2.isEmpty(requestContext.getValue("odata:path")))
            options.setValueRaw("odata:path", requestContext.getValue("odata:path"));
        String path = options.getFirstValue("odata:path", true);
        if(FileUtil2.isEmpty(path) && request != null)
            path = request.getOwner();
        // Removes the first segment that starts with "@" and has more characters after it. For
        // example "Customers('a')/@json" becomes "Customers('a')". A bare "@" segment is left
        // alone.
        if(!FileUtil2.isEmpty(path))
        {
            String segment = null;
            String parts[] = path.split("/");
            for(int i = 0; i < parts.length; i++)
                if(parts[i].startsWith("@") && parts[i].length() > 1)
                {
                    segment = "/" + parts[i];
                    break;
                }

            if(segment != null)
                path = path.replace(segment, "");
        }
        // Each "$name=value" pair becomes an input named "odata:name" holding the decoded value.
        // For example "$top=5&$skip=10" gives odata:top=5 and odata:skip=10. Pairs with no "=", or
        // whose key does not start with "$", are skipped.
        if(!FileUtil2.isEmpty(requestContext.getValue("odata:query")))
        {
            String query = requestContext.getValue("odata:query");
            String pairs[] = StringCodec2.split(query, "&", true, false);
            for(int j = 0; j < pairs.length; j++)
            {
                String pair[] = StringCodec2.split(pairs[j], "=", true, true);
                if(pair == null || pair.length < 2)
                    continue;
                String key = pair[0];
                String value = pair[1];
                if(key.charAt(0) != '$')
                    continue;
                options.setValueRaw("odata:" + key.substring(1), FileUtil2.decodeQueryValue(value));
            }

            // The raw query string is kept as well, alongside the individual options.
            options.setValueRaw("odata:query", query);
        }
        if(FileUtil2.isEmpty(options.getFirstValue("odata:query", true)) && request != null)
            request.getGroup();
        // A posted body is parsed into the "_postdata" item. insertRow and updateRow read the
        // field values from there later.
        if(!FileUtil2.isEmpty(requestContext.getValue("odata:postdata")))
        {
            AttributeItem postData = session.createItem("_postdata");
            String postBody = requestContext.getValue("odata:postdata");
            FileUtil2.parsePostData(session, postData, postBody, false);
        }
        // An empty path or "/" asks for the service document, which lists every known entity.
        if(path == null || path.length() <= 0 || path.equals("/"))
        {
            loadTables(requestContext);
            writeDefaultResponse(jsonFormat);
            return;
        }
        // Takes the entity name from the first path segment, before any key in parentheses.
        String entityName = parseEntityName(path);
        // "$metadata" anywhere in the path asks for metadata. When the entity name is "$metadata"
        // itself, all tables are described. A path such as "Customers/$metadata" describes only
        // that entity. Actions are loaded in both cases.
        if(path.toLowerCase().indexOf("$metadata") > -1)
        {
            if(entityName.equals("$metadata"))
                loadTables(requestContext);
            else
                tables.put(entityName, resolveEntityFile(requestContext, entityName));
            loadActions(requestContext);
            writeMetadata();
            return;
        }
        // Read before any query is built, because the alias handling in every builder depends on
        // this flag.
        useAliases = StringUtil.parseBoolean(requestContext.getValue("ds:usealiases"), false);
        String tableName = entityName;
        // Maps the entity to a configured operation file, or to its name plus ".rsd".
        String entityFile = resolveEntityFile(requestContext, entityName);
        options.setValueRaw("odata:title", entityName);
        ColumnMetadata input = requestContext.createInput();
        // The script file must exist on disk before anything runs; otherwise the request fails
        // with "Entity was not defined".
        if(!StringUtil.fileExists(((RequestWrapper)requestContext).resolvePath(entityFile)))
            throw new FunctionException("Entity was not defined.", "The entity to be executed is not defined.");
        tables.put(entityName, entityFile);
        input.setParameter("name", entityFile);
        // .rsb scripts are treated as actions. They run only for POST or when no method is
        // recorded; any other method is rejected.
        if(StringUtil.getFileExtension(entityFile).equalsIgnoreCase(".rsb"))
        {
            String httpMethod = options.getAttribute("data:httpmethod");
            if(httpMethod == null || httpMethod.equalsIgnoreCase("post"))
                invokeAction(entityFile, jsonFormat);
            else
                throw new FunctionException("Wrong HTTP method", "To invoke an action, you must make a POST request.");
        } else
        {
            ((RequestWrapper)requestContext).call("rsbGetInfo", input, metadata, requestContext.createInput());
            // rsbGetInfo fills metadata. When the script declares a summary name that differs from
            // the entity name and aliases are off, the file is moved under that key so the SQL
            // uses it. For example entity "Cust" with summary "Customers" is re-keyed as
            // "Customers".
            if(!StringUtil.isNullOrEmpty(metadata.summaryName) && !tableName.equals(metadata.summaryName) && !useAliases)
            {
                tableName = metadata.summaryName;
                tables.put(tableName, tables.get(entityName));
                tables.remove(entityName);
            }
            // A path ending in "/$count" writes only the row count. It returns before the alias
            // map and the key column are loaded.
            if(path.toLowerCase().endsWith("/$count"))
            {
                String filter = options.getFirstValue("odata:filter", true);
                if(filter == null || filter.length() == 0)
                    filter = requestContext.getValue("odata:filter");
                countRows(tableName, buildFilter(item, filter).toString(), item, true);
                return;
            }
            // Fills the alias map and picks the key column. If several columns are flagged as key,
            // the last one wins. name, alias and isKey are lower-cased here, so each must be
            // non-null.
            String keyColumn = "";
            for(int k = 0; k < metadata.columns.size(); k++)
            {
                ColumnInfo3 column = (ColumnInfo3)metadata.columns.elementAt(k);
                columnAliases.put(column.name.toLowerCase(), column.alias.toLowerCase());
                if(column.isKey.toLowerCase().equals("true"))
                    if(useAliases && !StringUtil.isNullOrEmpty(column.alias))
                    {
                        options.setAttribute("odata:key", column.alias);
                        keyColumn = column.alias;
                    } else
                    {
                        options.setAttribute("odata:key", column.name);
                        keyColumn = column.name;
                    }
            }

            item.setAttribute("connection", requestContext.getValue("ds:connection"));
            item.setAttribute("table", tableName);
            // The dispatch is case-insensitive. "merge" is handled like "put". "cache" selects
            // rows like "get" but does not pass ds:serverpagingsize on. Any other method,
            // including none, is rejected.
            String httpMethod = options.getAttribute("data:httpmethod");
            String method = httpMethod == null ? "" : httpMethod.toLowerCase();
            if(method.equals("get"))
            {
                options.setValueRaw("odata:serverpagingsize", requestContext.getValue("ds:serverpagingsize"));
                selectRows(tableName, item, keyColumn, path);
            } else
            if(method.equals("post"))
                insertRow(tableName, item);
            else
            if(method.equals("put") || method.equals("merge"))
                updateRow(tableName, item, keyColumn, path);
            else
            if(method.equals("delete"))
                deleteRow(tableName, item, keyColumn, extractKeyValue(path, keyColumn));
            else
            if(method.equals("cache"))
                selectRows(tableName, item, keyColumn, path);
            else
                throw new FunctionException("dataservices", "This http method is not supported or allowed.");
        }
    }

    /**
     * Uses the configured .rsd operations when there are any. Otherwise the whole tables map is
     * replaced by the file list of the data source's directory.
     */
    private void loadTables(RequestContext requestContext)
        throws FunctionException
    {
        loadOperations(requestContext, "rsd", tables);
        if(tables.size() <= 0)
        {
            DirectoryListing listing = new DirectoryListing();
            listing.directory = FileUtil2.getFileName(dataSource);
            ((RequestWrapper)requestContext).call("fileListDir", requestContext.createInput(), listing, requestContext.createInput(), requestContext.createInput());
            tables = listing.files;
        }
    }

    private void loadActions(RequestContext requestContext)
        throws FunctionException
    {
        loadOperations(requestContext, "rsb", actions);
    }

    /**
     * When operations are given, ds:operation and ds:name must have the same count, and pairs are
     * matched by index. Only files with the requested extension are kept. For example operations
     * [a.rsd, b.rsb] with names [A, B] and extension "rsd" add only A→a.rsd. With no operations
     * the map is left untouched.
     */
    private void loadOperations(RequestContext requestContext, String extension, Hashtable hashtable)
        throws FunctionException
    {
        int operationCount = requestContext.getValueCount("ds:operation");
        int nameCount = requestContext.getValueCount("ds:name");
        if(operationCount != 0 && operationCount != nameCount)
            throw new FunctionException("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
        if(operationCount > 0)
        {
            for(int k = 0; k < operationCount; k++)
            {
                String operation = requestContext.getValue("ds:operation", k);
                if(StringUtil.getFileExtension(operation).equalsIgnoreCase("."+extension))
                    hashtable.put(requestContext.getValue("ds:name", k), operation);
            }

        }
    }

    /**
     * For example "Customers('John')/Name" gives "Customers". The key is cut off only when both
     * parentheses are present, and the result is query-decoded.
     */
    private String parseEntityName(String path)
        throws FunctionException
    {
        String parts[] = StringCodec2.split(path, "/", true, false);
        if(parts.length > 0)
            path = parts[0];
        int open = path.indexOf('(');
        int close = path.indexOf(')');
        if(open >= 0 && close >= 0)
            path = path.substring(0, open);
        return FileUtil2.decodeQueryValue(path);
    }

    /**
     * For example "Orders" becomes "[Orders]". A name that already starts with "[" or ends with
     * "]" is only trimmed.
     */
    private String bracket(String name)
    {
        name = name.trim();
        if(!name.startsWith("[") && !name.endsWith("]"))
            name = "[" + name + "]";
        return name;
    }

    /**
     * Reads the key from the first segment. For example "Customers(ID='7')/Name" with key "ID"
     * gives "ID='7'", then "'7'", then "7". An unnamed key such as "(42)" gives "42". A path with
     * no "(" or no ")" after it gives "". Quotes are removed only when the value is longer than
     * two characters.
     */
    private String extractKeyValue(String path, String keyColumn)
    {
        String parts[] = StringCodec2.split(path, "/", true, false);
        if(parts.length > 0)
            path = parts[0];
        int start = path.indexOf('(') + 1;
        int end = path.lastIndexOf(')');
        if(start >= 0 && end >= 0 && end > start)
        {
            String key = path.substring(start, end);
            int equals = key.indexOf('=');
            if(equals > 0 && key.substring(0, equals).trim().equalsIgnoreCase(keyColumn))
                key = key.substring(equals + 1);
            if(key.length() > 2 && (key.startsWith("'") && key.endsWith("'") || key.startsWith("\"") && key.endsWith("\"")))
                key = key.substring(1, key.length() - 1);
            return key.trim();
        } else
        {
            return "";
        }
    }

    /**
     * Emits one output item per table and then one per action. Each item carries the container,
     * the name, repeated per-column or per-parameter values and a type marker. The order follows
     * Hashtable enumeration order, not the order the entries were added.
     */
    private void writeMetadata()
        throws FunctionException
    {
        session.options.format = "dsmetadata";
        Enumeration tableNames = tables.keys();
        do
        {
            if(!tableNames.hasMoreElements())
                break;
            String tableName = (String)tableNames.nextElement();
            String file = (String)tables.get(tableName);
            // Each table's script is described through rsbGetInfo into a fresh MetadataParser, so
            // the metadata field of the current request is not touched.
            ColumnMetadata input = context.createInput();
            input.setParameter("name", file);
            MetadataParser tableInfo = new MetadataParser();
            ((RequestWrapper)context).call("rsbGetInfo", input, tableInfo, context.createInput());
            context.getOutput().setValue("odata:container", container);
            context.addValue("odata:table", tableName);
            for(int i = 0; i < tableInfo.columns.size(); i++)
            {
                ColumnInfo3 column = (ColumnInfo3)tableInfo.columns.elementAt(i);
                // A column's alias, when it has one, is published in place of its real name.
                context.addValue("odata:cname#", StringUtil.isNullOrEmpty(column.alias) ? column.name : column.alias);
                context.addValue("odata:cdescription#", column.description);
                context.addValue("odata:cdatatype#", column.dataType);
                context.addValue("odata:csize#", column.columnSize);
                context.addValue("odata:iskey#", column.isKey);
            }

            context.addValue("odata:type", "table");
            context.emitItem();
        } while(true);
        Enumeration actionNames = actions.keys();
        do
        {
            if(!actionNames.hasMoreElements())
                break;
            String actionName = (String)actionNames.nextElement();
            String file = (String)actions.get(actionName);
            ColumnMetadata input = context.createInput();
            // Each action script is called directly with @info set to 1, and its declared inputs
            // are collected into actionInfo.
            input.setParameter("@info", "1");
            MetadataParser actionInfo = new MetadataParser();
            ((RequestWrapper)context).call(file, input, actionInfo);
            context.getOutput().setValue("odata:container", container);
            context.addValue("odata:action", actionName);
            for(int j = 0; j < actionInfo.inputs.size(); j++)
            {
                ProcParam param = (ProcParam)actionInfo.inputs.elementAt(j);
                context.addValue("odata:pname#", param.name);
                context.addValue("odata:pdescription#", param.description);
                context.addValue("odata:prequired#", param.required);
                context.addValue("odata:pmode#", param.type);
                context.addValue("odata:pdefault#", param.defaultValue);
            }

            // The type marker lets the metadata format tell action items apart from table items.
            context.addValue("odata:type", "action");
            context.emitItem();
        } while(true);
    }

    /**
     * Runs the entity script without a row callback; used by insert, update and delete.
     */
    private void executeEntity(String table)
        throws FunctionException
    {
        runEntity(table, null);
    }

    /**
     * Only .rsb and .rsd paths are resolved against the session context before the script runs.
     * The options item is passed as the script's input, and a callback, when given, is wrapped so
     * it receives the results. A name missing from tables is an error.
     */
    private void runEntity(String table, RsbCallback callback)
        throws FunctionException
    {
        String name = table;
        if(tables.containsKey(table))
        {
            String file = (String)tables.get(table);
            if(file.endsWith(".rsb") || file.endsWith(".rsd"))
                file = FileUtil2.resolveContextPath(session, file);
            session.runScript(file, null, callback != null ? new CallbackAdapter(callback) : null, null, options);
            return;
        } else
        {
            throw new FunctionException("Entity was not defined.", "The entity to be executed is not defined.");
        }
    }

    private String countRows(String table, String where, AttributeItem item, boolean writeResponse)
        throws FunctionException
    {
        String query = "SELECT COUNT(*) AS [RowCount] FROM " + bracket(table);
        if(!FileUtil2.isEmpty(where))
            query = query + " WHERE " + where;
        item.setAttribute("select", "COUNT(*) AS [RowCount]");
        item.setAttribute("query", query);
        item.setAttribute("buildquery", "false");
        item.setAttribute("connection", context.getValue("ds:connection"));
        ResultHolder resultHolder = new ResultHolder();
        runEntity(table, resultHolder);
        // The select and buildquery attributes are restored because the same item is reused
        // afterwards for the main query when counting inline or for $skip.
        item.setAttribute("select", options.getFirstValue("odata:select", true));
        item.setAttribute("buildquery", (String)null);
        String count = resultHolder.value;
        // When writeResponse is set, output formatting is switched off and the bare count is
        // written as UTF-8. An empty count writes nothing.
        if(writeResponse)
        {
            session.options.format = "null";
            try
            {
                if(session.output != null && !FileUtil2.isEmpty(count))
                {
                    session.output.write(StringUtil.getUtf8Bytes(count));
                    session.output.flush();
                }
            }
            catch(Exception exception)
            {
                throw new FunctionException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExceptionText.getText(exception));
            }
        }
        return count;
    }

    /**
     * Sets up a passthrough query from ds:query or a built SELECT, runs the entity, and for
     * property paths writes the single value itself.
     */
    private void selectRows(String table, AttributeItem item, String keyColumn, String path)
        throws FunctionException
    {
        String pagingSize = options.getFirstValue("odata:serverpagingsize", true);
        if(pagingSize != null)
            item.setAttribute("serverpagingsize", pagingSize);
        Object response = null;
        ValueHolder2 valueHolder = null;
        int rawValue = 0;
        StringBuffer query;
        // A configured ds:query is sent unchanged. Query building and normalisation are switched
        // off, and path, $select and $filter are ignored.
        if(!StringUtil.isNullOrEmpty(context.getValue("ds:query")))
        {
            item.setAttribute("buildquery", "false");
            item.setAttribute("connection:querypassthrough", "true");
            item.setAttribute("connection:normalizequery", "false");
            query = new StringBuffer(context.getValue("ds:query"));
        } else
        {
            String parts[] = StringUtil.splitByChar(path, true, '/');
            // A path such as "Customers(1)/Name" asks for one property. A key is required,
            // odata:select is narrowed to that column, and valueHolder collects the value. A third
            // segment "$value" asks for the raw value with no envelope.
            if(parts.length > 1)
            {
                if(StringUtil.isNullOrEmpty(extractKeyValue(path, keyColumn)))
                    throw new FunctionException("DataServices", "Invalid URI.");
                // Output formatting is switched off because the value is written to the stream
                // below.
                session.options.format = "null";
                options.setValueRaw("odata:select", parts[1]);
                valueHolder = new ValueHolder2();
                valueHolder.column = parts[1];
                if(parts.length > 2)
                {
                    String suffix = parts[2];
                    if(suffix.toLowerCase().equals("$value"))
                        rawValue = 1;
                }
            }
            query = buildSelectQuery(table, item, keyColumn, path);
        }
        item.setAttribute("cacheoptions", context.getValue("ds:cacheoptions"));
        item.setAttribute("query", query.toString());
        // For collections valueHolder is null, so the script's own output format renders the rows.
        runEntity(table, valueHolder);
        if(valueHolder != null)
            try
            {
                if(session.output != null && !FileUtil2.isEmpty(valueHolder.value))
                {
                    if(rawValue == 0)
                    {
                        String dataType = "string";
                        String columnName = valueHolder.column;
                        String value = valueHolder.value;
                        // The data type comes from the first column whose real name matches,
                        // ignoring case; an alias does not match here. It defaults to "string".
                        for(int k = 0; k < metadata.columns.size(); k++)
                        {
                            ColumnInfo3 column = (ColumnInfo3)metadata.columns.get(k);
                            if(!columnName.equalsIgnoreCase(column.name))
                                continue;
                            dataType = column.dataType;
                            break;
                        }

                        String edmType = toEdmType(dataType);
                        StringBuffer output = new StringBuffer();
                        // Wraps the value in a JSON object or an XML element that carries the Edm
                        // type. For example column Age of type int with value 30 gives a JSON
                        // value "30" tagged Edm.Int32.
                        if(jsonFormat)
                            output.append("{\"odata.metadata\":\"http://services.odata.org/V3/OData/OData.svc/$metadata#" + edmType + "\"," + "\"value\":\"" + StringUtil.toJsonString(value, false) + "\"}");
                        else
                        {
                            output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            output.append("<d:" + StringUtil.encodeXmlEntities(columnName)).append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
                            output.append(" m:type=\"" + edmType + "\">").append(StringUtil.encodeXmlEntities(value)).append("</d:" + StringUtil.encodeXmlEntities(columnName) + ">");
                        }
                        session.output.write(StringUtil.getUtf8Bytes(output.toString()));
                        session.output.flush();
                    } else
                    {
                        session.output.write(StringUtil.getUtf8Bytes(valueHolder.value));
                        session.output.flush();
                    }
                } else
                if(valueHolder.value == null)
                    RequestContext2.getContext().getResponse().setCode(404, "Not Found");
            }
            catch(Exception exception)
            {
                throw new FunctionException("rsb:dataservices", "Failed to write to the response because of the following error: " + ExceptionText.getText(exception));
            }
    }

    private void insertRow(String table, AttributeItem item)
        throws FunctionException
    {
        AttributeItem postData = session.getItem("_postdata");
        StringBuffer columnList = new StringBuffer();
        StringBuffer valueList = new StringBuffer();
        Vector names = postData.getAttributeNames("*");
        String separator = "";
        for(int i = 0; i < names.size(); i++)
        {
            String lowerName = ((String)names.get(i)).toLowerCase();
            if(lowerName.indexOf("atom:") < 0 && lowerName.indexOf('@') < 0)
            {
                String name = (String)names.get(i);
                String columnName = name;
                ColumnInfo3 column = null;
                for(int k = 0; k < metadata.columns.size(); k++)
                {
                    if(!((ColumnInfo3)metadata.columns.get(k)).name.equalsIgnoreCase(columnName) && !columnName.equalsIgnoreCase(((ColumnInfo3)metadata.columns.get(k)).alias))
                        continue;
                    column = (ColumnInfo3)metadata.columns.get(k);
                    break;
                }

                if(column != null && !StringUtil.parseBoolean(column.isReadOnly, false))
                {
                    if(columnList.length() > 0)
                        columnList.append(",");
                    // A field that is not a known alias is already a real name and is used
                    // directly. An alias is swapped for its real column name unless aliases are
                    // on.
                    if(useAliases || !columnAliases.containsValue(name.toLowerCase()))
                        columnList.append(name);
                    else
                    {
                        Enumeration enumeration = columnAliases.keys();
                        do
                        {
                            if(!enumeration.hasMoreElements())
                                break;
                            String realName = (String)enumeration.nextElement();
                            String alias = (String)columnAliases.get(realName);
                            if(!name.toLowerCase().equals(alias))
                                continue;
                            columnList.append(realName);
                            break;
                        } while(true);
                    }
                    if(valueList.length() > 0)
                        valueList.append(",");
                    valueList.append(paramName(i));
                    String value = postData.getAttribute((String)names.get(i));
                    // Each value is added as a paramname/paramvalue/paramtype triple, with the
                    // same name that paramName(i) wrote into the VALUES list.
                    item.setAttribute("paramname#", "p" + i);
                    item.setAttribute("paramvalue#", value);
                    item.setAttribute("paramtype#", StringUtil.defaultIfEmpty(column.dataType, "string"));
                }
            }
        }

        item.setAttribute("query", "INSERT INTO " + bracket(table) + " (" + columnList.toString() + ") VALUES (" + valueList.toString() + ")");
        executeEntity(table);
    }

    private void updateRow(String table, AttributeItem item, String keyColumn, String path)
        throws FunctionException
    {
        String keyValue = extractKeyValue(path, keyColumn);
        AttributeItem postData = session.getItem("_postdata");
        StringBuffer assignments = new StringBuffer();
        String parts[] = StringUtil.splitByChar(path, true, '/');
        // For "Entity(k)/Prop/$value" the raw posted body becomes the new value of Prop. Any other
        // third segment is an invalid URI.
        if(parts.length > 2)
        {
            String suffix = parts[2];
            if(suffix.toLowerCase().equals("$value"))
                postData.setAttribute(parts[1], session.getInput().getAttribute("odata:postdata"));
            else
                throw new FunctionException("DataServices", "Invalid URI.");
        }
        Vector names = postData.getAttributeNames("*");
        String separator = "";
        for(int i = 0; i < names.size(); i++)
        {
            String lowerName = ((String)names.get(i)).toLowerCase();
            if(lowerName.indexOf("atom:") < 0 && lowerName.indexOf('@') < 0 && !lowerName.equals(keyColumn.toLowerCase()))
            {
                String name = (String)names.get(i);
                ColumnInfo3 column = null;
                for(int k = 0; k < metadata.columns.size(); k++)
                {
                    if(!((ColumnInfo3)metadata.columns.get(k)).name.equalsIgnoreCase(name) && !name.equalsIgnoreCase(((ColumnInfo3)metadata.columns.get(k)).alias))
                        continue;
                    column = (ColumnInfo3)metadata.columns.get(k);
                    break;
                }

                if(column != null && !StringUtil.parseBoolean(column.isReadOnly, false))
                {
                    if(assignments.length() > 0)
                        assignments.append(",");
                    if(useAliases || !columnAliases.containsValue(name.toLowerCase()))
                        assignments.append(name + "=" + paramName(i));
                    else
                    {
                        Enumeration enumeration = columnAliases.keys();
                        do
                        {
                            if(!enumeration.hasMoreElements())
                                break;
                            String realName = (String)enumeration.nextElement();
                            String alias = (String)columnAliases.get(realName);
                            if(!name.toLowerCase().equals(alias.toLowerCase()))
                                continue;
                            assignments.append(realName + "=" + paramName(i));
                            break;
                        } while(true);
                    }
                    String value = postData.getAttribute(name);
                    item.setAttribute("paramname#", "p" + i);
                    item.setAttribute("paramvalue#", value);
                    item.setAttribute("paramtype#", StringUtil.defaultIfEmpty(column.dataType, "string"));
                }
            }
        }

        // The key parameter is added after the SET parameters so that it matches @id in the WHERE
        // clause.
        item.setAttribute("paramname#", "id");
        item.setAttribute("paramvalue#", keyValue);
        item.setAttribute("paramtype#", "string");
        item.setAttribute("query", "UPDATE " + bracket(table) + " SET " + assignments.toString() + " WHERE " + keyColumn + "=" + atParam("id"));
        executeEntity(table);
    }

    private void deleteRow(String table, AttributeItem item, String keyColumn, String keyValue)
        throws FunctionException
    {
        item.setAttribute("paramname#", "id");
        item.setAttribute("paramvalue#", keyValue);
        item.setAttribute("paramtype#", "string");
        item.setAttribute("query", "DELETE FROM " + bracket(table) + " WHERE " + keyColumn + "=" + atParam("id"));
        executeEntity(table);
    }

    /**
     * Selects the action output format, turns the fields of json:postdata into named input
     * parameters, and calls the action script. Without json:postdata the script is called with no
     * parameters.
     */
    private void invokeAction(String action, boolean json)
        throws FunctionException
    {
        if(json)
            session.options.format = "odata_action_json";
        else
            session.options.format = "odata_action";
        ColumnMetadata input = context.createInput();
        if(!StringUtil.isNullOrEmpty(options.getFirstValue("json:postdata", true)))
        {
            AttributeItem postData = session.newItem();
            FileUtil2.parsePostData(session, postData, options.getFirstValue("json:postdata", true), true);
            Vector names = postData.getAttributeNames("*");
            for(int i = 0; i < names.size(); i++)
            {
                String name = (String)names.get(i);
                input.setParameter(name, postData.getAttribute(name));
            }

        }
        ((RequestWrapper)context).call(action, input);
    }

    /**
     * The "rss" format adds file details for each entity's resolved script. Any other format lists
     * each entity name with its file in dsdefault or dsdefault_json form.
     */
    private void writeDefaultResponse(boolean json)
        throws FunctionException
    {
        if(session.options.format != null && session.options.format.equals("rss"))
        {
            Enumeration enumeration = tables.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String tableName = (String)enumeration.nextElement();
                String file = (String)tables.get(tableName);
                FileUtil2.populateFileInfo(FileUtil2.resolveContextPath(session, file), context, true);
            } while(true);
        } else
        {
            session.options.format = json ? "dsdefault_json" : "dsdefault";
            Enumeration enumeration = tables.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String tableName = (String)enumeration.nextElement();
                String file = (String)tables.get(tableName);
                try
                {
                    context.addEntry(tableName, file);
                }
                catch(FunctionException rsbException)
                {
                    // addEntry failures are rethrown with the "rsb:dataservices" code and their
                    // original message.
                    throw new FunctionException("rsb:dataservices", rsbException.getMessage());
                }
            } while(true);
        }
    }

    /**
     * Builds the SELECT column list, FROM, WHERE, ORDER BY and LIMIT from $select, the key,
     * $filter, $orderby, $top and $skip, and records each option on the item.
     */
    private StringBuffer buildSelectQuery(String table, AttributeItem item, String keyColumn, String path)
        throws FunctionException
    {
        StringBuffer query = new StringBuffer();
        query.append("SELECT ");
        String select = options.getFirstValue("odata:select", true);
        if(select == null || select.length() == 0)
            select = context.getValue("odata:select");
        item.setAttribute("select", select);
        if(select != null && select.length() > 0 && !select.trim().equals("*"))
        {
            // checks that the list holds names or quoted literals separated by commas
            int afterColumn = 0;
            // Two scanner states: a column is expected next, or a separator is expected after a
            // column.
            int expectColumn = 1;
            int state = expectColumn;
            for(int k = 0; k < select.length(); k++)
            {
                char c = select.charAt(k);
                // A quoted literal may contain doubled quotes. If the input ends before the
                // closing quote, the scan fails with "Unbalanced quotes".
                if(c == '\'' && state == expectColumn)
                {
                    for(int m = k + 1; m < select.length(); m++)
                    {
                        if(select.charAt(m) == '\'')
                        {
                            char next = ' ';
                            if(m < select.length() - 1)
                                next = select.charAt(m + 1);
                            if(next != '\'')
                            {
                                k = m;
                                break;
                            }
                            m++;
                        } else
                        if(m == select.length() - 1)
                            throw new FunctionException("rsb:dataservices", "Unbalanced quotes at the index " + k);
                    }

                    state = afterColumn;
                    continue;
                }
                // Spaces are always skipped. A comma is allowed only after a column. Any other
                // character after a column fails. For example "Name Age" fails at 'A', position 5.
                if(c == ' ' || c == ',' || state != expectColumn)
                {
                    if(c == ',' && state == afterColumn)
                    {
                        state = expectColumn;
                        continue;
                    }
                    if(c != ' ')
                        throw new FunctionException("rsb:dataservices", "Syntax error '" + c + "' at position " + k + ".");
                    continue;
                }
                // A name is made of letters, digits, '_' and '.'. A "[...]" part may contain
                // anything up to "]", and a bracket left open fails.
                boolean inBracket = c == '[';
                if(!inBracket && !isNameChar(c))
                    throw new FunctionException("rsb:dataservices", "Syntax error '" + c + "' at position " + k + ".");
                for(int m = k + 1; m < select.length(); m++)
                {
                    char next = select.charAt(m);
                    if(!inBracket && (next == ',' || next == '\'' || next == ' '))
                        break;
                    if(inBracket)
                        inBracket = next != ']';
                    else
                    if(next == '[')
                        inBracket = true;
                    else
                    if(!isNameChar(next))
                        throw new FunctionException("rsb:dataservices", "Syntax error '" + next + "' at position " + m + ".");
                    k = m;
                }
                if(inBracket)
                    throw new FunctionException("rsb:dataservices", "Unbalanced brackets at the index " + k);

                state = afterColumn;
            }

            boolean keySelected = false;
            // Each lower-cased column is either used directly or, when it is an alias and aliases
            // are off, written as "real AS alias". For example "fullname" with name→fullname gives
            // "name AS fullname".
            String columns[] = StringUtil.splitByChar(select.toLowerCase(), true, ',');
            for(int l = 0; l < columns.length; l++)
            {
                if(l != 0)
                    query.append(",");
                if(useAliases || !columnAliases.containsValue(columns[l].toLowerCase()))
                    query.append(columns[l]);
                else
                {
                    Enumeration enumeration = columnAliases.keys();
                    do
                    {
                        if(!enumeration.hasMoreElements())
                            break;
                        String realName = (String)enumeration.nextElement();
                        String alias = (String)columnAliases.get(realName);
                        if(!columns[l].toLowerCase().equals(alias))
                            continue;
                        query.append(realName).append(" AS ").append(alias);
                        break;
                    } while(true);
                }
                if(matchesColumn(keyColumn.toLowerCase(), columns[l]))
                    keySelected = true;
            }

            // The key column is always added to the list so every row keeps its key, even when
            // $select leaves it out.
            if(!keySelected)
                query.append(",").append(keyColumn);
        } else
        {
            // With no select list, or "*", every column in the alias map is listed. An aliased
            // column is written as "real AS alias", or as the alias alone when aliases are on.
            options.resetAttribute("odata:select");
            Enumeration enumeration = columnAliases.keys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String realName = (String)enumeration.nextElement();
                String alias = (String)columnAliases.get(realName);
                if(!StringUtil.isNullOrEmpty(alias))
                {
                    if(useAliases)
                        query.append(alias);
                    else
                        query.append(realName).append(" AS ").append(alias);
                } else
                {
                    query.append(realName);
                }
                if(enumeration.hasMoreElements())
                    query.append(",");
            } while(true);
        }
        query.append(" FROM " + bracket(table));
        // A key in the path wins over $filter. It is bound as @id, and a matching "key eq 'value'"
        // filter is recorded on the item.
        String keyValue = extractKeyValue(path, keyColumn);
        if(keyValue.length() > 0)
        {
            item.setAttribute("filter", keyColumn + " eq '" + keyValue + "'");
            item.setAttribute("paramname#", "id");
            item.setAttribute("paramvalue#", keyValue);
            item.setAttribute("paramtype#", "string");
            query.append(" WHERE " + keyColumn + "=" + atParam("id"));
        } else
        {
            String filter = options.getFirstValue("odata:filter", true);
            if(filter == null || filter.length() == 0)
                filter = context.getValue("odata:filter");
            item.setAttribute("filter", filter);
            StringBuffer where = buildFilter(item, filter);
            if(where.length() > 0)
                query.append(" WHERE " + where.toString());
            // "allpages" runs an extra count with the same WHERE and stores it as odata:count.
            // "none" adds nothing, and any other value is rejected.
            String inlineCount = options.getFirstValue("odata:inlinecount", true);
            item.setAttribute("inlinecount", inlineCount);
            if(inlineCount != null)
            {
                if(inlineCount.equals("allpages"))
                {
                    String count = countRows(table, where.toString(), item, false);
                    options.setValueRaw("odata:count", count);
                } else
                if(!inlineCount.equals("none"))
                    throw new FunctionException("rsb:dataservices", "Unknown $inlinecount option, only \"allpages\" and \"none\" are supported");
            }
            String orderBy = options.getFirstValue("odata:orderby", true);
            if(FileUtil2.isEmpty(orderBy))
                orderBy = context.getValue("odata:orderby");
            // $orderby must pass isSafeOrderBy. When aliases are on and no order is given, the key
            // column is used.
            if(!FileUtil2.isEmpty(orderBy) && !isSafeOrderBy(orderBy))
                throw new FunctionException("rsb:dataservices", "Invalid $orderby query option.");
            if(FileUtil2.isEmpty(orderBy) && useAliases)
                orderBy = keyColumn;
            item.setAttribute("orderby", orderBy);
            if(!FileUtil2.isEmpty(orderBy))
            {
                // Only the first word is checked for an alias. For example "fullname desc" becomes
                // " ORDER BY name desc". A value that is not an alias is appended exactly as
                // validated.
                String orderParts[] = StringUtil.splitByChar(orderBy.toLowerCase(), true, ' ');
                String orderColumn = orderParts[0];
                if(useAliases || !columnAliases.containsValue(orderColumn.toLowerCase()))
                    query.append(" ORDER BY " + orderBy);
                else
                {
                    Enumeration enumeration = columnAliases.keys();
                    do
                    {
                        if(!enumeration.hasMoreElements())
                            break;
                        String realName = (String)enumeration.nextElement();
                        String alias = (String)columnAliases.get(realName);
                        if(!orderColumn.toLowerCase().equals(alias))
                            continue;
                        query.append(" ORDER BY " + realName);
                        for(int j = 1; j < orderParts.length; j++)
                            query.append(" ").append(orderParts[j]);

                        break;
                    } while(true);
                }
            }
            String top = options.getFirstValue("odata:top", true);
            if(top == null || top.length() == 0)
                top = context.getValue("odata:top");
            item.setAttribute("top", top);
            String skip = options.getFirstValue("odata:skip", true);
            if(skip == null || skip.length() == 0)
                skip = context.getValue("odata:skip");
            item.setAttribute("skip", skip);
            // LIMIT takes the form "skip, count". For example top=10 and skip=20 give " LIMIT 20,
            // 10". Non-numeric values make Integer.parseInt throw.
            if(top != null && top.length() > 0)
            {
                int topCount = Integer.parseInt(top);
                if(skip != null && skip.length() > 0)
                {
                    int skipCount = Integer.parseInt(skip);
                    query.append(" LIMIT " + skipCount + ", " + topCount);
                } else
                {
                    query.append(" LIMIT " + topCount);
                }
            } else
            if(skip != null && skip.length() > 0)
            {
                // With $skip but no $top, the server paging size sets the page. Without it, the
                // rest of the table is returned. For example 50 rows with skip=20 give " LIMIT 20,
                // 30". That count runs with no WHERE clause.
                int pageSize = StringUtil.parseInt(options.getFirstValue("odata:serverpagingsize", true), 0);
                if(pageSize > 0)
                {
                    int skipCount = Integer.parseInt(skip);
                    query.append(" LIMIT " + skipCount + ", " + pageSize);
                } else
                {
                    String total = countRows(table, null, item, false);
                    if(!FileUtil2.isEmpty(total))
                    {
                        int skipCount = Integer.parseInt(skip);
                        int remaining = Integer.parseInt(total) - skipCount;
                        query.append(" LIMIT " + skipCount + ", " + remaining);
                    }
                }
            }
        }
        return query;
    }

    private StringBuffer buildFilter(AttributeItem item, String filter)
        throws FunctionException
    {
        StringBuffer where = new StringBuffer();
        if(filter != null && filter.length() > 0)
        {
            Vector tokens = new Vector();
            for(int i = 0; i < filter.length(); i++)
            {
                char c = filter.charAt(i);
                if(c == '(')
                    tokens.add("(");
                else
                if(c == ')')
                    tokens.add(")");
                else
                if(c == ',')
                    tokens.add(",");
                else
                if(c == '\'')
                {
                    // A literal keeps its quotes and any doubled quote. A literal that reaches the
                    // end of the input unclosed fails.
                    StringBuffer literal = new StringBuffer();
                    literal.append(c);
                    for(int j = i + 1; j < filter.length(); j++)
                    {
                        c = filter.charAt(j);
                        literal.append(c);
                        if(c != '\'')
                        {
                            if(j == filter.length() - 1)
                                throw new FunctionException("rsb:dataservices", "Unbalanced quotes at the index " + i);
                            continue;
                        }
                        char next = ' ';
                        if(j < filter.length() - 1)
                            next = filter.charAt(j + 1);
                        if(next == '\'')
                        {
                            literal.append(next);
                            j++;
                        } else
                        {
                            tokens.add(literal.toString());
                            i = j;
                            break;
                        }
                    }

                } else
                if(c != ' ')
                {
                    StringBuffer word = new StringBuffer();
                    for(int k = i; k < filter.length(); k++)
                    {
                        c = filter.charAt(k);
                        if(c == ' ' || c == '(' || c == ')' || c == ',' || c == '\'')
                        {
                            tokens.add(word.toString());
                            // The scan index steps back one so the delimiter that ended the word
                            // is tokenised on the next pass.
                            i = k - 1;
                            break;
                        }
                        word.append(c);
                        if(k == filter.length() - 1)
                        {
                            tokens.add(word.toString());
                            i = k;
                            break;
                        }
                    }

                }
            }

            // Numbering restarts at 0 on every call.
            int paramIndex = 0;
            // parser states: an operator, a column or function, or a value comes next
            int operatorState = 0;
            int operandState = 1;
            int valueState = 2;
            int state = operandState;
            String likeParam = "";
            // While likeActive is set, parentheses and commas are not written. A call such as
            // startswith(Name,'Jo') eq true becomes "Name LIKE @p0" with p0 bound to "Jo%".
            int likeActive = 0;
            int startsWithMode = 0;
            int endsWithMode = 1;
            int containsMode = 3;
            int likeMode = containsMode;
            for(int k = 0; k < tokens.size(); k++)
            {
                String token = (String)tokens.get(k);
                // ")" moves to the operator state. "(" or "," after an operator moves to the value
                // state; otherwise they move to the operand state.
                if(token.equals("(") || token.equals(")") || token.equals(","))
                {
                    if(likeActive == 0)
                        where.append(token);
                    if(!token.equals("(") && !token.equals(","))
                    {
                        if(token.equals(")"))
                            state = operatorState;
                    } else
                    if(state == operatorState)
                        state = valueState;
                    else
                        state = operandState;
                } else
                if(state == operatorState)
                {
                    String operator = token.toLowerCase();
                    // "eq null" becomes IS NULL and skips the null token. After a like function,
                    // "eq true" becomes LIKE and "eq false" becomes NOT LIKE, again skipping the
                    // next token.
                    if(operator.equals("eq"))
                    {
                        String next = "";
                        if(k < tokens.size() - 1)
                            next = ((String)tokens.get(k + 1)).toLowerCase();
                        if(likeActive != 0)
                        {
                            if(next.equals("true"))
                                where.append(" LIKE " + likeParam);
                            else
                            if(next.equals("false"))
                                where.append(" NOT LIKE " + likeParam);
                            likeActive = 0;
                            state = operatorState;
                            k++;
                        } else
                        if(next.equals("null"))
                        {
                            where.append(" IS NULL");
                            state = operatorState;
                            k++;
                        } else
                        {
                            where.append(" = ");
                            state = valueState;
                        }
                    } else
                    if(operator.equals("ne"))
                    {
                        String next = "";
                        if(k < tokens.size() - 1)
                            next = ((String)tokens.get(k + 1)).toLowerCase();
                        if(likeActive != 0)
                        {
                            if(next.equals("true"))
                                where.append(" NOT LIKE " + likeParam);
                            else
                            if(next.equals("false"))
                                where.append(" LIKE " + likeParam);
                            likeActive = 0;
                            state = operatorState;
                            k++;
                        } else
                        if(next.equals("null"))
                        {
                            where.append(" IS NOT NULL");
                            state = operatorState;
                            k++;
                        } else
                        {
                            where.append(" <> ");
                            state = valueState;
                        }
                    } else
                    if(operator.equals("gt"))
                    {
                        where.append(" > ");
                        state = valueState;
                    } else
                    if(operator.equals("ge"))
                    {
                        where.append(" >= ");
                        state = valueState;
                    } else
                    if(operator.equals("lt"))
                    {
                        where.append(" < ");
                        state = valueState;
                    } else
                    if(operator.equals("le"))
                    {
                        where.append(" <= ");
                        state = valueState;
                    } else
                    if(operator.equals("and"))
                    {
                        where.append(" AND ");
                        state = operandState;
                    } else
                    if(operator.equals("or"))
                    {
                        where.append(" OR ");
                        state = operandState;
                    } else
                    {
                        throw new FunctionException("rsb:dataservices", "Unsupported operator: " + token);
                    }
                } else
                if(state == operandState)
                {
                    // With aliases off, an operand that is an alias is replaced by its real column
                    // name.
                    if(!useAliases && columnAliases.containsValue(token.toLowerCase()))
                    {
                        Enumeration enumeration = columnAliases.keys();
                        do
                        {
                            if(!enumeration.hasMoreElements())
                                break;
                            String realName = (String)enumeration.nextElement();
                            String alias = (String)columnAliases.get(realName);
                            if(!token.toLowerCase().equals(alias))
                                continue;
                            where.append(realName);
                            break;
                        } while(true);
                        state = operatorState;
                    } else
                    if(likeActive != 0)
                    {
                        if(!token.startsWith("'") && !isName(token))
                            throw new FunctionException("rsb:dataservices", "Unsupported operand: " + token);
                        where.append(token);
                        state = operatorState;
                    } else
                    if(token.equalsIgnoreCase("substringof"))
                    {
                        likeActive = 1;
                        likeMode = containsMode;
                        state = operatorState;
                    } else
                    if(token.equalsIgnoreCase("endswith"))
                    {
                        likeActive = 1;
                        likeMode = endsWithMode;
                        state = operandState;
                    } else
                    if(token.equalsIgnoreCase("startswith"))
                    {
                        likeActive = 1;
                        likeMode = startsWithMode;
                        state = operandState;
                    } else
                    {
                        // Any other operand must be a quoted literal or a name made of name
                        // characters and brackets.
                        if(!token.startsWith("'") && !isName(token))
                            throw new FunctionException("rsb:dataservices", "Unsupported operand: " + token);
                        where.append(token);
                        state = operatorState;
                    }
                } else
                if(state == valueState)
                {
                    String next = "";
                    if(k < tokens.size() - 1)
                        next = (String)tokens.get(k + 1);
                    // An unquoted word followed by "(" in a value position is written as a
                    // function name after it passes isName.
                    if(!token.startsWith("'") && !token.endsWith("'") && next.equals("("))
                    {
                        if(!isName(token))
                            throw new FunctionException("rsb:dataservices", "Unsupported function: " + token);
                        where.append(token);
                        state = operatorState;
                    } else
                    {
                        // datetime'...' is joined with its literal token, reformatted through
                        // DateFormatter, and then bound like any other value.
                        if(token.equalsIgnoreCase("datetime") && next.startsWith("'") && next.endsWith("'"))
                        {
                            token = DateFormatter.parse(next.substring(1, next.length() - 1)).format("yyyy-MM-ddTHH:mm:ss.fff");
                            k++;
                        }
                        if(token.startsWith("'") && token.endsWith("'"))
                            token = token.substring(1, token.length() - 1).replace("''", "'");
                        // In like mode the value is wrapped in '%' by mode: both sides for
                        // substringof, a leading '%' for endswith, a trailing '%' for startswith.
                        // likeParam remembers its name until the eq or ne that follows.
                        if(likeActive != 0)
                        {
                            likeParam = paramName(paramIndex);
                            if(likeMode == containsMode)
                                token = "%" + token + "%";
                            else
                            if(likeMode == endsWithMode)
                                token = "%" + token;
                            else
                            if(likeMode == startsWithMode)
                                token = token + "%";
                            state = operandState;
                        } else
                        {
                            where.append(paramName(paramIndex));
                            state = operatorState;
                        }
                        // Every value becomes a string parameter named pN, which matches the @pN
                        // already written into the SQL.
                        item.setAttribute("paramname#", "p" + paramIndex);
                        item.setAttribute("paramvalue#", token);
                        item.setAttribute("paramtype#", "string");
                        paramIndex++;
                    }
                }
            }

        }
        return where;
    }

    /**
     * Positional parameter placeholder. It pairs with the paramname "p"+i recorded on the item.
     */
    private static String paramName(int i)
    {
        return "@p" + i;
    }

    private static String atParam(String name)
    {
        return "@" + name;
    }

    private static boolean isNameChar(char c)
    {
        // Letters, digits, '_' and '.' are allowed in a bare name.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * True for a non-empty token made only of name characters and square brackets, wherever the
     * brackets stand.
     */
    private static boolean isName(String name)
    {
        if(name.length() == 0)
            return false;
        for(int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if(!isNameChar(c) && c != '[' && c != ']')
                return false;
        }
        return true;
    }

    /**
     * Each comma-separated item must be one name, optionally followed by asc or desc. For example
     * "Name desc, Age" passes and "Name desc nulls" fails. An empty middle item fails because
     * isName rejects "".
     */
    private static boolean isSafeOrderBy(String orderBy)
    {
        String items[] = orderBy.split(",");
        for(int i = 0; i < items.length; i++)
        {
            String words[] = items[i].trim().split("\\s+");
            if(words.length > 2 || !isName(words[0]))
                return false;
            if(words.length == 2 && !words[1].equalsIgnoreCase("asc") && !words[1].equalsIgnoreCase("desc"))
                return false;
        }
        return true;
    }

    /**
     * Looks for a ds:name equal to the entity, ignoring case, and returns the operation at the
     * same index. Otherwise returns the URL-encoded name plus ".rsd"; for example "Orders" gives
     * "Orders.rsd". An empty name gives "".
     */
    private static String resolveEntityFile(RequestContext requestContext, String entityName)
        throws FunctionException
    {
        if(StringUtil.isNullOrEmpty(entityName))
            return "";
        int count = requestContext.getValueCount("ds:operation");
        for(int j = 0; j < count; j++)
        {
            String name = requestContext.getValue("ds:name", j);
            if(!StringUtil.isNullOrEmpty(name) && entityName.equalsIgnoreCase(name))
                return requestContext.getValue("ds:operation", j);
        }

        return StringUtil.urlEncode(entityName) + ".rsd";
    }

    /**
     * Removes brackets and compares the last space-separated word. For example "name as fullname"
     * is compared as "fullname".
     */
    private static boolean matchesColumn(String keyColumn, String column)
    {
        String name = column.trim().replace("[", "").replace("]", "");
        int space = name.lastIndexOf(' ');
        if(space > 0 && space < name.length())
            name = name.substring(space).trim();
        return name.equals(keyColumn);
    }

    /**
     * Maps engine type names to Edm types, ignoring case. null and unknown names give Edm.String.
     */
    private static String toEdmType(String type)
    {
        if(type == null)
            return "Edm.String";
        if(type.toLowerCase().equals("string"))
            return "Edm.String";
        if(type.toLowerCase().equals("datetime") || type.toLowerCase().equals("date"))
            return "Edm.DateTime";
        if(type.toLowerCase().equals("int") || type.toLowerCase().equals("integer"))
            return "Edm.Int32";
        if(type.toLowerCase().equals("bool") || type.toLowerCase().equals("boolean"))
            return "Edm.Boolean";
        if(type.toLowerCase().equals("double"))
            return "Edm.Double";
        if(type.toLowerCase().equals("decimal"))
            return "Edm.Decimal";
        else
            return "Edm.String";
    }
}
