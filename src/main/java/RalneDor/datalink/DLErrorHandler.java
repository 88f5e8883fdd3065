package RalneDor.datalink;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DLErrorHandler {
	public String ERRORCODEBASE = "38200";
	public String HTTPRESPONSEERRORCODE = "01H20";
	public String FILEREADERRORCODE = "01H83";
	public String FILENAMEERRORCODE = "01H85";
	public String FILECONNECTERRORCODE = "01H86";
	public String SETPROXYERRORCODE = "01H95";
	public String UNCDETERMINEERRORCODE = "01H96";
	public String UNCSCHEMEERRORCODE = "01H97";
	public String DFSSCHEMEERRORCODE = "01H98";
	public String DFSDETERMINEERRORCODE = "01H99";
	public String SETRETURNERRORCODE = "01H90";
	public String PORTNUMBERERRORCODE = "01H01";

	public String UNKNOWNSCHEME = "01H02";
	public String CONNECTIONFAILED = "01H03";
	public String GENERALDLERRORCODE = "01H00";
	public String FILENOTFOUND = "01H80";
	public String SOCKETEXCEPTION = "01H30";
	public String NOROUTETOHOST = "01H31";
	public String SOCKETCONNECTFAILED = "01H32";
	public String SOCKETBINDFAILED = "01H33";
	public String UNKNOWNHOST = "01H34";
	public String UNKNOWNSERVICE = "01H35";
	public String MALFORMEDURL = "01H36";
	public String INTERRUPTEDIO = "01H91";
	public String UNSUPPORTEDENCODING = "01H92";
	public String EOFERROR = "01H82";


	// We will get the resourcebundle to use based on the Locale of the user.
	// This should result in the appropriate *.properties file being used to get
	// the SQLSTATE - SQLERRM string info.
	ResourceBundle dlRes  = ResourceBundle.getBundle("ctedlUDF", Locale.getDefault());

	public DLErrorHandler () throws MissingResourceException
		{
		}

	public String getErrorMessage (String code)
		{
		String strTmp = "";
		try {
			// Get the message from the *.properties file.
			strTmp = dlRes.getString(code);
			}

		catch(Exception e)
			{
			strTmp = dlRes.getString(GENERALDLERRORCODE);
			}

		return strTmp;
		}
	}
