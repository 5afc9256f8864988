package eb.dao;

/**
 * A failed data access on the server or while reading its tabular answer.
 */
public class DataAccessException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message)
	{
		super(message);
	}
}
