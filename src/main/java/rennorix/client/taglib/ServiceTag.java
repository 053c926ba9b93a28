/*
 * A JSP body tag that URL-encodes its trimmed body text and hands it to the enclosing AuthTag as
 * the service.
 */
package rennorix.client.taglib;

import java.net.URLEncoder;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ServiceTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	public ServiceTag() {
		super();
	}

	public int doEndTag() throws JspTagException {
		String service = null;

		if (this.bodyContent != null) {
			service = this.bodyContent.getString();
		}

		// The body is trimmed before encoding, so whitespace around it does not turn into + or %0A
		// in the encoded value.
		if (service != null) {
			service = service.trim();
		}

		// The encoded value can sit as a query parameter value; for example, a&b becomes a%26b.
		if (!(this.getParent() instanceof AuthTag)) {
			throw new JspTagException("illegal cas:service outside cas:auth");
		}

		((AuthTag) this.getParent()).setService(URLEncoder.encode(service));

		return EVAL_PAGE;
	}
}
