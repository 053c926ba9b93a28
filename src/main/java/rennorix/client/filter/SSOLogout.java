/*
 * A servlet filter that lets one configured host end user sessions remotely. A request from that
 * address with a sessionid parameter invalidates the session registered under that id, and
 * requests from any other address go down the chain unchanged. init must run first, because it
 * reads the allowed address and starts the background session cleaner.
 */
package rennorix.client.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;

import rennorix.util.ClearSessionManagerThread;

public class SSOLogout implements Filter{
	private String serverIp;

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		String requestIp = request.getRemoteAddr();
        // With no serverip init parameter, every request passes through, so remote logout is off.
        if (serverIp == null || requestIp == null || !requestIp.equalsIgnoreCase(serverIp)) {
        	filterChain.doFilter(request, response);
        	return;
        }
        
        // Requests from the server end here and are never passed down the chain, whether or not
        // the id matches.
        String sessionid = request.getParameter("sessionid");
		if (null != sessionid && !sessionid.trim().equals("")) {
			HttpSession session = AuthenFilter.sessionMap.get(sessionid);
			if (session != null){
				try{
					// An error from a session that is already invalidated is ignored.
					session.invalidate();
				}catch(Exception e){
				}
			}
		}
	}

	public void init(FilterConfig config) throws ServletException {
		serverIp = config.getInitParameter("ssoclientagent.serverip");
		// Each call to init starts another cleaner thread.
		new ClearSessionManagerThread().start();
	}
}
