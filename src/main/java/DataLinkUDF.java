import COM.ibm.db2.app.Blob;
import COM.ibm.db2.app.Lob;
import COM.ibm.db2.app.UDF;

import RalneDor.datalink.DLErrorHandler;
import RalneDor.datalink.DataLinkConnection;
import RalneDor.datalink.DataLinkDFSConnection;
import RalneDor.datalink.DataLinkException;
import RalneDor.datalink.DataLinkFileConnection;
import RalneDor.datalink.DataLinkHTTPConnection;
import RalneDor.datalink.DataLinkUNCConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;

public class DataLinkUDF extends UDF
{
	private static String HTTP = "HTTP";
	private static String FILE = "FILE";
	private static String UNC = "UNC";
	private static String DFS = "DFS";
	
	private String dlscheme;
	private String dlserver;
	private String dlpath;
	private String dlcomplete;
	private String proxyHost;
	private String proxyPort;
	private String proxyType;
	private int timeout;
	private int bufferSize = 524288;  //512 * 1024;
	
	// The Blob that we will return data into.
	private Blob resultBlob;
	
	// Connection variables
	private DataLinkConnection dlConn;
	
	// Error handler
	private DLErrorHandler eh;


	public void getDLBinary(String pscheme, String pserver, String ppath, String pcomplete, String pproxyHost, String pproxyPort, String pproxyType, int ptimeout, Blob rCSUDFBlob )
		{
		// - Save the parms to class attributes.
		// - Then read the content and set it as the returned column value.
		//   Any errors will be returned in SQL State and passed as such back to DB2.
		try {
			dlscheme = pscheme;
			dlserver = pserver;
			dlpath = ppath;
			dlcomplete = pcomplete;
			proxyHost = pproxyHost;
			proxyPort = pproxyPort;
			proxyType = pproxyType;
			timeout = ptimeout;
			if (dlcomplete == null ||
				dlcomplete.trim().length() == 0 ||
				dlcomplete.trim().equals("-") )
				{
				return;
				}
	
			try  {
				// Create an error handler. If this fails, set the error state.
				eh = new DLErrorHandler();
				}
			catch (MissingResourceException error)
				{
				try{
					setSQLstate("01H00");
					setSQLmessage("message catalogue not found.");
					}
				catch(Exception e)
					{
					return;
					}
				}
	
		
				try {
					// get the returned value
	
					// Set up proxy environment, for use by subsequent connection attempts
					DataLinkConnection.dlSetProxyEnvironment(proxyHost, proxyPort, proxyType);
	
					// Get a connection, based on the passed in parms
					dlConn = this.getDataLinkConnection();
					set(9, processContent(dlConn.dlGetContent(), dlConn.dlGetContentLength()));
					}
	
				catch (DataLinkException e)
					{
					setSQLstate(e.getErrorCode());
					try {
						setSQLmessage(e.getErrorMessage());
						}
					catch (Exception ex)
						{
						setSQLmessage(ex.toString());
						}
					}
				catch (IOException e)
					{
					setSQLstate(eh.GENERALDLERRORCODE);
					setSQLmessage(eh.getErrorMessage(eh.GENERALDLERRORCODE));
					}
				// This will be caught if a resource bundle such as the error catalog cannot be found.
				catch (MissingResourceException e)
					{
					try{
						setSQLstate("01H00");
						setSQLmessage("message catalogue not found.");
						}
					catch (Exception ex){}
					}
				// This will catch exceptions from the attempt to return the blob.
				catch (Exception e)
					{
					setSQLstate(eh.SETRETURNERRORCODE);
					setSQLmessage(eh.getErrorMessage(eh.SETRETURNERRORCODE));
					}
				finally
					{
					if (dlConn != null) dlConn.dlCloseConnection();
					}
			}
		catch (Throwable t)
			{
			try {
				// Any other failure.
				setSQLstate("01H00");
				setSQLmessage(t.toString());
				}
			// If we get one of these something is real bad.
			catch (Exception ee) {}
			}

		return;
		}


	// Method:		getDataLinkConnection
	// Purpose:		This routine will examine the passed scheme and create a connection based
	//				on its corresponding class. If not found, it will throw an exception.
	private DataLinkConnection getDataLinkConnection() throws DataLinkException
		{
		DataLinkConnection conn = null;
		// For the sake of speed, see if it is a FILE scheme
		if (dlscheme == null ||
			dlscheme.equalsIgnoreCase(FILE))
			{
			conn = new DataLinkFileConnection(dlscheme, dlserver, dlpath, dlcomplete, timeout );
			}
		// It is not a FILE scheme, see if it is HTTP
		else if (dlscheme.equalsIgnoreCase(HTTP))
			{
			conn = new DataLinkHTTPConnection(dlscheme, dlserver, dlpath, dlcomplete, timeout );
			}
		// It is not a HTTP scheme, see if it is UNC
		else if (dlscheme.equalsIgnoreCase(UNC))
			{
			conn = new DataLinkUNCConnection(dlscheme, dlserver, dlpath, dlcomplete, timeout );
			}
		// It is not a UNC scheme, see if it is DFS
		else if (dlscheme.equalsIgnoreCase(DFS))
			{
			conn = new DataLinkDFSConnection(dlscheme, dlserver, dlpath, dlcomplete, timeout );
			}
		// Don't know what this one is - neither DFS, UNC, HTTP or FILE, so complain
		else
			{
			throw new DataLinkException(eh.getErrorMessage(eh.UNKNOWNSCHEME),
				eh.UNKNOWNSCHEME );
			}

		// The code below should never run - if it does, then something is very wrong
		if (conn == null)
			{
			throw new DataLinkException(eh.getErrorMessage(eh.CONNECTIONFAILED),
				eh.CONNECTIONFAILED );
			}
		return conn;
		}


