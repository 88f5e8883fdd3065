package RalneDor.datalink;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

public final class DataLinkHTTPConnection extends DataLinkConnection
	{
	private static String HTTP = "http";

	// The connection to the HTTP server
	private HttpURLConnection httpConn;


	// Constructor
	public DataLinkHTTPConnection(String scheme, String server, String path, String URL, int timeOut) throws DataLinkException
		{
		super();

		// Initialize instance variables
		datalinkScheme = scheme;
		datalinkServer = server;
		datalinkPath = path;
		datalinkURL = URL;
		connectionTimeout = timeOut;
		datalinkPort = findPortInURL(URL);

		// Make the connection
		dlOpenConnection();
		}


	// Method:		dlCloseConnection
	// Purpose:		This method will close the connection.
	public void dlCloseConnection()
		{
		if (dlIsConnected())
			{
			httpConn.disconnect();
			httpConn = null;
			dlSetConnectIndicator(false);
			}
		}


	// Method:		dlGetContent
	// Purpose:		This method will return an InputStream on the body of the response.
	public InputStream dlGetContent() throws DataLinkException
		{
		try {
			return httpConn.getInputStream();
			}
		catch (IOException e)
			{
			throw dlIOExceptionError(e, datalinkURL);
			}
		}


	// Method:		dlGetContentLength
	// Purpose:		This method will return the content length of the response.
	public long dlGetContentLength() throws DataLinkException
		{
		long length = 0;

		if (dlIsConnected())
			{
			length = httpConn.getContentLengthLong();
			}

		else // Not connected, return an error
			{
			String errorCode = eh.FILECONNECTERRORCODE;
			String errorMessageParms[] = { datalinkServer } ;
			String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
			throw new DataLinkException(errorMessage, errorCode);
			}

		return length;
		}


	// Method:		dlOpenConnection
	// Purpose:		This method opens the connection to the HTTP server, bounded by the timeout
	//				in seconds (0: no limit). A response other than 200 (OK) throws an exception.
	public void dlOpenConnection() throws DataLinkException
		{
		if (! dlIsConnected())
			{
			URL url = null;
			int responseCode = 0;

			try {
				url = new URL(HTTP, datalinkServer, datalinkPort, datalinkPath);
				httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setConnectTimeout(connectionTimeout * 1000);
				httpConn.setReadTimeout(connectionTimeout * 1000);
				httpConn.connect();
				responseCode = httpConn.getResponseCode();
				}
			catch (IOException e)
				{
				throw dlIOExceptionError(e, datalinkURL);
				}

			if (responseCode != HttpURLConnection.HTTP_OK)
				{
				String errorCode = eh.HTTPRESPONSEERRORCODE;
				String errorMessageParms[] = { url.toString() };
				String errorMessage = MessageFormat.format(eh.getErrorMessage(errorCode),errorMessageParms);
				throw new DataLinkException(errorMessage, errorCode);
				}
			else
				this.dlSetConnectIndicator(true);
			}
		}
	}
