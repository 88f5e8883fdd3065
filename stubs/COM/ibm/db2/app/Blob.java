// Stand-in for DB2's UDF API: a BLOB value that keeps the bytes written to its output stream.
package COM.ibm.db2.app;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class Blob
	{
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	public OutputStream getOutputStream()
		{
		return content;
		}

	// Method:		getBytes
	// Purpose:		Returns the bytes written so far.
	public byte[] getBytes()
		{
		return content.toByteArray();
		}
	}
