/*
 * Sends blocking HTTP requests through HttpURLConnection from one shared UrlClient. GETs and POSTs
 * both go through send, which writes the body if there is one. send then fails on any status other
 * than 200 and otherwise buffers the whole response into a byte array.
 */
package eb.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's one HTTP transport (plain GETs and the RPC posts).
 */
public class HttpClientManager
{
	private static final HttpClientManager instance = new HttpClientManager();
	private final UrlClient client = new UrlClient();

	public static HttpClientManager getInstance()
	{
		return instance;
	}

	public UrlClient getHttpClient()
	{
		return client;
	}

	public static class UrlClient
	{
		/** The whole body of a GET. */
		public byte[] getUrlFile(String url) throws Exception
		{
			return send(url, null, null);
		}

		/** POSTs body and answers the whole response body. */
		public byte[] post(String url, String contentType, byte[] body) throws IOException
		{
			return send(url, contentType, body);
		}

		private byte[] send(String url, String contentType, byte[] body) throws IOException
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				// Connecting may take up to 10 s and each read may stall up to 60 s; either
				// timeout raises a SocketTimeoutException, which is an IOException.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(60000);
				// A null body means GET, the connection's default method.
				if (body != null)
				{
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					// Fixed-length streaming sends Content-Length up front instead of letting the
					// connection buffer the body.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				// Other 2xx codes such as 204 also count as failure, and the error body is not
				// read.
				if (code != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + code + ": " + url);
				InputStream in = conn.getInputStream();
				try
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[16384];
					int n;
					// With a non-empty buffer, read returns -1 only at end of stream and never 0,
					// so the loop stops only at the end.
					while ((n = in.read(buf)) > 0)
						bos.write(buf, 0, n);
					return bos.toByteArray();
				}
				finally
				{
					in.close();
				}
			}
			finally
			{
				// Runs on every path, including the throw for a non-200 status.
				conn.disconnect();
			}
		}
	}
}
