package eb.user.model;

import eb.io.Serializable;

/**
 * A role held by a user (rid such as "SUPER_XZ").
 */
public class TRole implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String rid;

	public TRole(String rid)
	{
		this.rid = rid;
	}

	public String getRid()
	{
		return rid;
	}
}
