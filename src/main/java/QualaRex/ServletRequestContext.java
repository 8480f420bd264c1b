/*
 * Adapts one servlet request, its response and the ServletContext to SessionContext. Attributes
 * are application-wide ServletContext attributes. Settings, response and session are wrapper
 * objects built in the constructor. Identity and role checks go to the request's user principal.
 */
package QualaRex;

import java.io.File;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletRequestContext
   implements SessionContext
{
   private ServletContext servletContext;
   private RequestParameters requestScope;
   private ResponseWrapper responseWrapper;
   private HttpServletRequest request;
   private SessionAttributes sessionWrapper;
   
   public ServletRequestContext
      (ServletContext _servletContext, HttpServletRequest _request,
       HttpServletResponse _response) {
      servletContext = _servletContext;
      // With a null response, getResponse returns null; with a null request, request-based methods
      // throw NullPointerException.
      if (_response != null)
	 responseWrapper = new ResponseWrapper(_response);
      if (_request != null) {
	 request = _request;
	 requestScope = new RequestParameters(request, _response, servletContext);
	 // getSession() with no argument creates a session when the request has none, so building this
	 // object can start a session.
	 if (request.getSession() != null)
	    sessionWrapper = new SessionAttributes(request.getSession());
      }
   }
   
   ServletContext getServletContext() {
      return servletContext;
   }
   
   public Object findAttribute(String string) {
      return servletContext.getAttribute(string);
   }
   
   public void putAttribute(String string, Object object) {
      servletContext.setAttribute(string, object);
   }
   
   public void dropAttribute(String string) {
      servletContext.removeAttribute(string);
   }
   
   public String getServerName() {
      return request.getServerName();
   }
   
   public ResourceSource2 getSettings() {
      return requestScope;
   }
   
   public ResponseSink2 getResponse() {
      return responseWrapper;
   }
   
   public SessionAccess getSession() {
      return sessionWrapper;
   }
   
   /**
    * Returns the authenticated principal's name, or null when the request has no user principal.
    */
   public String getPath() {
      Principal _principal = request.getUserPrincipal();
      if (_principal != null)
	 return _principal.getName();
      return null;
   }
   
   public boolean isSecure() {
      // True exactly when a user principal is present; the transport is not checked.
      return getPath() != null;
   }
   
   public boolean isAllowed(String string) {
      return request.isUserInRole(string);
   }
   
   /**
    * Strips one leading "~" and resolves the rest against the web application's root directory.
    * For example, "~conf/a.xml" with root "/srv/app" gives "/srv/app/conf/a.xml". If getRealPath
    * returns null, the stripped path is returned unchanged.
    */
   public String resolveName(String string) {
      String path = string;
      if (string.startsWith("~"))
	 path = string.substring(1);
      String realPath = servletContext.getRealPath("/");
      if (realPath == null)
	 return path;
      String absolutePath
	 = new File(realPath, path).getAbsolutePath();
      if (absolutePath == null)
	 return path;
      return absolutePath;
   }
}
