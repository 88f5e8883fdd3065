// Stand-in for DB2's UDF API: creates the large objects that a function returns.
package COM.ibm.db2.app;

public class Lob
	{
	// Method:		newBlob
	// Purpose:		Returns a new, empty Blob.
	public static Blob newBlob()
		{
		return new Blob();
		}
	}
