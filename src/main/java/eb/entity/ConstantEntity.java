/*
 * Exposes a fixed integer code and its display name to the cache layer as a key and name pair.
 */
package eb.entity;

import eb.cache.CacheValue;
import eb.io.Serializable;

/**
 * A fixed code and its name.
 */
public class ConstantEntity implements Serializable, CacheValue
{
	private static final long serialVersionUID = 1L;

	private int code;
	private String name;

	public ConstantEntity(int code, String name)
	{
		this.code = code;
		this.name = name;
	}

	@Override
	public Object getValueKey()
	{
		// The int is boxed to Integer, so lookups must use Integer keys rather than Long or
		// String.
		return code;
	}

	@Override
	public String getValueName()
	{
		return name;
	}

	@Override
	public boolean isDefaultValue()
	{
		return false;
	}
}
