/*
 * Submits forms on a background task. asyncSubmit resolves the action against the static base URL,
 * collect gathers fields into parameters and headers by reflection, encode builds the query, and
 * the request goes out over HttpURLConnection. The reply is rebuilt as a BasicHttpResponse for the
 * listener's onResponse, and the shared judge routes its Result to normalResult or abnormalResult.
 * url() reads baseUrl when asyncSubmit is called, so a later setBaseUrl does not change a task
 * already created.
 */
package com.g.seed.web.service;

import com.g.seed.SeedContext;
import com.g.seed.util.MyJudge;
import com.g.seed.util.ReflectTool;
import com.g.seed.web.Component;
import com.g.seed.web.EKeyType;
import com.g.seed.web.Encrypt;
import com.g.seed.web.EncryptType;
import com.g.seed.web.Headers;
import com.g.seed.web.Ignore;
import com.g.seed.web.Optional;
import com.g.seed.web.Param;
import com.g.seed.web.ParamPositoryBase;
import com.g.seed.web.form.IForm;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultlistener.IJsonResultListener;
import com.g.seed.web.task.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends forms. Each field of a form is a parameter named by its @Param name or its own name;
 * @Component fields are flattened into the form, @Ignore fields left out, @Header/@Headers fields
 * sent as headers. @Encrypt (or @Param's type) values go through SeedContext.encryptor. A null or
 * empty value is dropped under @Optional or @Param(optional = true) and sent empty otherwise.
 */
public class Service {
	private static final Service instance = new Service();
	/** "2" is the login's "several accounts" answer, which its normalResult reads. */
	private static final Result.Judge judge = new MyJudge("1", "2");
	/**
	 * Until setBaseUrl runs, url("login") gives "/login".
	 */
	private static String baseUrl = "";
	private final ReflectTool reflectTool = new ReflectTool();

	public static Service getInstance() {
		return instance;
	}

	/** The address the forms' actions are relative to. */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/** An action's full address: an absolute one as it is, else under the base URL. */
	public static String url(String action) {
		return action.startsWith("http") ? action : baseUrl + (baseUrl.endsWith("/") ? "" : "/") + action;
	}

	public void asyncSubmit(final IForm form, final IJsonResultListener listener) {
		final String url = url(form.getAction());
		new MyAsyncTask(listener) {
			private HttpURLConnection conn;

			@Override
			protected Result doInBackground() throws Exception {
				// This request object only carries the headers collected from the form; they are
				// copied onto the connection below.
				BasicHttpRequest headers = new BasicHttpRequest(form.getMethod().name(), url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				collect(form, params, new ParamPositoryBase(headers) {
				});
				String query = encode(params);
				boolean get = form.getMethod() == HttpMethod.GET;
				String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
				conn = (HttpURLConnection) new URL(target).openConnection();
				BasicHttpResponse response;
				try {
					RequestConfig rc = SeedContext.defaultRequestConfig;
					// Only positive timeouts from the shared RequestConfig are applied; zero,
					// negative or no config keeps the connection's own defaults.
					if (rc != null && rc.getConnectTimeout() > 0) {
						conn.setConnectTimeout(rc.getConnectTimeout());
					}
					if (rc != null && rc.getSocketTimeout() > 0) {
						conn.setReadTimeout(rc.getSocketTimeout());
					}
					conn.setRequestMethod(form.getMethod().name());
					for (org.apache.http.Header h : headers.getAllHeaders()) {
						conn.addRequestProperty(h.getName(), h.getValue());
					}
					if (!get) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						try {
							out.write(query.getBytes("UTF-8"));
						} finally {
							out.close();
						}
					}
					int code = conn.getResponseCode();
					response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
							conn.getResponseMessage());
					// For 400 and above the body is taken from the error stream, because
					// HttpURLConnection.getInputStream throws for those codes.
					ByteArrayEntity entity = new ByteArrayEntity(read(code >= 400 ? conn.getErrorStream()
							: conn.getInputStream()));
					entity.setContentType(conn.getContentType());
					response.setEntity(entity);
				} finally {
					conn.disconnect();
				}
				// The body is already copied into memory, so the listener reads it after the
				// connection has closed.
				return listener.onResponse(response, url);
			}

			@Override
			protected void onResult(Result result) {
				// String.valueOf keeps a null result code from reaching the judge as null.
				if (judge.isNormal(String.valueOf(result.getResultCode()))) {
					listener.normalResult(result);
				} else {
					listener.abnormalResult(result);
				}
			}

			@Override
			protected void onAbort() {
				// conn stays null until the background work opens the connection, so an abort
				// before that has nothing to close.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}.execute();
	}

	private void collect(final Object form, final List<NameValuePair> params, final ParamPositoryBase headers) {
		reflectTool.catchAttr(form, new ReflectTool.IFieldFilter() {
			@Override
			public boolean exe(ReflectTool.FieldFiltrateInfo fi) throws Exception {
				Field f = fi.field;
				Object v = f.get(form);
				Param p = f.getAnnotation(Param.class);
				// The name is fixed before any annotation check: a non-empty @Param name wins,
				// otherwise the field's own name.
				String name = p != null && p.name().length() > 0 ? p.name() : fi.name;
				if (f.isAnnotationPresent(Ignore.class)) {
					return false;
				} else if (f.isAnnotationPresent(Component.class)) {
					if (v != null) {
						collect(v, params, headers);
					}
				} else if (f.isAnnotationPresent(Headers.class)) {
					if (v instanceof Map) {
						for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
							headers.addHeader(String.valueOf(e.getKey()), e.getValue());
						}
					}
				} else if (f.isAnnotationPresent(com.g.seed.web.Header.class)) {
					headers.addHeader(name, v);
				} else {
					String s = v == null ? "" : String.valueOf(v);
					Optional o = f.getAnnotation(Optional.class);
					// An empty value, null included, is skipped under @Optional(false) or
					// @Param(optional = true); otherwise it is sent as an empty string and never
					// encrypted.
					if (s.length() == 0) {
						if ((o != null && !o.value()) || (p != null && p.optional())) {
							return false;
						}
					} else if (f.isAnnotationPresent(Encrypt.class)) {
						s = SeedContext.encryptor.exe(s, EncryptType.RSA, EKeyType.PublicKey);
					} else if (p != null) {
						s = SeedContext.encryptor.exe(s, p.eType(), p.ekeyType());
					}
					params.add(new BasicNameValuePair(name, s));
				}
				return false;
			}
		});
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Both sides are URL-encoded as UTF-8: [(a, "x y"), (b, "1")] gives "a=x+y&b=1", and
			// an empty list gives "".
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getErrorStream can return null, which yields an empty array here.
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}
}
