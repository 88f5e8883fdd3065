package RalneDor.datalink;

public final class DataLinkException extends Exception
	{
	// The SQLSTATE that is returned to DB2
	private String errorCode;


	// Constructor
	public DataLinkException(String message, String errorCode)
		{
		super(message);

		this.errorCode = errorCode;
		}


	// Method:		getErrorCode
	// Purpose:		This method returns the SQLSTATE of the failure.
	public String getErrorCode()
		{
		return errorCode;
		}


	// Method:		getErrorMessage
	// Purpose:		This method returns the message, with its inserts, for the SQLSTATE.
	public String getErrorMessage()
		{
		return getMessage();
		}
	}
