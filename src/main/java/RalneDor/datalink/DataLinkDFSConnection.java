package RalneDor.datalink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public final class DataLinkDFSConnection extends DataLinkConnection
	{
	private static String OSNAME = "os.name";
	private static String AIX = "AIX";
	private static int NOTCONNECTED = -1;

	// File reference
	private File fileId;

	 	

	// Constructor
	public DataLinkDFSConnection(String scheme, String server, String path, String URL, int timeOut) throws DataLinkException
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
	// Purpose:		This method will open a connection. If the URL and/or operating system
	//				are not supported, an exception will be thrown.
	public void dlOpenConnection() throws DataLinkException		
		{
		if (! dlIsConnected())
			{
			// Determine the operating system in order to decide if DFS scheme is supported.
			Properties props = System.getProperties();
			if (props.containsKey(OSNAME))
				{
				if (props.getProperty(OSNAME).toUpperCase().indexOf(AIX) >= 0)
					{
					// Create the file reference
					fileId = new File(datalinkPath);

					// If the file doesn't exist, can't be read or isn't a normal file, an exception is thrown.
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
				else
					{
					String errorCode = eh.DFSSCHEMEERRORCODE;
					String errorMessage = eh.getErrorMessage(errorCode);
					throw new DataLinkException(errorMessage, errorCode);
					}
				}
			else // We couldn't figure out the OS - throw an exception
				{
				String errorCode = eh.DFSDETERMINEERRORCODE;
				String errorMessage = eh.getErrorMessage(errorCode);
				throw new DataLinkException(errorMessage, errorCode);
				}
			}
		}
	}
