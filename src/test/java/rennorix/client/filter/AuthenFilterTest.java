/*
 * Tests AuthenFilter and SSOLogout against SsoServer, run in-process on a free port. Tickets come
 * from asking the server's /login for a user and reading the redirect. Then the filter, or the
 * logout filter, is driven with Spring mock requests. The MockFilterChain records whether a
 * request was passed on and which one.
 */
package rennorix.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import rennorix.util.ClearSessionManagerThread;
import sso.SsoServer;

public class AuthenFilterTest {

	/**
	 * Port 0 lets the system choose a free port. The field is static, so one server serves every
	 * test in the run, AuthTagTest included, and its tickets stay valid across them.
	 */
	public static final String SSO = sso();
	private AuthenFilter filter = new AuthenFilter();
	private MockFilterChain chain = new MockFilterChain();

	private static String sso() {
		try {
			return "http://localhost:" + SsoServer.start(0).getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Redirects are not followed, so the 302's Location header can be read. The ticket is
	 * everything after "ticket=", which is seven characters long.
	 */
	public static String ticket(String service, String query) throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL(SSO + "/login?service="
				+ URLEncoder.encode(service, "UTF-8") + "&" + query).openConnection();
		login.setInstanceFollowRedirects(false);
		String location = login.getHeaderField("Location");
		return location.substring(location.indexOf("ticket=") + 7);
	}

	/**
	 * Sets the ticket both in the query string and as a parameter, because the mock does not
	 * derive one from the other. The service URL is built from the query string.
	 */
	private MockHttpServletRequest filter(String uri, String ticket) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		if (ticket != null) {
			request.setQueryString("ticket=" + ticket);
			request.addParameter("ticket", ticket);
		}
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		return request;
	}

	@Before
	public void initFilter() throws ServletException {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("ssoclientagent.loginurl", SSO + "/login");
		config.addInitParameter("ssoclientagent.validateurl", SSO + "/serviceValidate");
		config.addInitParameter("ssoclientagent.ignoreurls", "*.css");
		filter.init(config);
	}

	@Test
	public void redirectsToLoginWithoutTicket() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(new MockHttpServletRequest("GET", "/secure/index.jsp"), response, chain);
		assertEquals(SSO + "/login?service=http%3A%2F%2Flocalhost%2Fsecure%2Findex.jsp", response.getRedirectedUrl());
		assertNull(chain.getRequest());
	}

	@Test
	public void ticketSignsInUntilSsoLogout() throws Exception {
		MockHttpServletRequest request = filter("/secure/index.jsp", ticket("http://localhost/secure/index.jsp", "username=alice"));
		assertEquals("alice", ((HttpServletRequest) chain.getRequest()).getRemoteUser());
		MockHttpSession session = (MockHttpSession) request.getSession();
		// A successful sign-in registers the session in the shared map under its id.
		assertSame(session, AuthenFilter.sessionMap.getMap().get(session.getId()));

		SSOLogout logoutFilter = new SSOLogout();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("ssoclientagent.serverip", "127.0.0.1");
		logoutFilter.init(config);
		MockHttpServletRequest logout = new MockHttpServletRequest("GET", "/ssologout");
		logout.addParameter("sessionid", session.getId());
		// This address differs from the configured serverip, so the logout request is passed on
		// down the chain and the session stays valid.
		logout.setRemoteAddr("192.0.2.1");
		logoutFilter.doFilter(logout, new MockHttpServletResponse(), chain = new MockFilterChain());
		assertSame(logout, chain.getRequest());
		assertFalse(session.isInvalid());
		logout.setRemoteAddr("127.0.0.1");
		logoutFilter.doFilter(logout, new MockHttpServletResponse(), new MockFilterChain());
		assertTrue(session.isInvalid());
		assertFalse(AuthenFilter.sessionMap.getMap().containsKey(session.getId()));
	}

	@Test
	public void usedTicketFailsWithInvalidTicket() throws Exception {
		String ticket = ticket("http://localhost/secure/index.jsp", "username=alice");
		// Validation consumes the ticket on the server, so reusing it gets INVALID_TICKET, which
		// surfaces as a ServletException.
		filter("/secure/index.jsp", ticket);
		// A fresh chain makes the final null check refer only to the second, failing call.
		chain = new MockFilterChain();
		try {
			filter("/secure/index.jsp", ticket);
			fail();
		} catch (ServletException e) {
			assertTrue(e.getMessage().startsWith("INVALID_TICKET"));
		}
		assertNull(chain.getRequest());
	}

	@Test
	public void ignoredUriPassesUnchanged() throws Exception {
		MockHttpServletRequest request = filter("/secure/site.css", null);
		// The "*.css" ignore pattern lets the original request through unwrapped.
		assertSame(request, chain.getRequest());
	}

	@Test
	public void clearThreadPrunesEndedSessions() throws Exception {
		MockHttpSession ended = new MockHttpSession();
		ended.setAttribute(AuthenFilter.CAS_FILTER_USER, "alice");
		ended.invalidate();
		MockHttpSession live = new MockHttpSession();
		live.setAttribute(AuthenFilter.CAS_FILTER_USER, "bob");
		AuthenFilter.sessionMap.put(ended.getId(), ended);
		AuthenFilter.sessionMap.put(live.getId(), live);
		Thread thread = new ClearSessionManagerThread();
		thread.start();
		// Polls up to 500 times at 10 ms apart, about five seconds. Each round wakes the thread
		// with notify. The loop stops as soon as the invalidated session is gone, and the live one
		// must survive.
		for (int i = 0; i < 500 && AuthenFilter.sessionMap.getMap().containsKey(ended.getId()); i++) {
			synchronized (thread) {
				thread.notify();
			}
			Thread.sleep(10);
		}
		assertFalse(AuthenFilter.sessionMap.getMap().containsKey(ended.getId()));
		assertTrue(AuthenFilter.sessionMap.getMap().containsKey(live.getId()));
	}
}
