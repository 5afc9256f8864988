package eb.pub;

import java.util.ArrayList;
import java.util.List;

import eb.io.Serializable;

/**
 * A list carried as one serialisable value over the RPC wire.
 */
public class ListWrap<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<T> list = new ArrayList<T>();

	public List<T> getList()
	{
		return list;
	}
}
