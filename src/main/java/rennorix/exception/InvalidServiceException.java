/*
 * A checked exception for a rejected service; ERR_CODE gives callers a fixed string for the error
 * kind.
 */
package rennorix.exception;

public class InvalidServiceException extends Exception{

	private static final long serialVersionUID = 4044172219032446936L;
	
	public static final String ERR_CODE="INVALID_SERVICE";
	
	public InvalidServiceException(String err){
		super(err);
	}

}
