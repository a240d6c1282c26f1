/*
 * Exercises Service.asyncSubmit end to end under Robolectric against an in-process JDK HTTP
 * server. setUp makes a fresh RSA key pair and installs an encryptor that encrypts with its public
 * key. It also points Service at a loopback server whose handler records the request line and the
 * decoded form fields, then replies with whatever JSON the test put in answer. Each test submits a
 * ProfileForm through submit(), which pumps the main looper until the Recorder sees after. It then
 * checks the recorded fields, decrypting encrypted ones with the private key, and the order of
 * listener callbacks.
 */
package com.g.seed.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.dratetix.gaixuntong.im.util.MyIJsonResultAdapter;
import com.dratetix.gaixuntong.im.web.form.BaseForm;
import com.g.seed.SeedContext;
import com.g.seed.util.RSACoder;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultlistener.JsonResultListener2;
import com.g.seed.web.resultprocessor.JsonResultProcessor;
import com.g.seed.web.service.Service;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	static class Token {
		String token = "tk";
		@Encrypt
		String tokenUserId = "7";
	}

	static class ProfileForm extends BaseForm {
		@Encrypt
		String userId = "u1";
		@Component
		Token tokenInfo = new Token();
		@Optional
		String city;
		@Optional
		String school = "S";
		@Optional(true)
		String signName;
		Integer type = 2;

		@Override
		public String getAction() {
			return "user/jsonUpdateUser";
		}
	}

	/** Records the callbacks in order. */
	static class Recorder extends JsonResultListener2 {
		final List<String> calls = new ArrayList<String>();
		JsonResult normal;

		Recorder() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void before(com.g.seed.web.task.MyAsyncTask task) {
			calls.add("before");
		}

		@Override
		public void normalResult(JsonResult result) {
			normal = result;
			calls.add("normal:" + result.getResultCode());
		}

		@Override
		public void abnormalResult(Result result) {
			calls.add("abnormal:" + result.getResultCode() + ":" + result.getResultDesc());
		}

		@Override
		public void exception(Exception e) {
			calls.add("exception:" + e.getClass().getSimpleName());
		}

		@Override
		public void after(Result result) {
			calls.add("after");
		}
	}

	private HttpServer server;
	private KeyPair keys;
	/**
	 * Written on the test thread and read on the server's handler thread, hence volatile.
	 */
	private volatile String answer;
	/**
	 * A TreeMap so keySet prints field names sorted, which the key-list assertion relies on.
	 */
	private final TreeMap<String, String> received = new TreeMap<String, String>();
	private String requestLine;

	@Before
	public void setUp() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		final String pem = "-----BEGIN PUBLIC KEY-----\n"
				+ Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT) + "-----END PUBLIC KEY-----\n";
		SeedContext.encryptor = new IEncryptor() {
			@Override
			public String exe(String plain, EncryptType t, EKeyType k) {
				return RSACoder.encryptByPubkey(pem, plain);
			}
		};
		JsonResultProcessor.setAdapter(new MyIJsonResultAdapter());
		// Port 0 lets the OS pick a free port; the port actually bound is read back when the base
		// URL is set below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/backji/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					requestLine = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
							+ ex.getRequestHeaders().getFirst("Content-Type");
					for (String pair : read(ex.getRequestBody()).split("&")) {
						String[] kv = pair.split("=", 2);
						// Values are URL-decoded here, so encrypted fields arrive as the Base64
						// text the encryptor produced, ready for decrypt.
						received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
					}
					byte[] body = answer.getBytes("UTF-8");
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		Service.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/backji");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void formFieldsArriveEncryptedFlattenedAndOptional() throws Exception {
		answer = "{\"result\":\"1\",\"tag\":\"ok\",\"data\":{\"n\":3}}";
		Recorder r = submit();
		assertEquals("POST /backji/user/jsonUpdateUser application/x-www-form-urlencoded; charset=UTF-8",
				requestLine);
		// city is missing because it is null under plain @Optional, while school is sent because
		// it has a value; token and tokenUserId come from the nested Token.
		assertEquals("[school, signName, token, tokenUserId, type, userId]", received.keySet().toString());
		assertEquals("u1", decrypt(received.get("userId")));
		assertEquals("7", decrypt(received.get("tokenUserId")));
		assertEquals("tk", received.get("token"));
		assertEquals("", received.get("signName"));
		assertEquals("2", received.get("type"));
		assertEquals("[before, normal:1, after]", r.calls.toString());
		assertEquals(3, r.normal.getData().getAsJsonObject().get("n").getAsInt());
		// getProtype is expected to hold the whole response body, not only its data part.
		assertEquals(answer, r.normal.getProtype().toString());
	}

	@Test
	public void otherCodeIsAbnormalAndFailedConnectionAnException() throws Exception {
		answer = "{\"result\":\"0\",\"tag\":\"busy\"}";
		// A result of 0 goes to abnormalResult, with the tag expected as the result description.
		assertEquals("[before, abnormal:0:busy, after]", submit().calls.toString());

		// Binding then closing a socket gives a port with nothing listening, so the connection is
		// refused and the listener gets a ConnectException; the next setUp sets the base URL
		// afresh.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Service.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/backji");
		assertEquals("[before, exception:ConnectException, after]", submit().calls.toString());
	}

	private Recorder submit() throws InterruptedException {
		Recorder r = new Recorder();
		Service.getInstance().asyncSubmit(new ProfileForm(), r);
		// Idling the main looper runs whatever the task posted there; the loop sleeps 10 ms and
		// idles up to 500 times, about 5 seconds, stopping once after is recorded.
		for (int i = 0; i < 500 && !r.calls.contains("after"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails with the calls seen so far if after never arrived.
		assertTrue(r.calls.toString(), r.calls.contains("after"));
		return r;
	}

	private String decrypt(String b64) throws Exception {
		// Decodes the Base64 field and decrypts it with the private half of the key pair made in
		// setUp.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		return new String(c.doFinal(Base64.decode(b64, Base64.DEFAULT)), "UTF-8");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
