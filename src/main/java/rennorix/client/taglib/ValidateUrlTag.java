/*
 * A JSP body tag whose trimmed body text becomes the ticket validation URL of the enclosing
 * AuthTag, through setCasValidate.
 */
package rennorix.client.taglib;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ValidateUrlTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	

	public ValidateUrlTag() {
		super();
	}

	public int doEndTag() throws JspTagException {
		String validateUrl = null;

		if (this.bodyContent != null) {
			validateUrl = this.bodyContent.getString();
		}

		if (validateUrl != null) {
			validateUrl = validateUrl.trim();
		}

		// A missing or blank body still reaches this check, passing null or an empty string to the
		// parent.
		if (!(this.getParent() instanceof AuthTag)) {
			throw new JspTagException(
					"illegal cas:validateUrl outside cas:auth");
		}

		((AuthTag) this.getParent()).setCasValidate(validateUrl);

		return EVAL_PAGE;
	}

}
