/*
 * Loads a DBF-layout table file into memory. read opens the file as ISO-8859-1 so each byte
 * becomes one char, then getConfig parses the 32-byte header and the 32-byte field descriptors
 * after it. readData then turns each fixed-length record into an Object[] row added to datos.
 * Header values and the field array live in instance state, so getConfig must run before
 * normalizeFields and readData. checkFields rejects any field that would fall outside the record
 * before any row is decoded.
 */
package com.midanix.base.importation.contaplus;

import com.midanix.base.tool.MiscBase;
import com.midanix.base.tool.New;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class DbfImportTable {

	/**
	 * Size of the file header and of each field descriptor; both are decoded from a buffer of this
	 * many bytes.
	 */
	private static final int REG_LENGTH = 32;

	@Setter
	private boolean memo;
	/**
	 * Its length comes from the header (inicioDatos / 32 - 1). Slots stay null if fewer
	 * descriptors are read, and checkFields rejects that.
	 */
	private DbfField[] campos;
	@Setter
	private List<Object[]> datos;
	@Setter
	private int indizacion;
	@Setter
	private int pagTabla;
	/**
	 * Counts records skipped for the '*' deletion mark. read never resets it, so repeated reads on
	 * one instance add up.
	 */
	@Setter
	private int omitidas;
	@Setter
	private int registros;
	@Setter
	private int lonRegistro;
	@Setter
	private int inicioDatos;

	/**
	 * Stores a copy, so later changes to the caller's array do not alter the field layout.
	 */
	public void setCampos(DbfField... campos) {
		this.campos = Arrays.copyOf(campos, campos.length);
	}

	/**
	 * Combines bytes little-endian, from fin down to ini inclusive. Example: reg[8]=0x41 and
	 * reg[9]=0x01 give (0x01 << 8) + 0x41 = 321. A four-byte value whose top byte is 0x80 or more
	 * wraps to a negative int.
	 */
	public int dbInteger(char[] reg, int ini, int fin) {
		int nCount = 0;
		for (int miFin = fin; miFin >= ini;) {
			nCount = nCount << 8;
			nCount = nCount + reg[miFin--];
		}
		return nCount;
	}

	/**
	 * @return Devuelve una copia del array de campos.
	 */
	public DbfField[] getCampos() {
		return Arrays.copyOf(campos, campos.length);
	}

	public void read(String path, String file) throws UnsupportedEncodingException, IOException {
		// ISO-8859-1: cada byte del fichero es un carácter (0-255)
		try (InputStreamReader ins = new InputStreamReader(Files.newInputStream(Paths.get(path, file)), StandardCharsets.ISO_8859_1)) {
			// datos is replaced on each read, so rows from an earlier file are dropped.
			this.datos = New.list();
			getConfig(ins);

			// Sin posiciones en la cabecera (cero o direcciones de memoria): se calculan
			if (this.campos.length > 0 && (this.campos[0].getInicio() < 1 || this.campos[0].getInicio() > this.lonRegistro)) {
				normalizeFields();
			}
			readData(ins);
		}
	}

	protected void getConfig(InputStreamReader ins) throws IOException {
		int[] read = new int[REG_LENGTH];
		char[] reg = new char[REG_LENGTH];
		int i = 0;
		int j = 0;

		for (; i < REG_LENGTH; i++) {
			read[i % REG_LENGTH] = ins.read();
			if (read[i % REG_LENGTH] < 0) {
				throw new EOFException();
			}
			reg[i % REG_LENGTH] = (char) read[i % REG_LENGTH];
		}
		this.memo = reg[0] == 'õ';
		this.registros = dbInteger(reg, 4, 7);
		this.inicioDatos = dbInteger(reg, 8, 9);
		this.lonRegistro = dbInteger(reg, 10, 11);
		this.indizacion = dbInteger(reg, 28, 28);
		this.pagTabla = dbInteger(reg, 29, 29);

		// Rejects a data offset too small to hold the header, or a zero-length record, before
		// either value is used to size arrays.
		if (this.inicioDatos < REG_LENGTH || this.lonRegistro < 1) {
			throw new IOException("Cabecera DBF no válida");
		}
		// Example: inicioDatos 97 gives 97 / 32 - 1 = 2 slots. Descriptors are read from bytes
		// 32-63 and 64-95, then the final loop skips byte 96, leaving the stream at the first
		// record.
		this.campos = new DbfField[this.inicioDatos / REG_LENGTH - 1];
		while (i < this.inicioDatos - REG_LENGTH) {
			// i counts absolute header bytes, so i % 32 restarts at 0 for each descriptor.
			do {
				read[i % REG_LENGTH] = ins.read();
				if (read[i % REG_LENGTH] < 0) {
					throw new EOFException();
				}
				reg[i % REG_LENGTH] = (char) read[i % REG_LENGTH];
			} while (++i % REG_LENGTH != 0);

			if (j >= this.campos.length) {
				throw new IOException("Cabecera DBF no válida");
			}
			DbfField campo = new DbfField();

			// The name takes the first 10 bytes and ends at the first NUL, if there is one.
			if (new String(reg, 0, 10).indexOf(0) > -1) {
				campo.setNombre(new String(reg, 0, new String(reg, 0, 10).indexOf(0)).trim());
			} else {
				campo.setNombre(new String(reg, 0, 10).trim());
			}
			campo.setTipo(reg[11]);
			campo.setInicio(dbInteger(reg, 12, 13));

			// Numeric and float descriptors split bytes 16 and 17 into length and decimals; other
			// types read them as one two-byte length.
			if (campo.getTipo() == DbfField.Tipo.NUMERICO || campo.getTipo() == DbfField.Tipo.FLOTANTE) {
				campo.setLongitud(dbInteger(reg, 16, 16));
				campo.setDecimales(dbInteger(reg, 17, 17));
			} else {
				campo.setLongitud(dbInteger(reg, 16, 17));
			}

			this.campos[j++] = campo;
		}
		while (i++ < this.inicioDatos) {
			ins.read();
		}
	}

	protected void readData(InputStreamReader ins) throws IOException {
		checkFields(false);
		int[] reg = new int[this.lonRegistro];

		for (int i = 0; i < this.registros; i++) {
			Object[] fila = new Object[this.campos.length];

			// A skipped record is still read in full, so the stream stays aligned with the next
			// record.
			for (int j = 0; j < this.lonRegistro; j++) {
				reg[j] = ins.read();
				if (reg[j] < 0) {
					throw new EOFException();
				}
			}
			// Registro marcado como borrado
			if (reg[0] == '*') {
				this.omitidas++;
				continue;
			}
			for (int j = 0; j < this.campos.length; j++) {
				// Slices are built from code points, which works because ISO-8859-1 gives every
				// byte a value of 0-255. An all-blank slice becomes null whatever the type.
				if (new String(reg, this.campos[j].getInicio(), this.campos[j].getLongitud()).trim().length() == 0) {
					fila[j] = null;
				} else {
					switch (this.campos[j].getTipo()) {
					case MEMO:
					case BINARIO:
					case TEXTO:
						fila[j] = new String(reg, this.campos[j].getInicio(), this.campos[j].getLongitud()).trim();
						break;
					case FECHA:
						fila[j] = MiscBase.parseDate(
								new String(reg, this.campos[j].getInicio(), this.campos[j].getLongitud()).trim(), "yyyyMMdd");
						break;
					case LOGICO:
						// Only an uppercase 'T' in the field's first byte gives true; any other
						// non-blank value gives false.
						fila[j] = 'T' == reg[this.campos[j].getInicio()];
						break;
					case FLOTANTE:
					case NUMERICO:
						try {
							fila[j] = new BigDecimal(
									new String(reg, this.campos[j].getInicio(), this.campos[j].getLongitud()).trim());
						} catch (Exception e) {
							throw new IOException("Número no válido en el campo: " + this.campos[j], e);
						}
						break;
					default:
						throw new IllegalArgumentException();
					}
				}
			}
			this.datos.add(fila);
		}
	}

	/**
	 * Ignores descriptor offsets and lays fields end to end from byte 0. The '*' mark is not
	 * tested, so every record becomes a row.
	 */
	protected void readDataNoNormalized(InputStreamReader ins) throws IOException {
		checkFields(true);
		int[] reg = new int[this.lonRegistro];

		for (int i = 0; i < this.registros; i++) {
			Object[] fila = new Object[this.campos.length];

			for (int j = 0; j < this.lonRegistro; j++) {
				reg[j] = ins.read();
				if (reg[j] < 0) {
					throw new EOFException();
				}
			}
			int pos = 0;
			for (int j = 0; j < this.campos.length; j++) {
				if (new String(reg, pos, this.campos[j].getLongitud()).trim().length() == 0) {
					fila[j] = null;
				} else {
					switch (this.campos[j].getTipo()) {
					case MEMO:
					case BINARIO:
					case TEXTO:
						fila[j] = new String(reg, pos, this.campos[j].getLongitud()).trim();
						break;
					case FECHA:
						fila[j] = MiscBase.parseDate(
								new String(reg, pos, this.campos[j].getLongitud()).trim(), "yyyyMMdd");
						break;
					case LOGICO:
						fila[j] = 'T' == reg[pos];
						break;
					case FLOTANTE:
					case NUMERICO:
						try {
							fila[j] = new BigDecimal(
									new String(reg, pos, this.campos[j].getLongitud()).trim());
						} catch (Exception e) {
							throw new IOException("Número no válido en el campo: " + this.campos[j], e);
						}
						break;
					default:
						throw new IllegalArgumentException();
					}
				}
				pos += this.campos[j].getLongitud();
			}
			this.datos.add(fila);
		}
	}

	/**
	 * With consecutivos, each start is the running total of earlier lengths; otherwise it is the
	 * descriptor's own offset. Sums are kept in long so the end-of-record check cannot overflow.
	 */
	private void checkFields(boolean consecutivos) throws IOException {
		long pos = 0;

		for (DbfField campo : this.campos) {
			if (campo == null) {
				throw new IOException("Cabecera DBF no válida");
			}
			long ini = consecutivos ? pos : campo.getInicio();
			// Example: lonRegistro 19 with a field at 11 of length 8 passes, since 11 + 8 = 19;
			// length 9 fails.
			if (campo.getLongitud() < 0 || ini < 0 || ini >= this.lonRegistro
					|| ini + campo.getLongitud() > this.lonRegistro) {
				throw new IOException("Campo fuera del registro: " + campo);
			}
			pos += campo.getLongitud();
		}
	}

	private void normalizeFields() {
		int pos = 0;

		for (DbfField element : this.campos) {
			// Los campos empiezan tras la marca de borrado (posición 0)
			element.setInicio(pos + 1);
			pos += element.getLongitud();
		}
	}
}
