/*
 * Serves two Twitter API paths over HTTPS on the loopback address. It checks only the password
 * when issuing a token, and only that a status update carries a token it issued.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the Twitter API, which can't be reached here: an HTTPS server on 127.0.0.1 (twitter4j
 * sends xAuth over https only) with a key of its own that this JVM is told to trust. It issues
 * xAuth access tokens for the accounts it is given, refuses others, and takes status updates only
 * with a token it issued, keeping them in statuses. Its constructor points twitter4j at it through
 * the system properties twitter4j.oauth.accessTokenURL and twitter4j.restBaseURL.
 */
public class TwitterApiStandIn {

	static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	final HttpsServer server;
	final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
	public final List<String> statuses = new CopyOnWriteArrayList<String>();

	public TwitterApiStandIn() throws Exception {
		SSLContext ssl = sslContext();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/oauth/access_token", this::accessToken);
		server.createContext("/1.1/statuses/update.json", this::updateStatus);
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		String base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
	}

	public void addAccount(String user, String password) {
		passwords.put(user, password);
	}

	public void stop() {
		server.stop(0);
	}

	// A self-signed key for 127.0.0.1, made by the JDK's keytool, serves and is trusted.
	static SSLContext sslContext() throws Exception {
		File store = File.createTempFile("twitter-stand-in", ".p12");
		store.delete();
		char[] password = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "api",
				"-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return ssl;
	}

	void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String user = form.get("x_auth_username");
		// Twitter's xAuth endpoint also requires a request signed with an approved consumer key.
		// Here no signature is checked; only the password given to addAccount is compared.
		if (user == null || !form.get("x_auth_password").equals(passwords.get(user))) {
			reply(exchange, 401, "Invalid user or password");
			return;
		}
		String token = UUID.randomUUID().toString();
		issuedTokens.add(token);
		reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
				+ "&user_id=" + Math.abs(user.hashCode()) + "&screen_name=" + user);
	}

	void updateStatus(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher token = OAUTH_TOKEN.matcher(authorization == null ? "" : authorization);
		Map<String, String> form = readForm(exchange);
		// Twitter verifies each request's OAuth signature. This server only looks for an
		// oauth_token it issued, so any secret is accepted.
		if (!token.find() || !issuedTokens.contains(token.group(1))) {
			reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			return;
		}
		statuses.add(form.get("status"));
		reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + form.get("status").replace("\"", "\\\"")
				+ "\",\"user\":{\"id\":1,\"screen_name\":\"player\"}}");
	}

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
