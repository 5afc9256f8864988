package eb.client;

/**
 * Runs {@link #doMethod()} on a thread of its own and waits for it: the caller gets the result or
 * the exception as if it had called doMethod itself.
 */
public abstract class SyncThread<R, E extends Exception>
{
	public abstract R doMethod() throws E;

	@SuppressWarnings("unchecked")
	public R execute() throws E
	{
		final Object[] out = new Object[2];
		Thread t = new Thread("SyncThread")
		{
			@Override
			public void run()
			{
				try
				{
					out[0] = doMethod();
				}
				catch (Throwable e)
				{
					out[1] = e;
				}
			}
		};
		t.start();
		boolean interrupted = false;
		while (true)
		{
			try
			{
				t.join();
				break;
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		Throwable e = (Throwable) out[1];
		if (e instanceof RuntimeException)
			throw (RuntimeException) e;
		if (e instanceof Error)
			throw (Error) e;
		if (e != null)
			throw (E) e;
		return (R) out[0];
	}
}
