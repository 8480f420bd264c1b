/*
 * Exposes a scripted operation that logs the caller in through the servlet container. getInfo
 * declares the two required inputs, and execute takes the request from the "http.service"
 * attribute and passes the username and password parameters to HttpServletRequest.login.
 */
package QualaRex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticateUserProcedure implements CompiledScript {

	@Override
	public String getInfo() {
		return "<rsb:info "+
			"desc='This authenticates a given user in the request.'>" +
			"<ns prefix='rsb' name='http://ns.vendor.example/ns?RsbOps/v2/'/>" +
			"<input name='username' desc='The user name to authenticate.' required='true' />" +
			"<input name='password' desc='The user password to authenticate.' required='true' />" +
			"</rsb:info>";
	}

	@Override
	public void execute(SchemaAccessor sa) throws FunctionException {
		try {
			HttpServletRequest req = (HttpServletRequest) ((HttpService) sa.getAttribute("http.service"))
					.getRequest();
			HttpServletResponse res = (HttpServletResponse) ((HttpService) sa.getAttribute("http.service"))
					.getResponse();

			req.login(sa.getParameter("username"), sa.getParameter("password"));
		} catch (Exception ex) {
			// Any failure is rethrown as a FunctionException that keeps only the original message,
			// whether it is a rejected login or a missing or wrongly typed service attribute.
			throw new FunctionException("rsbAuthenticateUser", ex.getMessage());
		}
	}

}
