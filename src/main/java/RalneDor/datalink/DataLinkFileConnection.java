package RalneDor.datalink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;

public final class DataLinkFileConnection extends DataLinkConnection
	{
	private static int NOTCONNECTED = -1;

	// File reference
	private File fileId;


	// Constructor
	public DataLinkFileConnection(String scheme, String server, String path, String URL, int timeOut) throws DataLinkException
		{
		super();

		// Initialize instance variables
		datalinkScheme = scheme;
		datalinkServer = server;
		datalinkPath = path;
		datalinkURL = URL;
		connectionTimeout = timeOut;

		// Make the connection
		dlOpenConnection();
		}


	// Method:		dlCloseConnection
	// Purpose:		This method will close the connection.
	public void dlCloseConnection()
		{
		if (dlIsConnected())
			{
			fileId = null;
			dlSetConnectIndicator(false);
			}
		}


	// Method:		dlGetContent
	// Purpose:		This method will return a new InputStream on the file.
	public InputStream dlGetContent() throws DataLinkException
		{
		FileInputStream stream = null;

		// Get a stream
		try {
			stream = new FileInputStream(fileId);
			}
		catch (FileNotFoundException fnf)
			{
			String errorCode = eh.FILENOTFOUND;
			String errorMessageParms[] = { datalinkPath };
			String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
			throw new DataLinkException(errorMessage, errorCode);
			}

		return stream;
		}


	// Method:		dlGetContentLength
	// Purpose:		This method will return the length of the file.
	public long dlGetContentLength() throws DataLinkException
		{
		long length = 0;

		if (dlIsConnected())
			{
			length = fileId.length();
			}

		else // File isn't connected, return an error
			{
			String errorCode = eh.FILECONNECTERRORCODE;
			String errorMessageParms[] = { datalinkServer } ;
			String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
			throw new DataLinkException(errorMessage, errorCode);
			}

		return length;
		}


	// Method:		dlOpenConnection
	// Purpose:		This method "opens" a file. When a file is opened, the existence and the
	//				read status of the file are checked. If either is no, an exception is thrown.
	// Note:		File objects are not opened, only referenced with a handle by a File reference.
	//				Thus the need for opening is different from other types and more of a pseudo-open
	//				as than opening.

	public void dlOpenConnection() throws DataLinkException
		{
		if (! dlIsConnected())
			{
			// Create the file reference
			fileId = new File(datalinkPath);

			// After a file obj ref has been created, can check these things:
			// If the file doesn't exist or can't be read or if file isn't a normal file, an exception is thrown.
			if (! fileId.exists())
				{
				String errorCode = eh.FILENOTFOUND;
				String errorMessageParms[] = { datalinkPath };
				String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
				throw new DataLinkException(errorMessage, errorCode);
				}
			else if (! fileId.canRead())
				{
				String errorCode = eh.FILEREADERRORCODE;
				String errorMessageParms[] = { datalinkPath };
				String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
				throw new DataLinkException(errorMessage, errorCode);
				}
			else if (! fileId.isFile())
				{
				String errorCode = eh.FILENAMEERRORCODE;
				String errorMessageParms[] = { datalinkPath };
				String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
				throw new DataLinkException(errorMessage, errorCode);
				}
			else
				this.dlSetConnectIndicator(true);
			}
		}
	}
