// Stand-in for DB2's call of the function: calls DataLinkUDF.getDLBinary for one row, as DB2
// does, prints the SQLSTATE and message on stderr and writes the returned BLOB to stdout.
// Usage: Db2Host SCHEME SERVER PATH COMPLETE PROXYHOST PROXYPORT PROXYTYPE TIMEOUT
// (the word NULL stands for an SQL NULL).
import COM.ibm.db2.app.Blob;

public class Db2Host
	{
	public static void main(String[] args) throws Exception
		{
		if (args.length != 8)
			{
			System.err.println("usage: Db2Host SCHEME SERVER PATH COMPLETE PROXYHOST PROXYPORT PROXYTYPE TIMEOUT");
			System.exit(2);
			}
		String[] parms = new String[7];
		for (int i = 0; i < 7; i++)
			parms[i] = args[i].equals("NULL") ? null : args[i];

		DataLinkUDF udf = new DataLinkUDF();
		udf.getDLBinary(parms[0], parms[1], parms[2], parms[3], parms[4], parms[5], parms[6],
			Integer.parseInt(args[7]), null);

		if (udf.getSQLstate() != null)
			System.err.println(udf.getSQLstate() + ": " + udf.getSQLmessage());
		Blob result = (Blob) udf.get(9);
		if (result == null)
			System.err.println("NULL");
		else
			{
			System.out.write(result.getBytes());
			System.out.flush();
			}
		}
	}
