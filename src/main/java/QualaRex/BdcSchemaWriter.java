/*
 * Builds the XML text of a SharePoint Business Data Connectivity model (.ect file) describing one
 * OData table, and writes it to the request output. writeEnd appends the model's opening part: the
 * LobSystem, whose service URLs come from the table structure's odata:link, and the start of the
 * Entity. process checks the table's key and name, then appends the Identifiers and five method
 * definitions in a fixed order and flushes. The StringBuffer is shared state: text builds up
 * across calls and only flushResponse emits and resets it, so writeEnd's text must already be in
 * the buffer when process runs for the elements to nest. Errors replace the buffer with a short
 * ecode/emessage text that goes out through the same flush.
 */
package QualaRex;

import java.util.Vector;

/**
The writer that writes the BCS model schema for the calls of the ODATA connector.
 */
public class BdcSchemaWriter implements RecordWriter2 {

	/**
	 * Holds the XML text between flushes. flushResponse writes it out and replaces it with an
	 * empty buffer, and writeError throws away whatever it held.
	 */
	private StringBuffer buffer;
	/**
	 * Key column name from odata:cprimaryKey, set in process. It names the single Identifier and
	 * the key input parameter, and fills the key slot in the entity URLs.
	 */
	private String primaryKey;
	/**
	 * Lowercased table name set by process. It names the methods and URLs and, when non-empty, the
	 * downloaded file. It stays empty until process sets it, so an error flushed earlier gets the
	 * default file name.
	 */
	private String tableName;

	/**
	   The constructor.
	 */
	public BdcSchemaWriter(){
		buffer=new StringBuffer();
		// Empty strings rather than null let flushResponse test tableName with isNullOrEmpty and
		// fall back to CData.ect before process has run.
		primaryKey="";
		tableName="";
	}

	/**
	 * Appends nothing. The model's opening elements come from writeEnd instead.
	 */
	@Override  public void writeStart(RequestContext host) throws FunctionException {
	}

	@Override  public void writeError(RequestContext host,FunctionException exc) throws FunctionException {
		// The buffer is replaced, not appended to, so any partial model text is dropped and the
		// response carries only the error pair, for example
		// "rsb:ecode::<code>,rsb:emessage::<message>".
		buffer=new StringBuffer();
		buffer.append("rsb:ecode::"+exc.getCode()).append(",");
		buffer.append("rsb:emessage::"+exc.getMessage());
		flushResponse(host);
	}

