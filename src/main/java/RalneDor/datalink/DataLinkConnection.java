package RalneDor.datalink;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;

public abstract class DataLinkConnection
	{
	private static String PROXY = "PROXY";
	private static String SOCKS = "SOCKS";

	// The default value is null, which means don't use a proxy.
	protected static String proxyHost = null;
	protected static String proxyPort = null;
	protected static String proxyType = null;
	
	protected String datalinkScheme;
	protected String datalinkServer;
	protected int datalinkPort;
	protected String datalinkPath;
	protected String datalinkURL;
	protected int connectionTimeout;

	// Error handler
	protected static DLErrorHandler eh = null;

	private boolean connected = false;
	
	// Constructor
	public DataLinkConnection() throws MissingResourceException
		{
		// Create an error handler. If this fails, the MissingResourceException goes to the caller.
		eh = new DLErrorHandler();
		}

	// Method:		dlCloseConnection
	// Purpose:		This method is implemented by each subclass.
	//				It is used to close the connection.
	public abstract void dlCloseConnection();
	
	
	// Method:		dlGetContent
	// Purpose:		This method is implemented by each subclass.
	//				It is used to return an InputStream which DataLinkUDF can use to read the data.
	public abstract InputStream dlGetContent() throws DataLinkException;
	
	
	// Method:		dlGetContentLength
	// Purpose:		This method is implemented by each subclass.
	//				It is used to return the length of the content represented by the URI.
	public abstract long dlGetContentLength() throws DataLinkException;
	
	
	// Method:		dlIsConnected
	// Purpose:		This method is used to indicate if a connection
	//				has been established.
	public boolean dlIsConnected()
		{
		return connected;
		}

	
	// Method:		dlOpenConnection
	// Purpose:		This method is implemented by each subclass.
	//				It opens the connection.
	public abstract void dlOpenConnection() throws DataLinkException;
	

	// Method:		dlSetConnectIndicator
	// Purpose:		This method sets the connection status indicator. It should *not* be used to 
	//				determine if a connection exists - use  dlIsConnected for that.
	protected void dlSetConnectIndicator(boolean value)
		{
		connected = value;
		}

	
	// Method:		dlSetProxyEnvironment
	// Purpose:		This method sets the appropriate system variables to direct HTTPURLConnection
	//				and Socket accesses through a proxy or SOCKS, or cancel proxy/SOCKS access.
	//				If the proxy host is null or empty, all access is direct. Otherwise the
	//				proxy type must be PROXY or SOCKS.
	public static  void dlSetProxyEnvironment(String pHost, String pPort, String pType) throws DataLinkException
		{
		proxyHost = pHost;
		proxyPort = pPort;
		proxyType = pType;

		// If proxy host is null, we are done; dont use proxy.
		if (proxyHost == null || proxyHost.compareTo("") == 0)
			{
			System.getProperties().remove("proxySet");
			System.getProperties().remove("proxyHost");
			System.getProperties().remove("proxyPort");
			System.getProperties().remove("socksProxySet");
			System.getProperties().remove("socksProxyHost");
			System.getProperties().remove("socksProxyPort");
			}
		else
			{

			if (PROXY.equalsIgnoreCase(proxyType))
				{
				// use proxy, and no SOCKS left from an earlier call
				System.getProperties().remove("socksProxySet");
				System.getProperties().remove("socksProxyHost");
				System.getProperties().remove("socksProxyPort");
				System.getProperties().put("proxySet","true");
				System.getProperties().put("proxyHost",proxyHost);
				System.getProperties().put("proxyPort",proxyPort);
				}
			else if (SOCKS.equalsIgnoreCase(proxyType))
				{
				// use SOCKS, and no proxy left from an earlier call
				System.getProperties().remove("proxySet");
				System.getProperties().remove("proxyHost");
				System.getProperties().remove("proxyPort");
				System.getProperties().put("socksProxySet","true");
				System.getProperties().put("socksProxyHost",proxyHost);
				System.getProperties().put("socksProxyPort",proxyPort);
				}
			else
				{
				if (eh == null) eh = new DLErrorHandler();
				String errorCode = eh.SETPROXYERRORCODE;
				String errorMessage = eh.getErrorMessage(errorCode);
				throw new DataLinkException(errorMessage, errorCode);
				}

			}

		}

	// Method:		dlIOExceptionError
	// Purpose:		This method returns a DataLinkException with the code that DLErrorHandler has for
	//				the class of an IOException. The server, the URL or the given path is its insert.
	protected DataLinkException dlIOExceptionError(IOException ex, String pathInsert)
		{
		String errorCode = eh.GENERALDLERRORCODE;
		String errorInsert = null;

		// Matching is by exact class name, so subclasses of these types match none of these
		// tests. An unmatched type keeps the general errorCode and a null insert.
		if (ex.getClass().getName().equals("java.net.SocketException"))
			{
			errorCode = eh.SOCKETEXCEPTION;
			errorInsert = null;
			}

		if (ex.getClass().getName().equals("java.net.NoRouteToHostException"))
			{
			errorCode = eh.NOROUTETOHOST;
			errorInsert = datalinkServer;
			}

		if (ex.getClass().getName().equals("java.net.ConnectException"))
			{
			errorCode = eh.SOCKETCONNECTFAILED;
			errorInsert = datalinkServer;
			}

		if (ex.getClass().getName().equals("java.net.BindException"))
			{
			errorCode = eh.SOCKETBINDFAILED;
			errorInsert = null;
			}

		if (ex.getClass().getName().equals("java.net.UnknownHostException"))
			{
			errorCode = eh.UNKNOWNHOST;
			errorInsert = datalinkServer;
			}

		if (ex.getClass().getName().equals("java.net.UnknownServiceException"))
			{
			errorCode = eh.UNKNOWNSERVICE;
			errorInsert = null;
			}

		if (ex.getClass().getName().equals("java.net.MalformedURLException"))
			{
			errorCode = eh.MALFORMEDURL;
			errorInsert = datalinkURL;
			}

		if (ex.getClass().getName().equals("java.io.InterruptedIOException"))
			{
			errorCode = eh.INTERRUPTEDIO;
			errorInsert = null;
			}

		if (ex.getClass().getName().equals("java.io.UnsupportedEncodingException"))
			{
			errorCode = eh.UNSUPPORTEDENCODING;
			errorInsert = null;
			}

		if (ex.getClass().getName().equals("java.io.EOFException"))
			{
			errorCode = eh.EOFERROR;
			errorInsert = pathInsert;
			}

		if (ex.getClass().getName().equals("java.io.FileNotFoundException"))
			{
			errorCode = eh.FILENOTFOUND;
			errorInsert = pathInsert;
			}

		Object[] pieces = {errorInsert};
		String message;
		// With no insert, the message text is used without formatting.
		if (errorInsert != null)
			message = (MessageFormat.format(eh.getErrorMessage(errorCode), pieces));
		else
			message = (eh.getErrorMessage(errorCode));

		return new DataLinkException(message, errorCode);
		}

	// Returns the port number given in the URL, or -1 if there is none.
	protected int findPortInURL(String url) throws DataLinkException
		{
		String schemeMark = "://";
		String portMark = ":";
		String pathMark = "/";

		String portString = null;
		int schemeStart = 0;
		int pathStart = 0;
		int portNumber = -1;

		try {
			schemeStart = url.indexOf(schemeMark);
			if (schemeStart >= 0)
				schemeStart += schemeMark.length();
			else schemeStart = 0;
			int portStart = url.indexOf(portMark,schemeStart);
			// A colon after the first slash is in the path, not before a port.
			int hostEnd = url.indexOf(pathMark, schemeStart);
			if (hostEnd >= 0 && hostEnd < portStart)
				portStart = -1;
	
			if (portStart >= 0)
				{
				pathStart = url.indexOf(pathMark, (portStart + portMark.length()));
				if (pathStart >= 0)
					{
					portString = url.substring(portStart + 1, pathStart);
					}
				else
					{
					portString = url.substring(portStart + 1);
					}
				portNumber = Integer.parseInt(portString);
				}
		} catch (NumberFormatException nfe)
			{
			throw new DataLinkException(eh.getErrorMessage(eh.PORTNUMBERERRORCODE), eh.PORTNUMBERERRORCODE);
			}
		return portNumber;
		}
	
	}
