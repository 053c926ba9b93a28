/*
 * A checked exception for failed LDAP login; ERR_CODE gives callers a fixed string for the error
 * kind.
 */
package rennorix.exception;

public class LocalLDAPAuthenException extends Exception {

	private static final long serialVersionUID = 3569013291163913796L;
	
	public static final String ERR_CODE = "LDAP_AUTHEN_ERROR";

	public LocalLDAPAuthenException(String err) {
		super(err);
	}
}