	/**
	 * Appends the Model root, the OData LobSystem with its service URLs, one LobSystemInstance,
	 * and the opening of the Entity with its access list. Model, LobSystems, LobSystem, Entities
	 * and Entity are left open and nothing is flushed; the text that process appends later
	 * completes them.
	 */
	@Override  public void writeEnd(RequestContext host) throws FunctionException {
		AttributeItem tableStructure=host.getTableStructure();
		String tableNameUnderline="";
		String sourceName="";
		String endPoinUrl="";
		// Without a table structure, the name, URL and entity name all stay empty, so the metadata
		// URL is just "$metadata" and the Entity Name attribute is empty.
		if (tableStructure!=null)
		{
			if (!StringUtil.isNullOrEmpty(tableStructure.getValue("odata:link")))
			{
				endPoinUrl=tableStructure.getValue("odata:link");
				int dex=endPoinUrl.lastIndexOf("api.rsc/");
				if (dex>-1)
					endPoinUrl=endPoinUrl.substring(0,dex)+"api.rsc/";

			}
			// The Entity is named after the table, lowercased as process lowercases it.
			if (!StringUtil.isNullOrEmpty(tableStructure.getValue("odata:table")))
				tableNameUnderline=tableStructure.getValue("odata:table").toLowerCase();
			// Unlike the other values, this one is not checked for emptiness. It goes straight
			// into the Model name, LobSystem name, instance name and entity namespace; if getValue
			// returns null, both string concatenation and StringBuffer.append write the text
			// "null".
			sourceName=tableStructure.getValue("odata:appname");
		}

		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\""+sourceName + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">");
		buffer.append("  <LobSystems>");
		buffer.append("    <LobSystem Name=\"").append(sourceName).append("\" Type=\"OData\">");
		buffer.append("      <Properties>");
		buffer.append("        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">").append(endPoinUrl+"$metadata").append("</Property>");
		buffer.append("        <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
		buffer.append("        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>");
		buffer.append("        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
		buffer.append("      </Properties>");
		buffer.append("      <AccessControlList>");
		buffer.append("        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("          <Right BdcRight=\"Edit\" />");
		buffer.append("          <Right BdcRight=\"Execute\" />");
		buffer.append("          <Right BdcRight=\"SelectableInClients\" />");
		buffer.append("          <Right BdcRight=\"SetPermissions\" />");
		buffer.append("        </AccessControlEntry>");
		buffer.append("      </AccessControlList>");
		buffer.append("        <LobSystemInstances>");
		// The instance name is the app name followed by " account", for example "Sales account".
		buffer.append("          <LobSystemInstance Name=\""+sourceName+" account\">\n ");
		buffer.append("            <Properties>");
		// Uses the same root as the metadata URL, without the "$metadata" suffix.
		buffer.append("              <Property Name=\"ODataServiceUrl\" Type=\"System.String\">"+endPoinUrl+"</Property>");
		buffer.append("              <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
		buffer.append("              <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>");
		buffer.append("              <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>");
		buffer.append("              <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
		buffer.append("            </Properties>");
		buffer.append("          </LobSystemInstance>");
		buffer.append("        </LobSystemInstances>");
		buffer.append("        <Entities>");
		// The Entity is opened here but not closed. Its Identifiers and Methods come from process,
		// and writeDeleteMethod writes the closing tag.
		buffer.append("          <Entity Name=\""+tableNameUnderline+"\" DefaultDisplayName=\""+tableNameUnderline+"\" Namespace=\""+sourceName + " OData Schema\" Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">");
		buffer.append("            <Properties>");
		buffer.append("              <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">False</Property>");
		buffer.append("            </Properties>");
		buffer.append("            <AccessControlList>");
		buffer.append("              <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                <Right BdcRight=\"Edit\"/>");
		buffer.append("                <Right BdcRight=\"Execute\"/>");
		buffer.append("                <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("              </AccessControlEntry>");
		buffer.append("            </AccessControlList>");

	}

	/**
	 * Checks that the table has a key column and a name, stores both in fields, appends the
	 * identifier and the five method definitions, and then flushes the whole model in one write.
	 */
	@Override  public void process(RequestContext host,AttributeItem table) throws FunctionException {

		try
		{
			// The key is checked before anything is appended for this table. On failure the
			// exception reaches writeError, which replaces the buffer, including the header from
			// writeEnd.
			if (StringUtil.isNullOrEmpty(table.getValue("odata:cprimaryKey")))
				throw new FunctionException("GetSharePointSchema","The table must have a key column.");

			primaryKey=table.getValue("odata:cprimaryKey");
			if (StringUtil.isNullOrEmpty(table.getValue("odata:table")))
				throw new FunctionException("GetSharePointSchema","The table must have a table name.");
			// Because of the lowercasing, a table "Orders" yields method names such as
			// "Createorders" and the file name "orders.ect".
			tableName=table.getValue("odata:table").toLowerCase();
			// The order is fixed. writeCreateMethod opens Identifiers and Methods, and
			// writeDeleteMethod closes Methods and every enclosing element up to Model, so
			// reordering or skipping a call leaves the XML unbalanced.
			writeCreateMethod(table);
			writeReadSpecificMethod(table);
			writeReadAllMethod(table);
			writeUpdateMethod(table);
			writeDeleteMethod(table);
			// Reached only when every writer above has returned normally.
			flushResponse(host);
		}
		catch(FunctionException ex)
		{
			// Also catches a failure inside flushResponse. Its exception is then reported through
			// writeError, which flushes again.
			writeError(host,ex);
		}
	}


	/**
	 * Appends the Finder method. It returns a collection of entities, capped by a Limit filter
	 * parameter whose default is 500.
	 */
	private void writeReadAllMethod(AttributeItem table) throws FunctionException {
		// The plural is the table name plus "s". For table "order" the plural is "orders", the
		// limit parameter is "@Limitorders" and the URL is "/order?$top=@Limitorders".
		String schemaPluralM=tableName+"s";
		String schemaSingularM=tableName;
		String fln="Limit"+schemaPluralM;

// The placeholder after $top is the limit parameter's name, so this URL and fln must stay in step.
String eurl=tableName+"?$top=@Limit"+schemaPluralM;

		buffer.append("              <Method Name=\"ReadAll"+schemaSingularM+"\"  DefaultDisplayName=\"Read All "+schemaSingularM+"\" IsStatic=\"false\">");
		buffer.append("                <Properties>");
		buffer.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/"+eurl+"</Property>");
		buffer.append("                </Properties>");
		buffer.append("                <AccessControlList>");
		buffer.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                    <Right BdcRight=\"Edit\"/>");
		buffer.append("                    <Right BdcRight=\"Execute\"/>");
		buffer.append("                    <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                    <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                  </AccessControlEntry>");
		buffer.append("                </AccessControlList>");
		buffer.append("                <FilterDescriptors>");
		// The limit TypeDescriptor below refers to this filter by name through
		// AssociatedFilter="LimitFilter".
		buffer.append("                  <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>");
		buffer.append("                </FilterDescriptors>");
		buffer.append("                <Parameters>");
		buffer.append("                  <Parameter Name=\"@"+fln+"\" Direction=\"In\">");
		buffer.append("                    <TypeDescriptor Name=\""+fln+"\" DefaultDisplayName=\""+fln+"\" TypeName=\"System.Int32\" AssociatedFilter=\"LimitFilter\">");
		buffer.append("                      <Properties>");
		buffer.append("                        <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>>");
		buffer.append("                        <Property Name=\"Order\" Type=\"System.String\">0</Property>");
		buffer.append("                      </Properties>");
		buffer.append("                     <DefaultValues>");
		// MethodInstanceName repeats the instance name written below ("ReadAll" plus the table
		// name), which ties the default of 500 to that instance.
		buffer.append("                       <DefaultValue MethodInstanceName=\"ReadAll"+schemaSingularM+"\" Type=\"System.Int32\">500</DefaultValue>");
		buffer.append("                     </DefaultValues>");
		buffer.append("                    </TypeDescriptor>");
		buffer.append("                  </Parameter>");
		// The name "@orders" is what ReturnParameterName refers to further down, and the
		// TypeDescriptor name "orders" is what ReturnTypeDescriptorPath refers to.
		buffer.append("                  <Parameter Name=\"@"+schemaPluralM+"\" Direction=\"Return\">");
		buffer.append("                    <TypeDescriptor Name=\""+schemaPluralM+"\" DefaultDisplayName=\""+schemaPluralM+"\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">");
		buffer.append("                      <TypeDescriptors>");
		buffer.append("                        <TypeDescriptor Name=\""+schemaSingularM+"\" DefaultDisplayName=\""+schemaSingularM+"\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
		buffer.append("                          <TypeDescriptors>");
		// Writes one descriptor per column, inside the element type of the returned collection.
		writeReturnTypeDescriptors(table);
		buffer.append("                          </TypeDescriptors>");
		buffer.append("                       </TypeDescriptor>");
		buffer.append("                          </TypeDescriptors>");
		buffer.append("                        </TypeDescriptor>");
		buffer.append("                  </Parameter>");
		buffer.append("                </Parameters>");
		buffer.append("                <MethodInstances>");
		// Default="true" marks this as the default Finder. Its return names must match the
		// Parameter and TypeDescriptor names written above.
		buffer.append("                  <MethodInstance Name=\"ReadAll"+schemaSingularM+"\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@"+schemaPluralM+"\" ReturnTypeDescriptorPath=\""+schemaPluralM+"\">");
		buffer.append("                  <AccessControlList>");
		buffer.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                      <Right BdcRight=\"Edit\"/>");
		buffer.append("                      <Right BdcRight=\"Execute\"/>");
		buffer.append("                      <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                      <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                     </AccessControlEntry>");
		buffer.append("                   </AccessControlList>");
		buffer.append("                 </MethodInstance>");
		buffer.append("                </MethodInstances>");
		buffer.append("               </Method>");


	}

	/**
	 * Appends the Deleter method, which takes only the key, and then closes Methods, Entity,
	 * Entities, LobSystem, LobSystems and Model. Because of those closing tags it has to be the
	 * last writer that process calls.
	 */
	private void writeDeleteMethod(AttributeItem table) throws FunctionException {
		String tableNameUnderline=tableName;
		String schemaSingularM=tableName;
		buffer.append("              <Method Name=\"Delete"+tableNameUnderline+"\"  DefaultDisplayName=\"Delete "+tableNameUnderline+"\" IsStatic=\"false\">");
		buffer.append("                <Properties>");
		// Addresses one entity by key. Table "order" with key "id" gives "/order(id='@id')", with
		// the key quoted as a string to match the System.String identifier.
		buffer.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/"+tableNameUnderline+"("+primaryKey+"='@"+primaryKey+"')</Property>");
		buffer.append("                </Properties>");
		buffer.append("                <AccessControlList>");
		buffer.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                    <Right BdcRight=\"Edit\"/>");
		buffer.append("                    <Right BdcRight=\"Execute\"/>");
		buffer.append("                    <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                    <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                  </AccessControlEntry>");
		buffer.append("                </AccessControlList>");
		buffer.append("                <Parameters>");
		buffer.append("                  <Parameter Name=\"@"+primaryKey+"\" Direction=\"In\">");
		// IdentifierName binds this input to the Identifier declared in writeCreateMethod.
		buffer.append("                    <TypeDescriptor Name=\""+primaryKey+"\" DefaultDisplayName=\""+primaryKey+"\" TypeName=\"System.String\" IdentifierName=\""+primaryKey+"\"/>");
		buffer.append("                  </Parameter>");
		buffer.append("                </Parameters>");
		buffer.append("                <MethodInstances>");
		buffer.append("                  <MethodInstance Name=\"Delete"+schemaSingularM+"\" Type=\"Deleter\">");
		buffer.append("                  <AccessControlList>");
		buffer.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                      <Right BdcRight=\"Edit\"/>");
		buffer.append("                      <Right BdcRight=\"Execute\"/>");
		buffer.append("                      <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                      <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                     </AccessControlEntry>");
		buffer.append("                   </AccessControlList>");
		buffer.append("                 </MethodInstance>");
		buffer.append("                </MethodInstances>");
		buffer.append("               </Method>");
		// These closing tags balance the elements opened in writeEnd and writeCreateMethod.
		buffer.append("              </Methods>");
		buffer.append("             </Entity>");
		buffer.append("            </Entities>");
		buffer.append("           </LobSystem>");
		buffer.append("          </LobSystems>");
		buffer.append("        </Model>");
	}

	/**
	 * Appends the Updater method. It uses the same key URL as read and delete, takes every column
	 * as an input flagged UpdaterField="true", and has no return parameter.
	 */
	private void writeUpdateMethod(AttributeItem table) throws FunctionException {
		String tableNameUnderline=tableName;
		String schemaSingularM=tableName;
		// Used as an attribute name, not a value: writeInputParameters writes it as
		// UpdaterField="true" on each column descriptor.
		String toCheckUpdate="UpdaterField";
		buffer.append("              <Method Name=\"Update"+tableNameUnderline+"\"  DefaultDisplayName=\"Update "+tableNameUnderline+"\" IsStatic=\"false\">");
		buffer.append("                <Properties>");
		buffer.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/"+tableNameUnderline+"("+primaryKey+"='@"+primaryKey+"')</Property>");
		buffer.append("                </Properties>");
		buffer.append("                <AccessControlList>");
		buffer.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                    <Right BdcRight=\"Edit\"/>");
		buffer.append("                    <Right BdcRight=\"Execute\"/>");
		buffer.append("                    <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                    <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                  </AccessControlEntry>");
		buffer.append("                </AccessControlList>");
		buffer.append("                <Parameters>");
		// No separate key parameter is written here. The key appears only if it is among the
		// odata:cname columns.
		writeInputParameters(table,toCheckUpdate);
		buffer.append("                </Parameters>");
		buffer.append("                <MethodInstances>");
		buffer.append("                  <MethodInstance Name=\"Update"+schemaSingularM+"\" Type=\"Updater\">");
		buffer.append("                  <AccessControlList>");
		buffer.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                      <Right BdcRight=\"Edit\"/>");
		buffer.append("                      <Right BdcRight=\"Execute\"/>");
		buffer.append("                      <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                      <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                     </AccessControlEntry>");
		buffer.append("                   </AccessControlList>");
		buffer.append("                 </MethodInstance>");
		buffer.append("                </MethodInstances>");
		buffer.append("               </Method>");
	}

	/**
	 * Appends the SpecificFinder method. It takes the key as input and returns a single
	 * DynamicType with one descriptor per column.
	 */
	private void writeReadSpecificMethod(AttributeItem table) throws FunctionException {
		String tableNameUnderline=tableName;
		String schemaSingularM=tableName;
		buffer.append("              <Method Name=\"ReadSpecific"+tableNameUnderline+"\"  DefaultDisplayName=\"Read Specific "+tableNameUnderline+"\" IsStatic=\"false\">");
		buffer.append("                <Properties>");
		buffer.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/"+tableNameUnderline+"("+primaryKey+"='@"+primaryKey+"')</Property>");
		buffer.append("                </Properties>");
		buffer.append("                <AccessControlList>");
		buffer.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                    <Right BdcRight=\"Edit\"/>");
		buffer.append("                    <Right BdcRight=\"Execute\"/>");
		buffer.append("                    <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                    <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                  </AccessControlEntry>");
		buffer.append("                </AccessControlList>");
		buffer.append("                <Parameters>");
		buffer.append("                  <Parameter Name=\"@"+primaryKey+"\" Direction=\"In\">");
		buffer.append("                    <TypeDescriptor Name=\""+primaryKey+"\" DefaultDisplayName=\""+primaryKey+"\" TypeName=\"System.String\" IdentifierName=\""+primaryKey+"\"/>");
		buffer.append("                  </Parameter>");
		// The return parameter is named "@" plus the table name, for example "@order". The
		// MethodInstance below refers back to it.
		buffer.append("                  <Parameter Name=\"@"+schemaSingularM+"\" Direction=\"Return\">");
		buffer.append("                    <TypeDescriptor Name=\""+schemaSingularM+"\" DefaultDisplayName=\""+schemaSingularM+"\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
		buffer.append("                      <TypeDescriptors>");
		writeReturnTypeDescriptors(table);
		buffer.append("                      </TypeDescriptors>");
		buffer.append("                    </TypeDescriptor>");
		buffer.append("                  </Parameter>");
		buffer.append("                </Parameters>");
		buffer.append("                <MethodInstances>");
		// Default="true" makes this the default SpecificFinder. Its return names match the
		// Parameter and TypeDescriptor names written above.
		buffer.append("                  <MethodInstance Name=\"ReadSpecific"+schemaSingularM+"\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=\"@"+schemaSingularM+"\" ReturnTypeDescriptorPath=\""+schemaSingularM+"\">");
		buffer.append("                  <AccessControlList>");
		buffer.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                      <Right BdcRight=\"Edit\"/>");
		buffer.append("                      <Right BdcRight=\"Execute\"/>");
		buffer.append("                      <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                      <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                     </AccessControlEntry>");
		buffer.append("                   </AccessControlList>");
		buffer.append("                 </MethodInstance>");
		buffer.append("                </MethodInstances>");
		buffer.append("               </Method>");
	}


	/**
	 * Appends the Identifiers block and opens Methods before writing the Creator method. For that
	 * reason it has to run first among the method writers.
	 */
	private void writeCreateMethod(AttributeItem table) throws FunctionException {
		String tableNameUnderline=tableName;
		String schemaSingularM=tableName;
		// Written as the attribute CreatorField="true" on each input column descriptor.
		String toChechCReate="CreatorField";

		// For table "order" this gives "Createorder". That one name serves as the MethodInstance
		// name, the return parameter "@Createorder" and its TypeDescriptor.
		String cReate="Create"+tableNameUnderline;
		buffer.append("            <Identifiers>");
		// Declares a single identifier, the key column, typed as string whatever the column's own
		// data type is.
		buffer.append("              <Identifier Name=\""+primaryKey+"\" TypeName=\"System.String\"/>");
		buffer.append("            </Identifiers>");
		buffer.append("            <Methods>");

		buffer.append("              <Method Name=\"Create"+tableNameUnderline+"\"  DefaultDisplayName=\"Create "+tableNameUnderline+"\" IsStatic=\"false\">");
		buffer.append("                <Properties>");
		// Creation targets the collection URL, for example "/order", with no key segment.
		buffer.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/"+tableNameUnderline+"</Property>");
		buffer.append("                </Properties>");
		buffer.append("                <AccessControlList>");
		buffer.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                    <Right BdcRight=\"Edit\"/>");
		buffer.append("                    <Right BdcRight=\"Execute\"/>");
		buffer.append("                    <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                    <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                  </AccessControlEntry>");
		buffer.append("                </AccessControlList>");
		buffer.append("                <Parameters>");

		// Every column becomes an input parameter, ahead of the return parameter.
		writeInputParameters(table,toChechCReate);
		buffer.append("                  <Parameter Name=\"@"+cReate+"\" Direction=\"Return\">");
		buffer.append("                    <TypeDescriptor Name=\""+cReate+"\" DefaultDisplayName=\""+cReate+"\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
		buffer.append("                      <TypeDescriptors>");
		writeReturnTypeDescriptors(table);
		buffer.append("                      </TypeDescriptors>");
		buffer.append("                    </TypeDescriptor>");
		buffer.append("                  </Parameter>");
		buffer.append("                </Parameters>");
		buffer.append("                <MethodInstances>");
		// ReturnParameterName and ReturnTypeDescriptorPath must equal the names written in the
		// return Parameter above.
		buffer.append("                  <MethodInstance Name=\""+cReate+"\"  Type=\"Creator\" ReturnParameterName=\"@"+cReate+"\" ReturnTypeDescriptorPath=\""+cReate+"\">");
		buffer.append("                  <AccessControlList>");
		buffer.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
		buffer.append("                      <Right BdcRight=\"Edit\"/>");
		buffer.append("                      <Right BdcRight=\"Execute\"/>");
		buffer.append("                      <Right BdcRight=\"SelectableInClients\"/>");
		buffer.append("                      <Right BdcRight=\"SetPermissions\"/>");
		buffer.append("                     </AccessControlEntry>");
		buffer.append("                   </AccessControlList>");
		buffer.append("                 </MethodInstance>");
		buffer.append("                </MethodInstances>");
		buffer.append("               </Method>");
	}



	/**
	 * Writes one In parameter per column, setting attrName to "true" on each descriptor.
	 */
	private void writeInputParameters(AttributeItem table,String attrName) {
		// Names and types are two lists read side by side: column i's type sits at position i of
		// the type list. Vector.get throws if the type list is shorter than the name list.
		Vector<String> columnsName=table.lookupValues("odata:cname",false);
		Vector<String> columnstype=table.lookupValues("odata:cdatatype",false);
		for(int i=0;i<columnsName.size();i++)
		{
			String name=columnsName.get(i);
			String type=columnstype.get(i);
			// The mapped name feeds TypeName, while the raw type is still used for the date check
			// below.
			String typexml=toServiceType(type);
			buffer.append("<Parameter Name=\"@").append(name).append("\" Direction=\"In\">");
				// This check uses the raw, case-sensitive type. "datetime" gets the UTC
				// NormalizeDateTime interpretation, but "DateTime" only gets the DateTime
				// TypeName, because toServiceType lowercases its input and this comparison does
				// not.
				if (type.equals("datetime") || type.equals("data"))
				{
					buffer.append("<TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(typexml).append("\" ").append(attrName).append("=\"true\">");
					buffer.append("  <Interpretation>");
					buffer.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
					buffer.append("  </Interpretation>");
					buffer.append("</TypeDescriptor>");
				}
				else
				{
					buffer.append("<TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(typexml).append("\" ").append(attrName).append("=\"true\">");
					buffer.append("</TypeDescriptor>");
				}
			buffer.append("</Parameter>");
		}

}


	/**
	 * Writes one TypeDescriptor per column for return types. Mapping and date handling match
	 * writeInputParameters, but there is no creator or updater flag and no surrounding Parameter
	 * element. The ReadAll, ReadSpecific and Create writers all call it.
	 */
	private void writeReturnTypeDescriptors(AttributeItem table) {
		Vector<String> columnsName=table.lookupValues("odata:cname",false);
		Vector<String> columnstype=table.lookupValues("odata:cdatatype",false);
		for(int i=0;i<columnsName.size();i++)
		{
			String name=columnsName.get(i);
			String type=columnstype.get(i);
			String typexml=toServiceType(type);

				// Same case-sensitive date check as in writeInputParameters: only the lowercase
				// values "datetime" and "data" get the UTC interpretation.
				if (type.equals("datetime") || type.equals("data"))
				{
					buffer.append("<TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(typexml).append("\">");
					buffer.append("  <Interpretation>");
					buffer.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
					buffer.append("  </Interpretation>");
					buffer.append("</TypeDescriptor>");
				}
				else
				{
					buffer.append("<TypeDescriptor Name=\"").append(name).append("\" DefaultDisplayName=\"").append(name).append("\" TypeName=\"").append(typexml).append("\"></TypeDescriptor>");
				}

		}
	}





	/**
	 * Sends the buffer as a file download and then starts a new empty buffer. Any failure along
	 * the way is turned into a FunctionException.
	 */
	private void flushResponse(RequestContext host) throws FunctionException {
		try
		{
			// Default file name, used while tableName is still empty, such as for an error raised
			// before process set it. Table "order" gives "order.ect".
			String ectName="CData.ect";
			if (!StringUtil.isNullOrEmpty(tableName))
				ectName=tableName+".ect";
			// The Content-Disposition header is set only when the host has a "_httpheaders" item.
			if (host.getItem("_httpheaders")!=null)
				host.getItem("_httpheaders").put("Content-Disposition","attachment; filename="+ectName);

			// The whole buffer is converted in one call to StringCodec2.toBytes.
			byte[] responseBody=StringCodec2.toBytes(buffer.toString());
			// With no output stream the text is not written anywhere, but the buffer is still
			// reset below.
			if (host.output!=null)
			{
				host.output.write(responseBody);
				host.output.flush();
			}

			// The buffer is reset only after the write. If any step above throws, this line is
			// skipped and the buffer keeps its text.
			buffer=new StringBuffer();
		}
		catch(Exception ex)
		{
			// Failures from the header, the encoding or the write all end up here, and the
			// formatted cause is added to the message.
			throw new FunctionException("rsb:console_repsonse","Unable to write ect to the response.The write failed because of the following error."+ExceptionText.format(ex));
		}
	}

	/**
	 *   Conversion function that makes sure the column type from the source is compatible with the bdc model.
	 * @param srctype the type to be converted
	 * @return the matching bdc type name
	 */
	private String toServiceType(String srctype ) {
		// Because the result starts as the input, a null or empty type comes back unchanged and
		// ends up as the TypeName attribute.
		String result=srctype;
		if (!StringUtil.isNullOrEmpty(srctype))
		{
			// Lowercasing makes the mapping case-insensitive, so "INTEGER" gives
			// "System.Nullable`1[System.Int32]".
			srctype=srctype.toLowerCase();
			if (srctype.equals("int") || srctype.equals("integer"))
			{
				// The form "System.Nullable`1[...]" is the .NET name for the nullable version of
				// the type, so the model can describe columns with no value.
				result="System.Nullable`1[System.Int32]";
			}
			else if (srctype.equals("boolean"))
			{
				result="System.Nullable`1[System.Boolean]";
			}
			else if (srctype.equals("double"))
			{
				result="System.Nullable`1[System.Double]";
			}
			else if (srctype.equals("datetime") || srctype.equals("data"))
			{
				// Both "datetime" and "data" map to nullable DateTime. Any other non-empty type,
				// such as "varchar", falls through to System.String.
				result="System.Nullable`1[System.DateTime]";
			}
			else
				result="System.String";

		}
		// Returns either the mapped .NET type name or the unchanged null or empty input.
		return result ;
	}

}
