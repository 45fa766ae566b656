/*
 * Runs the Gmail OAuth2 flow end to end against a local token server on port 443 and a GreenMail
 * SMTPS server on port 3465, both started once for the class. home writes the two JSON files the
 * flow reads into a fresh temporary folder and points the static OAuth2Global.HOME_DIR at it, so
 * each test gets its own files. The first test gets a token, sees the secrets file rewritten in
 * encrypted form, gets a new token on a second call, and sends a mail. The second test follows the
 * template, rejected and failed-login paths.
 */
package com.midanix.base.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.tool.FileCrypto;

import jakarta.mail.Message;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.mail.AuthenticationFailedException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.GoogleTokenServer;

/**
 * OAuth2 mail through Gmail as a program runs it, on the stand-ins: the token server of stubs/ and
 * GreenMail for smtp.gmail.com (names resolved by stubs/hosts).
 */
public class MakeOAuth2UsingGoogleTest {
	private static final String CLIENT_ID = "1234-abc.apps.googleusercontent.com";
	private static final String USER = "yo@gmail.com";
	private static GoogleTokenServer tokens;
	private static GreenMail gmail;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// The server is given the client id, secret and refresh token it expects. errorPaths uses
		// another secret and gets a 401.
		tokens = new GoogleTokenServer(443, Path.of("stubs/stubs.p12"), "changeit", CLIENT_ID, "secreto", "refresco");
		gmail = new GreenMail(new ServerSetup(3465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		gmail.start();
	}

	@AfterClass
	public static void stop() {
		gmail.stop();
		tokens.close();
	}

	/** The user's home with the secret files in OAuth2Global.HOME_SUBFOLDER. */
	private Path home(final String clientId, final String secret) throws Exception {
		OAuth2Global.HOME_DIR = temp.newFolder().getPath();
		final Path folder = Files.createDirectories(Path.of(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER));
		Files.writeString(folder.resolve("client_secret.json"),
				"{\"installed\":{\"client_id\":\"" + clientId + "\",\"client_secret\":\"" + secret + "\"}}");
		// The expiry is one hour ahead: now plus 3600000 ms.
		Files.writeString(folder.resolve("client_secrets_data.json"), "{\"installed\":{\"cpt\":false,\"refreshToken\":\"refresco\","
				+ "\"tokenExpires\":" + (System.currentTimeMillis() + 3600000L) + "}}");
		return folder;
	}

	private static OAuth2Global mail() {
		final OAuth2Global global = new OAuth2Global();
		global.setUsername(USER);
		// The port is given as text and matches the SMTPS server started above.
		global.setPort("3465");
		return global;
	}

	@Test
	public void tokenAndMessage() throws Exception {
		final Path folder = home(CLIENT_ID, "secreto");
		final String token = new MakeOAuth2UsingGoogle().getOAuth2AccessToken(new OAuth2Global());
		assertTrue(token.startsWith("ya29."));
		final String secretos = Files.readString(folder.resolve("client_secret.json"));
		// After the first token, neither the client id nor the secret remains in the file as plain
		// text.
		assertFalse(secretos.contains("secreto") || secretos.contains(CLIENT_ID));
		// Pulls out the client_id value. The pattern expects a space after the colon, as the
		// rewritten file is formatted.
		final String cifrado = secretos.replaceAll("(?s).*\"client_id\": \"([^\"]+)\".*", "$1");
		assertEquals(CLIENT_ID, FileCrypto.decrypt(cifrado));
		// After encryption the data file's cpt flag is switched to true.
		assertTrue(Files.readString(folder.resolve("client_secrets_data.json")).contains("\"cpt\": true"));
		final String otro = new MakeOAuth2UsingGoogle().getOAuth2AccessToken(new OAuth2Global());
		// A second call returns a different token, so a new one is fetched each time.
		assertNotEquals(token, otro);
		assertFalse(Files.readString(folder.resolve("client_secret.json")).contains("secreto"));
		final String home = OAuth2Global.HOME_DIR;
		// Decryption fails under another home folder, so the key depends on that folder. The
		// original folder is restored for the mail part.
		OAuth2Global.HOME_DIR = temp.newFolder().getPath();
		assertThrows(InfrastructureException.class, () -> FileCrypto.decrypt(cifrado));
		OAuth2Global.HOME_DIR = home;

		// GreenMail accepts the access token as this user's password.
		gmail.setUser(USER, USER, otro);
		final OAuth2Global global = mail();
		global.setTo(Arrays.asList("ana@example.com", "luis@example.com"));
		global.setSubject("Factura");
		global.setBody("<p>Adjunta la <b>factura</b></p>");
		global.setFile(Files.writeString(folder.resolve("factura.txt"), "total 12").toString());
		global.setFilename("factura-1.txt");
		new MakeOAuth2UsingGoogle().sendMessage(global, otro);

		final Message[] recibidos = gmail.getReceivedMessages();
		// Two recipients give two received copies, and neither carries a Bcc header.
		assertEquals(2, recibidos.length);
		assertEquals("Factura", recibidos[0].getSubject());
		assertEquals(null, recibidos[0].getHeader("Bcc"));
		// The second copy has an HTML UTF-8 body, and its attachment carries the name given by
		// setFilename rather than the name of the file on disk.
		final String mensaje = GreenMailUtil.getWholeMessage(recibidos[1]);
		assertTrue(mensaje, mensaje.contains("Content-Type: text/html; charset=UTF-8") && mensaje.contains("<p>Adjunta la <b>factura</b></p>")
				&& mensaje.contains("filename=factura-1.txt") && mensaje.contains("total 12"));
	}

	@Test
	public void errorPaths() throws Exception {
		// An empty home makes the flow write a template client_secret.json and stop with a prompt
		// to fill it in.
		OAuth2Global.HOME_DIR = temp.newFolder().getPath();
		assertEquals("Introduzca el identificador y el secreto del cliente en client_secret.json",
				assertThrows(OAuth2Exception.class, () -> new MakeOAuth2UsingGoogle().getOAuth2AccessToken(new OAuth2Global())).getMessage());
		assertTrue(Files.readString(Path.of(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER, "client_secret.json")).contains("Enter Client ID"));
		// Leaving the template's placeholder values in place gives the same error.
		home("Enter Client ID from https://code.google.com/apis/console/", "Enter Secret");
		assertEquals("Introduzca el identificador y el secreto del cliente en client_secret.json",
				assertThrows(OAuth2Exception.class, () -> new MakeOAuth2UsingGoogle().getOAuth2AccessToken(new OAuth2Global())).getMessage());
		home(CLIENT_ID, "otro");
		final String rechazo = assertThrows(OAuth2Exception.class, () -> new MakeOAuth2UsingGoogle().getOAuth2AccessToken(new OAuth2Global()))
				.getMessage();
		// The token server's refusal comes through as the exception message, starting with the
		// HTTP status.
		assertTrue(rechazo, rechazo.startsWith("401 Unauthorized"));
		final OAuth2Global global = mail();
		global.setTo(Arrays.asList("ana@example.com"));
		// The mail server refuses a made-up token at login.
		assertThrows(AuthenticationFailedException.class, () -> new MakeOAuth2UsingGoogle().sendMessage(global, "ya29.falso"));
	}
}
