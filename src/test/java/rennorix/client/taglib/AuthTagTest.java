/*
 * Drives AuthTag through its lifecycle by hand against the shared SsoServer's /proxyValidate.
 * Child tags are ended under it so they feed in the URLs, a proxy and, when a ticket is given, a
 * fixed service. The tests check the login redirect, a sign-in through an authorized proxy, and
 * the refusal of another proxy.
 */
package rennorix.client.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import rennorix.client.filter.AuthenFilter;
import rennorix.client.filter.AuthenFilterTest;

public class AuthTagTest {

	private static final String PROXY = "https://portal.example.com/proxy";
	private static final String SERVICE = "http://localhost/app?page=1";
	private MockHttpServletRequest request = new MockHttpServletRequest("GET", "/tag.jsp");
	private MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * The order matters: doStartTag clears old values, the children then set new ones, and
	 * doEndTag authenticates with them.
	 */
	private int auth(String ticket) throws Exception {
		AuthTag auth = new AuthTag();
		auth.setPageContext(new MockPageContext(new MockServletContext(), request, response));
		auth.doStartTag();
		child(new LoginUrlTag(), auth, AuthenFilterTest.SSO + "/login");
		child(new ValidateUrlTag(), auth, AuthenFilterTest.SSO + "/proxyValidate");
		// The proxy is padded with spaces, so the sign-in test passes only if that whitespace is
		// ignored before the proxy is compared.
		child(new AuthorizedProxyTag(), auth, " " + PROXY + " ");
		if (ticket != null) {
			request.addParameter("ticket", ticket);
			// SERVICE must equal the service the ticket was issued for, since the server answers
			// INVALID_SERVICE otherwise.
			child(new ServiceTag(), auth, SERVICE);
		}
		return auth.doEndTag();
	}

	/**
	 * Attaches the child to auth and ends it with the given text as its body content.
	 */
	private void child(BodyTagSupport tag, AuthTag auth, String body) throws JspException {
		tag.setParent(auth);
		tag.setBodyContent(new MockBodyContent(body, response));
		tag.doEndTag();
	}

	@Test
	public void redirectsToLoginWithoutTicket() throws Exception {
		assertEquals(Tag.SKIP_PAGE, auth(null));
		assertEquals(AuthenFilterTest.SSO + "/login?service=http%3A%2F%2Flocalhost%2Ftag.jsp", response.getRedirectedUrl());
	}

	@Test
	public void authorizedProxySignsIn() throws Exception {
		assertEquals(Tag.EVAL_PAGE, auth(AuthenFilterTest.ticket(SERVICE, "username=carol&proxy=" + PROXY)));
		// On success, the user name is stored in the session under CAS_FILTER_USER.
		assertEquals("carol", request.getSession().getAttribute(AuthenFilter.CAS_FILTER_USER));
	}

	@Test
	public void unauthorizedProxyIsRefused() throws Exception {
		try {
			// The ticket lists a proxy that is not in the tag's list, so doEndTag throws with that
			// proxy in the message.
			auth(AuthenFilterTest.ticket(SERVICE, "username=eve&proxy=https://other.example.com/proxy"));
			fail();
		} catch (JspTagException e) {
			assertTrue(e.getMessage().contains("https://other.example.com/proxy"));
		}
	}
}
