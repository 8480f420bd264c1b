/*
 * Copies connection and query settings from the request's language service into a proxy's
 * parameters, under the names the proxy uses; for example applicationid becomes appid and the
 * query's limit becomes filter_maxrows. A value is copied only when it is non-empty, so a missing
 * source value leaves any existing proxy parameter untouched. After the renamed fields,
 * StringUtil.translateConfig runs with both objects, and the managed-security flag is copied last.
 */
package QualaRex;

public class ConnectionParamMapper {
	public static void copyConnectionParams(SchemaAccessor schemaAccessor, ColumnMetadata proxy) throws FunctionException {
		// The cast requires every schemaAccessor passed here to be a RequestWrapper; any other
		// type throws ClassCastException.
		DataProvider service = (DataProvider) ((RequestWrapper) schemaAccessor).getContext().getService("language.service");
		ColumnMetadata connection = service.getValue("_connection");
		ColumnMetadata query = service.getValue("_query");

		// Only the row limit comes from _query; every other value below comes from _connection.
		if (!StringUtil.isNullOrEmpty(query.getParameter("limit"))) {
			proxy.setParameter("filter_maxrows", query.getParameter("limit"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("applicationid"))) {
			proxy.setParameter("appid", connection.getParameter("applicationid"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("applicationversion"))) {
			proxy.setParameter("appversion", connection.getParameter("applicationversion"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("fiurl"))) {
			proxy.setParameter("fi_url", connection.getParameter("fiurl"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("fiid"))) {
			proxy.setParameter("fi_id", connection.getParameter("fiid"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("fiorganizationname"))) {
			proxy.setParameter("fi_orgname", connection.getParameter("fiorganizationname"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("ofxpassword"))) {
			proxy.setParameter("password", connection.getParameter("ofxpassword"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("ofxuser"))) {
			proxy.setParameter("user", connection.getParameter("ofxuser"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("ofxversion"))) {
			proxy.setParameter("ofxversion", connection.getParameter("ofxversion"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("ClientUID"))) {
			proxy.setParameter("ClientUID", connection.getParameter("ClientUID"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("ccnumber"))) {
			proxy.setParameter("ccnumber", connection.getParameter("ccnumber"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("accountid"))) {
			proxy.setParameter("accountid", connection.getParameter("accountid"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("accounttype"))) {
			proxy.setParameter("accounttype", connection.getParameter("accounttype"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("bankid"))) {
			proxy.setParameter("bankid", connection.getParameter("bankid"));
		}

		if (!StringUtil.isNullOrEmpty(connection.getParameter("brokerid"))) {
			proxy.setParameter("brokerid", connection.getParameter("brokerid"));
		}

		// usemanagedsecurityapi is set after this call, so if the call writes that name, a
		// non-empty UseManagedSecurityAPI value replaces it.
		StringUtil.translateConfig(proxy, connection);

		if (!StringUtil.isNullOrEmpty(connection.getParameter("UseManagedSecurityAPI"))) {
			proxy.setParameter("usemanagedsecurityapi", connection.getParameter("UseManagedSecurityAPI"));
		}
	}
}
