/*
 * A JSP body tag whose trimmed body text becomes the login URL of the enclosing AuthTag, through
 * setCasLogin.
 */
package rennorix.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LoginUrlTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	

	public LoginUrlTag() {
		super();
	}

	public int doEndTag() throws JspTagException {
		String loginUrl = null;

		if (this.bodyContent != null) {
			loginUrl = this.bodyContent.getString();
		}

		if (loginUrl != null) {
			loginUrl = loginUrl.trim();
		}

		// Only the direct parent counts; an AuthTag further up the nesting does not.
		if (!(this.getParent() instanceof AuthTag)) {
			throw new JspTagException("illegal cas:loginUrl outside cas:auth");
		}

		((AuthTag) this.getParent()).setCasLogin(loginUrl);

		return EVAL_PAGE;
	}

}
