/*
 * Implements the client side of CAS ticket login for servlet requests. authenticate lets a request
 * through when its session already holds a user; otherwise it redirects to the login URL or
 * validates the returned ticket against the validate URL and stores the user. A validated session
 * is also registered in AuthenFilter.sessionMap under its id, which is how SSOLogout finds it.
 * getService builds an encoded service URL without the ticket parameter, and matched tests URLs
 * against simple star patterns.
 */
package rennorix.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import rennorix.client.filter.AuthenFilter;

public class Util {

	/**
	 * Namespace of the elements read from validation responses; elements in any other namespace
	 * are ignored.
	 */
	private static final String CAS_NS = "http://www.yale.edu/tp/cas";

	public static boolean authenticate(HttpServletRequest request, HttpServletResponse response, String loginUrl,
			String validateUrl, String service, List<String> authorizedProxies) throws IOException, ServletException {
		HttpSession session = request.getSession();
		// A stored user means a ticket was validated earlier in this session, so no further checks
		// run.
		if (session.getAttribute(AuthenFilter.CAS_FILTER_USER) != null) {
			return true;
		}
		String ticket = request.getParameter("ticket");
		if (ticket == null) {
			// service is appended as given, so it must already be URL-encoded, as getService
			// returns it.
			response.sendRedirect(loginUrl + "?service=" + service);
			return false;
		}
		Document answer;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// The ticket is encoded here because getParameter returns it decoded; an unreachable
			// URL throws IOException to the caller.
			answer = factory.newDocumentBuilder().parse(validateUrl + "?service=" + service + "&ticket=" + URLEncoder.encode(ticket));
		} catch (ParserConfigurationException | SAXException e) {
			throw new ServletException(e);
		}
		// A failure element becomes a ServletException carrying its code attribute and message
		// text.
		Element failure = (Element) answer.getElementsByTagNameNS(CAS_NS, "authenticationFailure").item(0);
		if (failure != null) {
			throw new ServletException(failure.getAttribute("code") + " " + failure.getTextContent().trim());
		}
		Element proxy = (Element) answer.getElementsByTagNameNS(CAS_NS, "proxy").item(0);
		// Only the first proxy element is checked, and it passes only if its trimmed text appears
		// exactly in authorizedProxies.
		if (proxy != null && !authorizedProxies.contains(proxy.getTextContent().trim())) {
			throw new ServletException("unauthorized proxy " + proxy.getTextContent().trim());
		}
		session.setAttribute(AuthenFilter.CAS_FILTER_USER, answer.getElementsByTagNameNS(CAS_NS, "user").item(0).getTextContent().trim());
		// Registering by session id lets SSOLogout invalidate this session later when given that
		// id.
		AuthenFilter.sessionMap.put(session.getId(), session);
		return true;
	}

	public static String getService(HttpServletRequest request) throws ServletException {
		StringBuffer sb = new StringBuffer();

		sb.append(request.getRequestURL());

		if (request.getQueryString() != null) {
			// Examples: a=1&ticket=ST-1&b=2 keeps ?a=1, because everything from &ticket= on is
			// dropped; ticket=ST-1&a=2 starts with the ticket, so no query is kept; myticket=1
			// contains ticket= but not &ticket=, so it is kept whole.
			int ticketLoc = request.getQueryString().indexOf("ticket=");
			
			if (ticketLoc == -1) {
				sb.append("?").append(request.getQueryString());
			} else if (ticketLoc > 0) {
				ticketLoc = request.getQueryString().indexOf("&ticket=");
				if (ticketLoc == -1) {
					sb.append("?").append(request.getQueryString());
				} else if (ticketLoc > 0) {
					sb.append("?").append(request.getQueryString().substring(0,ticketLoc));
				}
			}
		}

		// The whole URL is encoded so it can sit as one query value after service=.
		return URLEncoder.encode(sb.toString());
	}

	/*************************************
	 * if match return true else false*
	 *************************************/
	public static boolean matched(String reg, String url) {
		// A pattern *x* means url contains x, *x means it ends with x, x* means it starts with x,
		// and no star means contains x. For example, *.jpg matches /img/a.jpg, and /admin* matches
		// /admin/list but not /app/admin.
		if (reg.startsWith("*") && reg.endsWith("*")) {
			if (url.contains(reg.substring(1, reg.length() - 1))) {
				return true;
			} else {
				return false;
			}
		} else if (reg.startsWith("*")) {
			if (url.endsWith(reg.substring(1))) {
				return true;
			} else {
				return false;
			}
		} else if (reg.endsWith("*")) {
			if (url.startsWith(reg.substring(0, reg.length() - 1))) {
				return true;
			} else {
				return false;
			}
		} else {
			if (url.contains(reg)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
}
