package com.midanix.base.tool;

import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.oauth2.OAuth2Global;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado simétrico (AES-GCM) de los textos que se guardan en ficheros, con una clave aleatoria de
 * cada instalación guardada junto a los secretos ({@link OAuth2Global#HOME_DIR}/{@link OAuth2Global#HOME_SUBFOLDER}).
 */
public final class FileCrypto {

	private static final char[] CLAVE = "com.midanix.base.FileCrypto".toCharArray();
	private static final byte[] SAL = "midanix-base".getBytes(StandardCharsets.UTF_8);
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Fichero con la clave AES de la instalación, que se crea la primera vez. */
	private static final String KEY_FILE = "filecrypto.key";
	/** La clave fija de versiones anteriores, derivada una sola vez: solo descifra lo ya guardado con ella. */
	private static final SecretKeySpec KEY = key();

	private FileCrypto() {
	}

	/**
	 * @param texto		Texto en claro
	 * @return			Texto cifrado en Base64
	 */
	public static String encrypt(final String texto) {
		final byte[] iv = new byte[IV_LENGTH];
		// Each call draws a fresh IV. GCM must never reuse an IV with the same key.
		RANDOM.nextBytes(iv);
		final byte[] cifrado = cipher(Cipher.ENCRYPT_MODE, installationKey(), iv, texto.getBytes(StandardCharsets.UTF_8));
		// The output is Base64 of the 12-byte IV followed by the ciphertext and its 16-byte GCM
		// tag. For example, 5 UTF-8 bytes of text give 12 + 5 + 16 = 33 bytes, which is 44 Base64
		// characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array());
	}

	/**
	 * @param texto		Texto cifrado por {@link #encrypt(String)}
	 * @return			Texto en claro
	 */
	public static String decrypt(final String texto) {
		final ByteBuffer datos = ByteBuffer.wrap(Base64.getDecoder().decode(texto));
		final byte[] iv = new byte[IV_LENGTH];
		// Input shorter than 12 decoded bytes throws BufferUnderflowException here.
		datos.get(iv);
		final byte[] cifrado = new byte[datos.remaining()];
		datos.get(cifrado);
		// The key is read before the try, so a missing or unreadable key file propagates instead
		// of falling back to the fixed key.
		final SecretKeySpec clave = installationKey();
		try {
			// Any cipher failure with the installation key, including a tag mismatch, falls back
			// to the fixed key. If that also fails, its InfrastructureException propagates.
			return new String(cipher(Cipher.DECRYPT_MODE, clave, iv, cifrado), StandardCharsets.UTF_8);
		} catch (InfrastructureException e) {
			// Texto guardado con la clave fija de versiones anteriores
			return new String(cipher(Cipher.DECRYPT_MODE, KEY, iv, cifrado), StandardCharsets.UTF_8);
		}
	}

	private static SecretKeySpec installationKey() {
		final Path file = Paths.get(OAuth2Global.HOME_DIR, OAuth2Global.HOME_SUBFOLDER, KEY_FILE);
		try {
			// The first call creates a random 32-byte AES-256 key. Replacing or deleting the file
			// leaves text encrypted with the earlier key undecryptable.
			if (!Files.exists(file)) {
				final byte[] clave = new byte[32];
				RANDOM.nextBytes(clave);
				Files.createDirectories(file.getParent());
				Files.write(file, Base64.getEncoder().encode(clave));
			}
			// The file is read on every call and must hold Base64. Text that is not Base64 throws
			// IllegalArgumentException, wrapped below.
			return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(file)), "AES");
		} catch (IOException | IllegalArgumentException e) {
			throw new InfrastructureException(e.getLocalizedMessage(), e);
		}
	}

	private static SecretKeySpec key() {
		try {
			return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(CLAVE, SAL, 65536, 256)).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new InfrastructureException(e.getLocalizedMessage(), e);
		}
	}

	private static byte[] cipher(final int modo, final SecretKeySpec clave, final byte[] iv, final byte[] datos) {
		try {
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The tag is 128 bits, so a wrong key or altered data throws AEADBadTagException, a
			// GeneralSecurityException. It is wrapped as InfrastructureException.
			cipher.init(modo, clave, new GCMParameterSpec(128, iv));
			return cipher.doFinal(datos);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new InfrastructureException(e.getLocalizedMessage(), e);
		}
	}
}
