package eb.cache;

/**
 * A value held in a cache: its key and its display name.
 */
public interface CacheValue
{
	Object getValueKey();

	String getValueName();

	boolean isDefaultValue();
}
