/*
 * Checks three helpers of Util: building the service URL without the ticket, the forms of URI
 * pattern accepted by matched, and the eviction order of FixSizeHashMap.
 */
package rennorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class UtilTest {

	private static String service(String query) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/p");
		request.setQueryString(query);
		return Util.getService(request);
	}

	@Test
	public void getServiceStripsTicket() throws Exception {
		// Only a parameter named exactly "ticket" is removed, together with its separator;
		// "myticket" stays. The whole URL is then URL-encoded.
		assertEquals(URLEncoder.encode("http://localhost/p", "UTF-8"), service("ticket=ST-1"));
		assertEquals(URLEncoder.encode("http://localhost/p?a=1", "UTF-8"), service("a=1&ticket=ST-1"));
		assertEquals(URLEncoder.encode("http://localhost/p?a=1&myticket=2", "UTF-8"), service("a=1&myticket=2"));
	}

	@Test
	public void matchedPatternForms() {
		assertTrue(Util.matched("*.css", "/a/site.css"));
		assertFalse(Util.matched("*.css", "/a/site.css.jsp"));
		assertTrue(Util.matched("/static/*", "/static/a.js"));
		assertFalse(Util.matched("/static/*", "/app/static/a.js"));
		assertTrue(Util.matched("*img*", "/a/img/b.png"));
		assertFalse(Util.matched("*img*", "/a/b.png"));
		assertTrue(Util.matched("login", "/app/login.jsp"));
		assertFalse(Util.matched("login", "/app/index.jsp"));
	}

	@Test
	public void fixSizeHashMapDropsOldest() {
		// With capacity 2, adding c drops a, the oldest entry, and keeps b and c in insertion
		// order.
		FixSizeHashMap map = new FixSizeHashMap(2);
		map.put("a", new MockHttpSession());
		map.put("b", new MockHttpSession());
		map.put("c", new MockHttpSession());
		assertEquals("[b, c]", map.getMap().keySet().toString());
	}
}
