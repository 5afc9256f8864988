/*
 * Wraps one page of server query rows as a serialisable value; getData hands back the wrapped
 * result as given.
 */
package eb.dao.paging;

import eb.dao.ResultSetData;
import eb.io.Serializable;

/**
 * One page of a server query.
 */
public class PagingResultSetData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ResultSetData data;

	public PagingResultSetData(ResultSetData data)
	{
		this.data = data;
	}

	public ResultSetData getData()
	{
		return data;
	}
}
