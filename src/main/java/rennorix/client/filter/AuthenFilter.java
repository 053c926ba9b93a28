/*
 * Guards every request passing through it with single sign-on. A URI matching any comma-separated
 * ignore pattern goes on unchanged. Any other request goes to Util.authenticate, using the login
 * and validate URLs from the init parameters. The chain continues, with the request wrapped in
 * FilterRequestWrapper, only when that call returns true. Otherwise nothing further runs, and the
 * tests show a redirect to the login URL in that case.
 */
package rennorix.client.filter;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennorix.util.FixSizeHashMap;
import rennorix.util.Util;

public class AuthenFilter implements Filter {

	public static final String CAS_FILTER_USER = "rennorix.client.filter.user";

	/**
	 * Static, so one map is shared by all filter instances. The tests also read and prune it
	 * through SSOLogout and ClearSessionManagerThread. It holds sessions keyed by id and drops the
	 * oldest entries past 10000.
	 */
	public static FixSizeHashMap sessionMap = new FixSizeHashMap(10000);

	private String loginUrl;
	private String validateUrl;
	private String[] ignoreUrls = new String[0];

	public void init(FilterConfig config) throws ServletException {
		loginUrl = config.getInitParameter("ssoclientagent.loginurl");
		validateUrl = config.getInitParameter("ssoclientagent.validateurl");
		String ignore = config.getInitParameter("ssoclientagent.ignoreurls");
		if (ignore != null) {
			ignoreUrls = ignore.split(",");
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		for (String ignoreUrl : ignoreUrls) {
			if (Util.matched(ignoreUrl.trim(), req.getRequestURI())) {
				filterChain.doFilter(request, response);
				return;
			}
		}
		// The service is built from the current request URL, and the list of authorized proxies is
		// empty.
		if (Util.authenticate(req, (HttpServletResponse) response, loginUrl, validateUrl,
				Util.getService(req), new ArrayList<String>())) {
			filterChain.doFilter(new FilterRequestWrapper(req), response);
		}
	}

	public void destroy() {
	}
}
