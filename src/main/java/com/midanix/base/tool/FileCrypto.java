package com.midanix.base.tool;

import com.midanix.base.exception.InfrastructureException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado simétrico (AES-GCM) de los textos que se guardan en ficheros.
 */
public final class FileCrypto {

	private static final char[] CLAVE = "com.midanix.base.FileCrypto".toCharArray();
	private static final byte[] SAL = "midanix-base".getBytes(StandardCharsets.UTF_8);
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();
	/** La clave AES, derivada una sola vez. */
	private static final SecretKeySpec KEY = key();

	private FileCrypto() {
	}

	/**
	 * @param texto		Texto en claro
	 * @return			Texto cifrado en Base64
	 */
	public static String encrypt(final String texto) {
		final byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		final byte[] cifrado = cipher(Cipher.ENCRYPT_MODE, iv, texto.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array());
	}

	/**
	 * @param texto		Texto cifrado por {@link #encrypt(String)}
	 * @return			Texto en claro
	 */
	public static String decrypt(final String texto) {
		final ByteBuffer datos = ByteBuffer.wrap(Base64.getDecoder().decode(texto));
		final byte[] iv = new byte[IV_LENGTH];
		datos.get(iv);
		final byte[] cifrado = new byte[datos.remaining()];
		datos.get(cifrado);
		return new String(cipher(Cipher.DECRYPT_MODE, iv, cifrado), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key() {
		try {
			return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(CLAVE, SAL, 65536, 256)).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new InfrastructureException(e.getLocalizedMessage(), e);
		}
	}

	private static byte[] cipher(final int modo, final byte[] iv, final byte[] datos) {
		try {
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(modo, KEY, new GCMParameterSpec(128, iv));
			return cipher.doFinal(datos);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new InfrastructureException(e.getLocalizedMessage(), e);
		}
	}
}
