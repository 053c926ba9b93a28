/*
 * Wraps a request so that its remote user is the name Util.authenticate stored in the session, not
 * the container's own login.
 */
package rennorix.client.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class FilterRequestWrapper extends HttpServletRequestWrapper{
		
		public FilterRequestWrapper(HttpServletRequest request) {
			super(request);
		}
		
		@Override
		public String getRemoteUser() {
			// getSession() creates a session when none exists, so a request that has not logged in
			// gets null here.
			return (String)getSession().getAttribute(AuthenFilter.CAS_FILTER_USER);
		}		
}
