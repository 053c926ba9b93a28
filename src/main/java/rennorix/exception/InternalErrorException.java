/*
 * A checked exception for internal failures; ERR_CODE gives callers a fixed string for the error
 * kind.
 */
package rennorix.exception;

public class InternalErrorException extends Exception {

	private static final long serialVersionUID = 3569013291163913796L;
	
	public static final String ERR_CODE = "INTERNAL_ERROR";

	public InternalErrorException(String err) {
		super(err);
	}
}
