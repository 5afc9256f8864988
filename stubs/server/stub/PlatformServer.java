package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eb.client.RpcCall;
import eb.client.RpcResult;

/**
 * Stand-in platform server of the app: HTTP on 127.0.0.1, context /yxx. POST /yxx/rpc answers the
 * app's service proxies (Java-serialised eb.client.RpcCall / RpcResult), dispatched by interface
 * and method name to the handler classes of this package; the GETs serve the bootstrap JSON, the
 * update XML and APK, SSO and news pages and stored files.
 */
public class PlatformServer
{
	public static final String CONTEXT = "/yxx";
	private static volatile PlatformServer current;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final State state;
	private final Map<String, Handler[]> services = new HashMap<String, Handler[]>();

	private PlatformServer(int port, File seed) throws Exception
	{
		state = new State(seed);
		AccountService account = new AccountService(state);
		ImService im = new ImService(state);
		PushService push = new PushService(state);
		QunService qun = new QunService(state);
		PortalService portal = new PortalService(state);
		OrderService order = new OrderService(state);
		FileService file = new FileService(state);
		map(new Handler[] { account }, "eb.user.LoginService", "eb.user.UserService",
				"com.dortavo.znpc.main.client.service.RegisterService", "com.dortavo.znpc.main.client.service.RegisterQyService",
				"com.dortavo.yxx.func.service.YxxIndexService", "com.dortavo.yxx.sms.PwdRetrieveService",
				"com.dortavo.znfx.xz.service.XzUserService", "eb.cache.CacheService");
		map(new Handler[] { im, push }, "com.dortavo.jsxx.imc.service.IMCService", "com.dortavo.yunpt.im.IMCYunptService",
				"com.dortavo.yxx.im.service.IMCYxxService");
		map(new Handler[] { im }, "com.dortavo.jsxx.imc.service.IMCIconService", "com.dortavo.znfx.bzr.client.service.FriendsService");
		map(new Handler[] { qun }, "com.dortavo.jsxx.imc.service.IMCQunService", "com.dortavo.yunpt.im.IMCYunptQunService",
				"com.dortavo.yxx.im.service.IMCYxxQunService");
		map(new Handler[] { file }, "com.dortavo.jsxx.imc.service.MessageObjectService");
		map(new Handler[] { portal }, "eb.sso.service.SsoService", "com.dortavo.zypt2.zzxx.service.ZzxxService",
				"com.dortavo.cms.client.service.NoticeInfoService");
		map(new Handler[] { order }, "com.dortavo.yxx.dd.service.OrderService", "com.dortavo.yxx.dy.service.OrderService");

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(CONTEXT, this::serve);
		http.setExecutor(pool);
	}

	private void map(Handler[] handlers, String... names)
	{
		for (String n : names)
			services.put(n, handlers);
	}

	/** Starts the server on 127.0.0.1:port with the data of the seed file. */
	public static PlatformServer start(int port, File seed) throws Exception
	{
		PlatformServer s = new PlatformServer(port, seed);
		current = s;
		s.http.start();
		log("listening on " + baseUrl() + " (seed " + seed + ")");
		Im.provisionAll(s.state);
		return s;
	}

	public void stop()
	{
		http.stop(0);
		pool.shutdown();
		if (current == this)
			current = null;
	}

	public State getState()
	{
		return state;
	}

	/** The server started in this JVM (null when none runs here). */
	public static PlatformServer current()
	{
		return current;
	}

	/** The application URL of the running server, e.g. http://127.0.0.1:18080/yxx. */
	public static String baseUrl()
	{
		PlatformServer s = current;
		int port = s == null ? 18080 : s.http.getAddress().getPort();
		return "http://127.0.0.1:" + port + CONTEXT;
	}

	static void log(String s)
	{
		System.out.println("[stub-server] " + s);
	}