	// Method:		processContent
	// Purpose:		This routine accepts a stream and copies to a Blob using a appropriately sized buffer.
	//				It closes the stream when done.
	private Blob processContent(InputStream stream, long contentLength) throws DataLinkException
		{
		int totalRead = 0;
		int read = 0;
		byte buffer[] = new byte[bufferSize];
		Blob localBlob = null;

		BufferedOutputStream bufferedOut = null;

		// Create the output stream; catch any errors to setting up
		try  {
			localBlob = Lob.newBlob();
			bufferedOut = new BufferedOutputStream(localBlob.getOutputStream());
			}
		catch (Exception e)
			{
			throw new DataLinkException(eh.getErrorMessage(eh.GENERALDLERRORCODE),
				eh.GENERALDLERRORCODE);
			}

		try
			{
			// We will sometimes try to read more data than is available. The read method
			// will read what is there and return; it returns -1 at the end of the stream,
			// so that is when we are done reading.
			while((read = stream.read(buffer, totalRead, (bufferSize - totalRead))) != -1)
				{
				totalRead += read;

				// Check to see if our buffer is full;
				// if so, write it and reset the counter; else get more data
				if (totalRead == bufferSize)
					{
					bufferedOut.write(buffer, 0, totalRead);
					totalRead = 0;
					}
				}

			// If we have processed all of the data and we have some dirty
			// buffer entries, ship them.
			if (totalRead > 0)  bufferedOut.write(buffer, 0, totalRead);

			stream.close();
			bufferedOut.close();

			return localBlob;
			}

		// This will catch IO-specific exceptions which could occur during read or closing
		// of the stream. If such an exception occurs, determine the specific exception and
		// error, and report.
		catch (IOException e)
			{
			String errorMessage = "";
			String errorCodeStr = eh.GENERALDLERRORCODE;
			String errorMessageParm = null;

			if (e.getClass().getName().equals("java.net.SocketException"))
				{
				errorCodeStr = eh.SOCKETEXCEPTION;
				}
			if (e.getClass().getName().equals("java.net.NoRouteToHostException"))
				{
				errorCodeStr = eh.NOROUTETOHOST;
				errorMessageParm = dlserver;
				}
			if (e.getClass().getName().equals("java.net.ConnectException"))
				{
				errorCodeStr = eh.SOCKETCONNECTFAILED;
				errorMessageParm = dlserver;
				}
			if (e.getClass().getName().equals("java.net.BindException"))
				{
				errorCodeStr = eh.SOCKETBINDFAILED;
				}
			if (e.getClass().getName().equals("java.net.UnknownHostException"))
				{
				errorCodeStr = eh.UNKNOWNHOST;
				errorMessageParm = dlserver;
				}
			if (e.getClass().getName().equals("java.net.UnknownServiceException"))
				{
				errorCodeStr = eh.UNKNOWNSERVICE;
				}
			if (e.getClass().getName().equals("java.net.MalformedURLException"))
				{
				errorCodeStr = eh.MALFORMEDURL;
				errorMessageParm = dlcomplete;
				}
			if (e.getClass().getName().equals("java.io.InterruptedIOException"))
				{
				errorCodeStr = eh.INTERRUPTEDIO;
				}
			if (e.getClass().getName().equals("java.io.UnsupportedEncodingException"))
				{
				errorCodeStr = eh.UNSUPPORTEDENCODING;
				}
			if (e.getClass().getName().equals("java.io.EOFException"))
				{
				errorCodeStr = eh.EOFERROR;
				errorMessageParm = dlpath;
				}
			if (e.getClass().getName().equals("java.io.FileNotFoundException"))
				{
				errorCodeStr = eh.FILENOTFOUND;
				errorMessageParm = dlpath;
				}

			String errorMessageParms[] = { errorMessageParm };

			// Set up params in the error message, if there are any
			if (errorMessageParm != null)
				errorMessage = MessageFormat.format(eh.getErrorMessage(errorCodeStr),errorMessageParms);
			else
				errorMessage = eh.getErrorMessage(errorCodeStr);

			throw new DataLinkException(errorMessage, errorCodeStr);
			}
		// On an error too, both streams are closed.
		finally
			{
			try { stream.close(); } catch (IOException e) { }
			try { bufferedOut.close(); } catch (IOException e) { }
			}
		}
}
