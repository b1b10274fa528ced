package net.meldaro.android.vlchd.httpinterface.control;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpInterface {

	/**
	 * Read by init, which the constructors call after these initializers have run, so a new client
	 * starts with 500 ms to connect and 2000 ms to wait for data.
	 */
	private int conTimeout = defConTimeout;
	private int soTimeout = defSoTimeout;

	private final static int defConTimeout = 500;
	private final static int defSoTimeout = 2000;

	protected String host;
	protected int port = -1;
	protected DefaultHttpClient httpClient;

	/**
	 * Switches back to URL mode and, if the URL carries user:password@, registers those
	 * credentials on the current client. A null URL skips parsing, because the regex matcher
	 * rejects null.
	 */
	public void setUrl(String surl) {
		host = surl;
		port = -1;
		if (surl != null) {
			handleCredentialsInHostString(host);
		}
	}

	protected void handleCredentialsInHostString(String host) {
		String[] hostParts = parseHostUrlWithAuth(host);
		if (hostParts.length == 4) {
			String username = hostParts[0];
			String password = hostParts[1];
			String lhost = hostParts[2];
			String slport = hostParts[3];
			int lport = 8008;
			try {
				lport = Integer.parseInt(slport);
			} catch (Exception e) {
			}
			enableAuth(username, password, lhost, lport);
		}
	}

	public static String[] parseHostUrlWithAuth(String urlStr) {

		Pattern p = Pattern.compile("^http://([^:]*):([^:]*)@([^:]*):(.*)");
		Matcher m = p.matcher(urlStr);
		String[] ss;
		if (m.matches() && m.groupCount() >= 4) {
			String username = m.group(1);
			String password = m.group(2);
			String lhost = m.group(3);
			String slport = m.group(4);
			ss = new String[4];
			ss[0] = username;
			ss[1] = password;
			ss[2] = lhost;
			ss[3] = slport;
		} else {
			ss = new String[0];
		}

		return ss;
	}

	public static String[] parseHostUrlWithoutAuth(String urlStr) {

		Pattern p = Pattern.compile("^http://([^:]*):(.*)");
		Matcher m = p.matcher(urlStr);
		String[] ss;
		if (m.matches() && m.groupCount() >= 2) {
			String lhost = m.group(1);
			String slport = m.group(2);
			ss = new String[2];
			ss[0] = lhost;
			ss[1] = slport;
		} else {
			ss = new String[0];
		}

		return ss;
	}

	public static String[] parseHostUrlWithOrWithoutAuth(String urlStr) {
		String[] r = parseHostUrlWithAuth(urlStr);
		if (r.length != 4)
			r = parseHostUrlWithoutAuth(urlStr);
		return r;

	}

	protected void enableAuth(String username, String password, String lhost,
			int lport) {

		// The credentials apply only to that exact host and port.
		AuthScope as = new AuthScope(lhost, lport);
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
				username, password);
		httpClient.getCredentialsProvider().setCredentials(as, creds);
		// Index 0 places this interceptor ahead of those already registered, so it runs first on
		// every request.
		httpClient.addRequestInterceptor(new PreemptiveAuth(), 0);

	}

	/**
	 * Runs before each request. If the target has no auth scheme yet and the context holds one
	 * under preemptive-auth, it attaches that scheme together with the credentials stored for the
	 * target host and port.
	 */
	static class PreemptiveAuth implements HttpRequestInterceptor {

		public void process(final HttpRequest request, final HttpContext context)
				throws org.apache.http.HttpException, IOException {

			AuthState authState = (AuthState) context
					.getAttribute("http.auth.target-scope");

			// If no auth scheme available yet, try to initialize it
			// preemptively
			if (authState.getAuthScheme() == null) {
				AuthScheme authScheme = (AuthScheme) context
						.getAttribute("preemptive-auth");
				CredentialsProvider credsProvider = (CredentialsProvider) context
						.getAttribute("http.auth.credentials-provider");

				HttpHost targetHost = (HttpHost) context
						.getAttribute("http.target_host");

				if (authScheme != null) {
					Credentials creds = credsProvider
							.getCredentials(new AuthScope(targetHost
									.getHostName(), targetHost.getPort()));
					// Missing credentials for that host and port abort the request rather than
					// letting it go out without them.
					if (creds == null) {
						throw new org.apache.http.HttpException(
								"No credentials for preemptive authentication");
					}
					authState.setAuthScheme(authScheme);
					authState.setCredentials(creds);
				}
			}
		}
	}

	public HttpInterface(String surl) {
		// enableAuth uses httpClient, so the client must exist before the URL is parsed for
		// credentials.
		init();

		host = surl;
		port = -1;
		handleCredentialsInHostString(host);
	}

	public HttpInterface(String host, int port) {
		init();
		this.host = host;
		this.port = port;
	}

	protected void init() {

		httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, conTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

	}

	/**
	 * With consume false, the request is aborted and null is returned, which releases the
	 * connection without reading the body.
	 */
	protected synchronized HttpEntity httpGetEntity(String path, String query,
			boolean consume) throws HttpException {

		// Callers pass the query with its leading ?, e.g. ?command=pl_stop, which becomes
		// command=pl_stop; null means no query at all.
		String s = query != null ? query.substring(1) : query;

		HttpRequestBase request = new HttpGet(getURI(path, s));
		HttpResponse response;
		try {
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			throw new HttpException(e, this);
		} catch (IOException e) {
			throw new HttpException(e, this);
		} catch (Exception e) {
			throw new HttpException(e, this);
		} catch (OutOfMemoryError e) {
			throw new HttpException(e, this);
		}

		HttpEntity entity;
		if (!consume) {
			request.abort();
			entity = null;
		} else
			entity = response.getEntity();

		return entity;

	}

	private URI getURI(String path, String query) throws HttpException {
		try {
			return port < 0 ? new URI(host + path + (query != null ? "?" + query : ""))
					: URIUtils.createURI("http", host, port, path, query, null);
		} catch (URISyntaxException e) {
			throw new HttpException(e, this);
		}
	}

	@Deprecated
	protected URI urlFromString(String surl, String path, String query)
			throws URISyntaxException {

		// Strips the scheme and takes the text after the first colon as the port, using 8008 if it
		// is absent or not numeric; the host is what remains after a trailing :digits is dropped.
		String s = surl.replaceAll("^http://", "");
		int lport = 8008;
		try {
			lport = Integer.parseInt(s.split(":")[1]);
		} catch (Exception e) {
		}
		String lhost = s.replaceAll(":\\d+$", "");
		return URIUtils.createURI("http", lhost, lport, path, query, null);
	}

	public synchronized String httpGet(String path, String query) throws HttpException {
		HttpEntity entity = httpGetEntity(path, query, true);
		try {
			return readEntity(entity);
		} catch (IOException e) {
			throw new HttpException(e, this);
		}
	}

	/**
	 * Reads line by line with the platform default charset and rejoins with \n, so CR LF endings
	 * become LF and a final newline is always present; a null entity gives an empty string.
	 */
	private String readEntity(HttpEntity entity) throws IOException {

		StringWriter sw = new StringWriter();
		if (entity != null) {
			InputStream inst = entity.getContent();

			String s;
			InputStreamReader isr = new InputStreamReader(inst);
			BufferedReader br = new BufferedReader(isr);
			s = br.readLine();
			while (s != null) {
				sw.append(s + "\n");
				s = br.readLine();
			}
		}
		return sw.toString();
	}

	public synchronized InputStream httpGetStream(String path, String query)
			throws HttpException {
		HttpEntity entity = httpGetEntity(path, query, true);
		try {
			// Read whole under the lock: the client has a single connection, which the next
			// request needs back.
			return new ByteArrayInputStream(EntityUtils.toByteArray(entity));
		} catch (Exception e) {
			throw new HttpException(e, this);
		}
	}

	public synchronized void httpGetInvoke(String path, String query) throws HttpException {
		ignore(httpGetEntity(path, query, true));
	}

	private void ignore(HttpEntity e) {
		try {

			// Reads the body to its end so the connection is freed for the next request; read
			// errors are only printed.
			InputStreamReader isr = new InputStreamReader(e.getContent());
			char[] buf = new char[256];
			while (isr.read(buf) > 0)
				;
			isr.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The whole body is fetched first and then handed to consume, which subclasses override to
	 * parse it.
	 */
	public void httpGetConsume(String path, String query) throws HttpException {
		InputStream is = httpGetStream(path, query);
		consume(is);
	}

	protected void consume(InputStream httpGetStream) throws HttpException {
		throw new RuntimeException("Consume not implemented");
	}

	public static String encode(String str) {

		// URLEncoder would turn spaces into +, so they are shielded first and restored as %20;
		// e.g. My Music/a&b becomes My%20Music%2Fa%26b.
		String s = str.replaceAll(" ", "SPACEHOLDER");

		String s1 = null;

		try {
			s1 = URLEncoder.encode(s, "UTF-8").replaceAll("SPACEHOLDER",
					"%20");
		} catch (UnsupportedEncodingException e) {

		}

		// Null only if UTF-8 were unsupported, which the Java platform rules out.
		return s1;
	}

	public static String decode(String str) {
		// A '+' in a URI is a plus sign, not a space as in form data.
		return URLDecoder.decode(str.replace("+", "%2B"));
	}

	/**
	 * Updates the live client as well as the field, because the field alone is read only by init.
	 */
	public void setConnectionTimeout(int conTimeout) {

		this.conTimeout = conTimeout;
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), conTimeout);
	}

	/**
	 * Wraps every failure raised here and records host or host:port so callers can report which
	 * target failed; url stays null when no interface is given.
	 */
	public static class HttpException extends Exception {

		private static final long serialVersionUID = 1L;

		private String url;

		public String getUrl() {
			return url;
		}

		public HttpException(Throwable e, HttpInterface httpInterface) {
			super(e);

			if (httpInterface != null)
				if (httpInterface.port == -1)
					url = httpInterface.host;
				else
					url = httpInterface.host + ":" + httpInterface.port;
		}

	}
}
