/*
 * A checked exception for a rejected ticket; ERR_CODE gives callers a fixed error string.
 */
package rennorix.exception;

public class InvalidTicketException extends Exception {

	private static final long serialVersionUID = 1441550547955364989L;
	
	public static final String ERR_CODE="INVALID_TICKET";

	public InvalidTicketException(String err) {
		super(err);
	}
}
