/*
 * Keeps the current servlet context, request and response per thread. setContext stores them for
 * the calling thread, getContext returns that value cast to SessionContext, and clear drops it.
 */
package QualaRex;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class RequestContext2 {
	private static ContextHolder holder = new ContextHolder();

	public static void clear() {
		holder.set(null);
	}

	public static void setContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		holder.set(new ServletRequestContext(servletContext, request, response));
	}

	public static SessionContext getContext() {
		// Null on any thread where setContext has not run or clear was called last.
		return (SessionContext) holder.get();
	}

	private static class ContextHolder extends ThreadLocal {
		@Override
		public Object initialValue() {
			return null;
		}
	}
}
