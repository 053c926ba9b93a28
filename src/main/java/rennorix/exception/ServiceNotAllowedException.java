/*
 * A checked exception for a service that is not permitted; ERR_CODE gives callers a fixed string
 * for the error kind.
 */
package rennorix.exception;

public class ServiceNotAllowedException extends Exception {

	private static final long serialVersionUID = -2974866411583625499L;
	
	public static final String ERR_CODE = "SERVICE_NOALLOWAD";

	public ServiceNotAllowedException(String err) {
		super(err);
	}
}
