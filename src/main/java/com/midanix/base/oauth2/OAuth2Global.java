package com.midanix.base.oauth2;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Collections;
import java.util.List;

import javax.mail.BodyPart;

import lombok.Getter;
import lombok.Setter;

/**
 * Datos del envío de correo con OAuth2 (Gmail): credenciales del cliente, token y mensaje.
 */
@Getter
@Setter
public class OAuth2Global {

	/** Directorio del usuario, donde está la carpeta de los secretos. */
	public static String HOME_DIR = System.getProperty("user.home");
	/** Carpeta de los secretos dentro de {@link #HOME_DIR}. */
	public static String HOME_SUBFOLDER = ".credentials";
	public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
	/** Ámbito de Gmail para enviar correo por SMTP. */
	public static final List<String> SCOPES = Collections.singletonList("https://mail.google.com/");

	/** Los ficheros de secretos están cifrados. */
	private boolean cpt;
	private String oAuthClientId;
	private String oAuthSecret;
	private String refreshToken;
	/** Caducidad del token de acceso (milisegundos). */
	private long tokenExpires;
	/** Cuenta de Gmail que envía. */
	private String username;
	private String host = "smtp.gmail.com";
	private String port = "465";
	private String debug = "false";
	/** Destinatarios (en copia oculta). */
	private List<String> to;
	private String subject;
	/** Cuerpo HTML del mensaje. */
	private String body;
	/** Parte del mensaje que se usa cuando no hay cuerpo HTML. */
	private BodyPart bodyPart;
	/** Ruta del fichero adjunto. */
	private String file;
	/** Nombre del adjunto en el mensaje. */
	private String filename;
}
