/*
 * A JSP body tag that adds its trimmed body text as an authorized proxy to its enclosing AuthTag,
 * and fails when it is used anywhere else.
 */
package rennorix.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AuthorizedProxyTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	public AuthorizedProxyTag() {
	}

	public int doEndTag() throws JspTagException {
		String authorizedProxy = null;

		if (this.bodyContent != null) {
			authorizedProxy = this.bodyContent.getString();
		}

		if (authorizedProxy != null) {
			authorizedProxy = authorizedProxy.trim();
		}

		// The parent check runs after the body is read, so misuse surfaces only at the end tag.
		if (!(this.getParent() instanceof AuthTag)) {
			throw new JspTagException(
					"illegal cas:authorizedProxy outside cas:auth");
		}

		((AuthTag) this.getParent()).addAuthorizedProxy(authorizedProxy);

		return EVAL_PAGE;
	}
}
