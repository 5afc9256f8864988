/*
 * Turns calls on a service interface into blocking HTTP round trips. createService builds a
 * dynamic proxy whose handler answers Object's own methods locally and sends every other call
 * through call. call serialises an RpcCall, POSTs it with the shared HttpClientManager client and
 * deserialises the RpcResult through read. An UploadClient argument is replaced by its file's
 * bytes before sending and is told finished after a successful answer. A DownloadClient argument
 * is sent as null and receives the answer's bytes. A server error becomes an exception the method
 * declares, chosen by failure.
 */
package eb.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import eb.http.HttpClientManager;
import eb.service.multipart.DownloadClient;
import eb.service.multipart.UploadClient;

/**
 * Makes blocking remote proxies of service interfaces: each call is an {@link RpcCall} POSTed
 * (Java serialisation) to &lt;server&gt;/rpc and answered by an {@link RpcResult}.
 */
public class AppUrlRpcFactory
{
	private final String baseUrl;

	/** baseUrl null: the current ParamProvider app URL at each call. */
	public AppUrlRpcFactory(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	@SuppressWarnings("unchecked")
	public <T> T createService(final Class<T> service)
	{
		InvocationHandler h = new InvocationHandler()
		{
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				// equals, hashCode and toString would otherwise go to the server; they are
				// answered from the proxy's identity instead.
				if (m.getDeclaringClass() == Object.class)
					return local(proxy, m, args);
				return call(service, m, args);
			}
		};
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, h);
	}

	private static Object local(Object proxy, Method m, Object[] args)
	{
		// A proxy equals only itself, so two proxies of the same service from two createService
		// calls are unequal.
		if (m.getName().equals("equals"))
			return proxy == args[0];
		if (m.getName().equals("hashCode"))
			return System.identityHashCode(proxy);
		return "RpcProxy@" + Integer.toHexString(System.identityHashCode(proxy));
	}

	private Object call(Class<?> service, Method m, Object[] args) throws Throwable
	{
		Class<?>[] types = m.getParameterTypes();
		String[] typeNames = new String[types.length];
		Object[] wire = new Object[types.length];
		UploadClient upload = null;
		DownloadClient download = null;
		try
		{
			// The declared type names travel with the values, so a null argument still has a type.
			// For a method with no parameters Proxy passes args as null, but then the loop never
			// runs.
			for (int i = 0; i < types.length; i++)
			{
				typeNames[i] = types[i].getName();
				Object a = args[i];
				if (a instanceof UploadClient)
				{
					upload = (UploadClient) a;
					// The whole file, from its offset, is read into memory here, firing its start
					// and progress events before the request is sent.
					a = upload.read();
				}
				else if (a instanceof DownloadClient)
				{
					download = (DownloadClient) a;
					// The download target itself is not serialised; it only marks where the
					// answer's bytes go.
					a = null;
				}
				wire[i] = a;
			}
			String url = (baseUrl != null ? baseUrl : ParamProviderFactory.getParamProvider().getAppURL()) + "/rpc";
			// The token is read at each call, so calls before login carry null.
			RpcCall rc = new RpcCall(service.getName(), m.getName(), typeNames, wire, ClientLoginUser.getToken());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(rc);
			oos.close();
			byte[] answer = HttpClientManager.getInstance().getHttpClient().post(url, "application/x-java-serialized-object",
					bos.toByteArray());
			// Any HTTP status other than 200 has already raised an IOException inside post, which
			// is handled by the catch below.
			RpcResult r = (RpcResult) read(answer);
			if (r.error != null)
				throw failure(m, r.error);
			// Reached only when the server answered without error, so a failed upload never fires
			// its finish event.
			if (upload != null)
				upload.finished();
			if (download != null)
			{
				// A method whose name starts with "resume" appends to the local file; any other
				// method overwrites it.
				Object[] named = (Object[]) r.value; // the object's own name and its bytes
				download.setName((String) named[0]);
				download.write((byte[]) named[1], m.getName().startsWith("resume"));
				return null;
			}
			return r.value;
		}
		catch (IOException | ClassNotFoundException e)
		{
			// IO and class errors pass through unchanged when the method declares them. Otherwise
			// they are wrapped, because an undeclared checked exception thrown from a proxy would
			// surface as UndeclaredThrowableException.
			if (declares(m, e.getClass()))
				throw e;
			throw new RuntimeException("网络连接失败:" + e.getMessage(), e);
		}
	}

	private static Object read(byte[] data) throws IOException, ClassNotFoundException
	{
		// Classes are looked up in this class's loader first, then through the stream's default
		// resolution.
		final ClassLoader cl = AppUrlRpcFactory.class.getClassLoader();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				try
				{
					return Class.forName(desc.getName(), false, cl);
				}
				catch (ClassNotFoundException e)
				{
					return super.resolveClass(desc);
				}
			}
		};
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	private static boolean declares(Method m, Class<?> ex)
	{
		for (Class<?> d : m.getExceptionTypes())
			if (d.isAssignableFrom(ex))
				return true;
		return false;
	}

	/** The server's error as the most general exception the method declares. */
	private static Exception failure(Method m, String error)
	{
		// A method declaring Exception gets a plain Exception. Otherwise the first declared type
		// with a public String constructor is built, e.g. "throws IOException" gives new
		// IOException(error).
		if (declares(m, Exception.class))
			return new Exception(error);
		for (Class<?> d : m.getExceptionTypes())
		{
			try
			{
				return (Exception) d.getConstructor(String.class).newInstance(error);
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				// try the next declared type
			}
		}
		return new RuntimeException(error);
	}
}
