/*
 * Is a JSP tag that signs the page in when the tag ends. Child tags fill in the login and validate
 * URLs, the service and the authorized proxies first. doEndTag hands these to Util.authenticate
 * and returns EVAL_PAGE on success or SKIP_PAGE to stop the page.
 */
package rennorix.client.taglib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import rennorix.util.Util;

public class AuthTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	private String casLogin;
	private String casValidate;
	private String service;
	private List<String> authorizedProxies = new ArrayList<String>();

	/**
	 * Clears everything set by the previous use, since a container may reuse a tag instance, and
	 * stale URLs or proxies would otherwise carry over.
	 */
	public int doStartTag() {
		casLogin = null;
		casValidate = null;
		service = null;
		authorizedProxies.clear();
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspTagException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		try {
			if (service == null) {
				// With no ServiceTag, the service is the current request URL, and getService
				// strips its ticket parameter.
				service = Util.getService(request);
			}
			return Util.authenticate(request, (HttpServletResponse) pageContext.getResponse(), casLogin,
					casValidate, service, authorizedProxies) ? EVAL_PAGE : SKIP_PAGE;
		} catch (ServletException | IOException e) {
			// Keeps only the message, and the tests rely on it naming a refused proxy.
			throw new JspTagException(e.getMessage());
		}
	}

	public void setCasLogin(String casLogin) {
		this.casLogin = casLogin;
	}

	public void setCasValidate(String casValidate) {
		this.casValidate = casValidate;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void addAuthorizedProxy(String authorizedProxy) {
		authorizedProxies.add(authorizedProxy);
	}
}
