package QualaRex;

/**
 * Copies connection and query settings onto the proxy under the proxy's own parameter names. Only
 * non-empty values are copied, so a blank setting never overwrites a value the proxy already
 * holds.
 */
public class ConnectionParamMapper {
	public static void copyConnectionParams(SchemaAccessor schemaAccessor, ResponseAccessor proxy) throws FunctionException {
		DataProvider service = (DataProvider) schemaAccessor.getService("language.service");
		ResponseAccessor connection = service.getValue("_connection");
		ResponseAccessor query = service.getValue("_query");

		// The query's limit becomes the proxy's row cap; with no limit, filter_maxrows is left
		// untouched.
		if (!Utilities.isNullOrEmpty(query.getParameter("limit"))) {
			proxy.setParameter("filter_maxrows", query.getParameter("limit"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("applicationid"))) {
			proxy.setParameter("appid", connection.getParameter("applicationid"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("applicationversion"))) {
			proxy.setParameter("appversion", connection.getParameter("applicationversion"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("fiurl"))) {
			proxy.setParameter("fi_url", connection.getParameter("fiurl"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("fiid"))) {
			proxy.setParameter("fi_id", connection.getParameter("fiid"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("fiorganizationname"))) {
			proxy.setParameter("fi_orgname", connection.getParameter("fiorganizationname"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("ofxpassword"))) {
			proxy.setParameter("password", connection.getParameter("ofxpassword"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("ofxuser"))) {
			proxy.setParameter("user", connection.getParameter("ofxuser"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("ofxversion"))) {
			proxy.setParameter("ofxversion", connection.getParameter("ofxversion"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("ClientUID"))) {
			proxy.setParameter("ClientUID", connection.getParameter("ClientUID"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("ccnumber"))) {
			proxy.setParameter("ccnumber", connection.getParameter("ccnumber"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("accountid"))) {
			proxy.setParameter("accountid", connection.getParameter("accountid"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("accounttype"))) {
			proxy.setParameter("accounttype", connection.getParameter("accounttype"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("bankid"))) {
			proxy.setParameter("bankid", connection.getParameter("bankid"));
		}

		if (!Utilities.isNullOrEmpty(connection.getParameter("brokerid"))) {
			proxy.setParameter("brokerid", connection.getParameter("brokerid"));
		}

		// translateConfig runs after the fixed mappings above, so anything it sets can overwrite
		// them.
		Utilities.translateConfig(proxy, connection);

		// This mapping comes after translateConfig, so usemanagedsecurityapi keeps the
		// connection's value whenever that value is non-empty.
		if (!Utilities.isNullOrEmpty(connection.getParameter("UseManagedSecurityAPI"))) {
			proxy.setParameter("usemanagedsecurityapi", connection.getParameter("UseManagedSecurityAPI"));
		}
	}
}
