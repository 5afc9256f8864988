package eb.client;

/**
 * One remote call as sent (Java serialisation) in the body of a POST to &lt;appURL&gt;/rpc.
 */
public class RpcCall implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	/** Service interface, fully qualified. */
	public String service;
	public String method;
	/** Class.getName() of each declared parameter type. */
	public String[] paramTypes;
	public Object[] args;
	/** Session token, null before login. */
	public String token;

	public RpcCall(String service, String method, String[] paramTypes, Object[] args, String token)
	{
		this.service = service;
		this.method = method;
		this.paramTypes = paramTypes;
		this.args = args;
		this.token = token;
	}
}
