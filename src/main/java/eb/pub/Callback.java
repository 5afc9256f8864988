package eb.pub;

/**
 * Result of an asynchronous operation.
 */
public interface Callback<T>
{
	void onSuccess(T result);

	void onFailure(Throwable caught);
}
