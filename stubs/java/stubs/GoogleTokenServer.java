/*
 * STAND-IN, not Google's server: a small replacement for Google's OAuth2 token endpoint
 * (https://oauth2.googleapis.com/token), which cannot be reached here. It serves POST /token over
 * HTTPS on 127.0.0.1 with the self-signed stubs/stubs.p12, for the grants refresh_token and
 * authorization_code; it checks the client id and secret it was given and issues a new random access
 * token each time. Tests start it; stubs/hosts points oauth2.googleapis.com at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GoogleTokenServer implements AutoCloseable {
	private final HttpsServer server;
	private final String clientId;
	private final String clientSecret;
	private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	public GoogleTokenServer(final int port, final Path keystore, final String password, final String clientId,
			final String clientSecret, final String refreshToken) throws IOException, GeneralSecurityException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		refreshTokens.add(refreshToken);
		final KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			keys.load(in, password.toCharArray());
		}
		final KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password.toCharArray());
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/token", this::token);
		server.start();
	}

	private String newToken(final String prefix) {
		final byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private void token(final HttpExchange exchange) throws IOException {
		final Map<String, String> form = new HashMap<>();
		for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			final int igual = pair.indexOf('=');
			if (igual > 0) {
				form.put(URLDecoder.decode(pair.substring(0, igual), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(igual + 1), StandardCharsets.UTF_8));
			}
		}
		final String grant = form.get("grant_type");
		int status = 200;
		String json;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			json = "{\"error\":\"invalid_request\"}";
		} else if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
			status = 401;
			json = "{\"error\":\"invalid_client\",\"error_description\":\"Unauthorized\"}";
		} else if ("refresh_token".equals(grant) && refreshTokens.contains(form.get("refresh_token"))) {
			json = tokenJson("");
		} else if ("authorization_code".equals(grant) && form.get("code") != null && !form.get("code").isEmpty()) {
			final String refresh = newToken("1//");
			refreshTokens.add(refresh);
			json = tokenJson(",\"refresh_token\":\"" + refresh + "\"");
		} else {
			status = 400;
			json = "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}";
		}
		final byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String tokenJson(final String extra) {
		// The scope and the 3599-second expiry are fixed whatever was asked, while Google returns
		// the scopes actually granted.
		return "{\"access_token\":\"" + newToken("ya29.") + "\",\"expires_in\":3599,\"token_type\":\"Bearer\","
				+ "\"scope\":\"https://mail.google.com/\"" + extra + "}";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Runs the stand-in by hand: keystore, client id, client secret and a refresh token it accepts. */
	public static void main(final String[] args) throws Exception {
		new GoogleTokenServer(443, Path.of(args[0]), "changeit", args[1], args[2], args[3]);
		System.out.println("Token stand-in on https://127.0.0.1:443/token");
	}
}
