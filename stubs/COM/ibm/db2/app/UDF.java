// Stand-in for DB2's UDF API: the base class of a Java user-defined function. DB2 can't run
// here; this keeps what the function sets so that the start (Db2Host) can read it back.
package COM.ibm.db2.app;

import java.util.HashMap;
import java.util.Map;

public abstract class UDF
	{
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	private String sqlState;
	private String sqlMessage;

	// Method:		set
	// Purpose:		Sets the value of the output parameter at the given position.
	public void set(int index, Blob value) throws Exception
		{
		values.put(index, value);
		}

	public void setSQLstate(String state) throws Exception
		{
		sqlState = state;
		}

	public void setSQLmessage(String message) throws Exception
		{
		sqlMessage = message;
		}

	// Method:		get
	// Purpose:		Returns the value set at the given position, or null if none was set.
	public Object get(int index)
		{
		return values.get(index);
		}

	public String getSQLstate()
		{
		return sqlState;
		}

	public String getSQLmessage()
		{
		return sqlMessage;
		}
	}
