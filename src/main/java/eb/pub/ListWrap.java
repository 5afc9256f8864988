package eb.pub;

import eb.io.Serializable;

/**
 * A list carried as one serialisable value over the RPC wire.
 */
public class ListWrap<T> implements Serializable
{
	private static final long serialVersionUID = 1L;
}
