package eb.client;

/**
 * Answer to an {@link RpcCall}: the returned value, or the server's error message.
 */
public class RpcResult implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public Object value;
	/** Non-null when the call failed; the text is shown to the user. */
	public String error;

	public RpcResult(Object value, String error)
	{
		this.value = value;
		this.error = error;
	}
}