	/** Usage: PlatformServer [port [seed.json]] (defaults 18080 and stubs/server/seed.json). */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
		start(port, seed);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()) && path.equals("/rpc"))
				send(ex, 200, "application/x-java-serialized-object", rpc(ex.getRequestBody()));
			else if (path.equals("/urllocation.json"))
			{
				JSONObject o = new JSONObject();
				o.put("url", baseUrl()).put("appid", state.appid);
				o.put("imdomain", state.imdomain).put("import", state.imPort);
				send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
			}
			else if (path.equals("/" + state.pkg + ".xml"))
				send(ex, 200, "text/xml; charset=utf-8", updateXml().getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/" + state.apk))
				send(ex, 200, "application/vnd.android.package-archive", apk());
			else if (path.equals("/ssologin.do"))
				html(ex, ((PortalService) services.get("eb.sso.service.SsoService")[0]).ssoPage(q.get("rpc"), q.get("url")));
			else if (path.equals("/h5/detail.jsp"))
				html(ex, ((PortalService) services.get("eb.sso.service.SsoService")[0]).detailPage(q.get("xxid")));
			else if (path.equals("/public/ckeShow.do") || path.startsWith("/files/"))
			{
				String id = path.startsWith("/files/") ? path.substring(7) : q.get("id");
				State.Obj o;
				synchronized (state)
				{
					o = state.objects.get(id);
				}
				if (o == null || o.data == null)
					send(ex, 404, "text/plain; charset=utf-8", ("没有文件: " + id).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(o.id), o.data);
			}
			else
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			log("error " + ex.getRequestURI() + ": " + e);
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private static void html(HttpExchange ex, String page) throws IOException
	{
		send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
				(page == null ? "<html><body>页面不存在</body></html>" : page).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String contentType(String name)
	{
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".pic"))
			return "image/jpeg";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".amr"))
			return "audio/amr";
		if (n.endsWith(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	/** The update description as eb.android.UpdateManager parses it (root element attributes). */
	private String updateXml()
	{
		synchronized (state)
		{
			State s = state;
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update versionCode=\"" + s.versionCode + "\" versionName=\""
					+ s.versionName + "\" apk=\"" + s.apk + "\" url=\"" + baseUrl() + "/" + s.apk
					+ "\" forceUpdateAll=\"false\" msg=\"" + s.updateMsg + "\"/>\n";
		}
	}

	/**
	 * The APK of the current version: the file named in the settings beside the seed file when
	 * there is one, else a package archive built for this version (a zip whose version.txt names it).
	 */
	private byte[] apk() throws IOException
	{
		File f = new File(state.seedFile.getAbsoluteFile().getParentFile(), state.apk);
		if (f.isFile())
			return Files.readAllBytes(f.toPath());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos))
		{
			zip.putNextEntry(new ZipEntry("version.txt"));
			synchronized (state)
			{
				zip.write((state.pkg + " " + state.versionCode + " "
						+ state.versionName + "\n").getBytes(StandardCharsets.UTF_8));
			}
			zip.closeEntry();
		}
		return bos.toByteArray();
	}

	/** Sets the version the update XML announces (a test makes it newer or equal). */
	public void setVersion(int versionCode, String versionName)
	{
		synchronized (state)
		{
			state.versionCode = versionCode;
			state.versionName = versionName;
		}
	}

	// ---------------------------------------------------------------- RPC

	private byte[] rpc(InputStream body) throws IOException
	{
		RpcResult result;
		RpcCall call = null;
		try
		{
			ObjectInputStream in = new ObjectInputStream(body)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					try
					{
						return Class.forName(desc.getName(), false, PlatformServer.class.getClassLoader());
					}
					catch (ClassNotFoundException e)
					{
						return super.resolveClass(desc);
					}
				}
			};
			call = (RpcCall) in.readObject();
			result = new RpcResult(call(call), null);
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getCause();
			String msg = t.getMessage() == null ? t.toString() : t.getMessage();
			if (!(t instanceof Refused))
				t.printStackTrace();
			log((call == null ? "?" : call.method) + " -> error: " + msg);
			result = new RpcResult(null, msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = new RpcResult(null, e.getMessage() == null ? e.toString() : e.getMessage());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(result);
		out.close();
		return bos.toByteArray();
	}

	private Object call(RpcCall c) throws Exception
	{
		Handler[] hs = services.get(c.service);
		if (hs == null)
			throw new Exception("未知服务: " + c.service);
		String[] types = c.paramTypes == null ? new String[0] : c.paramTypes;
		for (Handler h : hs)
			for (Method m : h.getClass().getDeclaredMethods())
				if (m.getName().equals(c.method) && java.lang.reflect.Modifier.isPublic(m.getModifiers())
						&& matches(m.getParameterTypes(), types))
				{
					synchronized (state)
					{
						Handler.CURRENT.set(state.userByToken(c.token));
						try
						{
							log(c.service.substring(c.service.lastIndexOf('.') + 1) + "." + c.method);
							return m.invoke(h, c.args == null ? new Object[0] : c.args);
						}
						finally
						{
							Handler.CURRENT.remove();
						}
					}
				}
		throw new Exception("服务" + c.service + "没有实现方法" + c.method);
	}

	private static boolean matches(Class<?>[] p, String[] types)
	{
		if (p.length != types.length)
			return false;
		for (int i = 0; i < p.length; i++)
		{
			String t = types[i];
			if (t.endsWith("UploadClient") ? p[i] != byte[].class : !p[i].getName().equals(t))
				return false;
		}
		return true;
	}

	/** A refusal the user is meant to read (no stack trace in the log). */
	public static class Refused extends Exception
	{
		private static final long serialVersionUID = 1L;

		public Refused(String message)
		{
			super(message);
		}
	}
}
