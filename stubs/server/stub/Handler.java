package stub;

import java.util.List;

import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;

/**
 * Base of the service handlers: each public method answers the interface method of the same name
 * and parameter types (an UploadClient parameter arrives as byte[]).
 */
public abstract class Handler
{
	/** The user of the current call's token (null before login). */
	static final ThreadLocal<State.User> CURRENT = new ThreadLocal<State.User>();

	protected final State st;

	protected Handler(State st)
	{
		this.st = st;
	}

	/** The signed-in caller; refuses the call when the token is missing or unknown. */
	protected State.User me() throws Exception
	{
		State.User u = CURRENT.get();
		if (u == null)
			throw new PlatformServer.Refused("未登录或登录已过期，请重新登录");
		return u;
	}

	protected static PlatformServer.Refused refuse(String message)
	{
		return new PlatformServer.Refused(message);
	}

	protected static boolean empty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	protected static PagingResultSetData page(String[] columns, List<Object[]> rows)
	{
		return new PagingResultSetData(new ResultSetData(columns, rows));
	}
}
