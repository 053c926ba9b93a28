/*
 * A checked exception for malformed requests; ERR_CODE gives callers a fixed string for the error
 * kind.
 */
package rennorix.exception;

public class InvalidRequestException extends Exception{

	private static final long serialVersionUID = -3601733618475879837L;
	
	public static final String ERR_CODE="INVALID_REQUEST";

	public InvalidRequestException(String err){
		super(err);
	}

}
