package eb.io;

/**
 * Progress of an upload or download.
 */
public interface StreamMonitor
{
	void fireStreamStart(String name);

	void fireStreamProcess(String name, long times, long len);

	void fireStreamFinish(String name, long total);

	void fireInterruped(String name, long times, long len);
}
