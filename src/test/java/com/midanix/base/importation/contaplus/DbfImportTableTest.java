/*
 * Writes a dBase III file byte by byte into a temporary folder and reads it back with
 * DbfImportTable, checking field definitions, the record count, deleted rows and typed values. The
 * file is written three times, differing only in the four descriptor bytes at offset 12, and the
 * same results are expected each time. After each read the test also checks, through
 * /proc/self/fd, that no open descriptor of the process still refers to the file.
 */
package com.midanix.base.importation.contaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.midanix.base.tool.MiscBase;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ContaPlus import of a dBase III file written by the test. */
public class DbfImportTableTest {
	private static final int RECORDS = 200;
	/**
	 * Each entry holds a name, a dBase type letter and a width in bytes. The widths add up to 43
	 * data bytes per record: 10 + 8 + 1 + 8 + 6 + 10.
	 */
	private static final Object[][] FIELDS = { { "NOMBRE", 'C', 10 }, { "FECHA", 'D', 8 }, { "ACTIVO", 'L', 1 }, { "SALDO", 'N', 8 },
			{ "PESO", 'F', 6 }, { "NOTAS", 'M', 10 } };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A dBase III file; each field descriptor holds the field's offset in the record, or the same fixed value (an address, zero). */
	private File dbf(final String name, final Integer fixed) throws Exception {
		// The header is 32 bytes of file prefix, 32 bytes per field descriptor and a one-byte
		// terminator: 32 + 6 * 32 + 1 = 225.
		final int header = 32 + FIELDS.length * 32 + 1;
		// A one-byte deletion flag precedes the field data, so each record is 44 bytes.
		final int length = 1 + 10 + 8 + 1 + 8 + 6 + 10;
		// Total size: the 225-byte header, plus 200 * 44 = 8800 record bytes, plus the end-of-file
		// byte, which gives 9026.
		final ByteBuffer buffer = ByteBuffer.allocate(header + RECORDS * length + 1).order(ByteOrder.LITTLE_ENDIAN);
		// The prefix holds version byte 3, three zero date bytes, then the record count, header
		// size and record size as little-endian numbers, followed by 20 reserved zero bytes.
		buffer.put((byte) 3).put(new byte[3]).putInt(RECORDS).putShort((short) header).putShort((short) length).put(new byte[20]);
		// Offsets start at 1 because byte 0 of each record is the deletion flag.
		int offset = 1;
		for (final Object[] field : FIELDS) {
			final byte[] descriptor = new byte[32];
			final byte[] fieldName = ((String) field[0]).getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(fieldName, 0, descriptor, 0, fieldName.length);
			// Byte 11 holds the type letter, byte 16 the width and byte 17 the decimals: 2 for N,
			// 1 for F and 0 for every other type.
			descriptor[11] = (byte) (char) field[1];
			ByteBuffer.wrap(descriptor).order(ByteOrder.LITTLE_ENDIAN).putInt(12, fixed == null ? offset : fixed);
			descriptor[16] = (byte) (int) field[2];
			descriptor[17] = (byte) ((char) field[1] == 'N' ? 2 : (char) field[1] == 'F' ? 1 : 0);
			buffer.put(descriptor);
			offset += (int) field[2];
		}
		// 0x0D ends the list of field descriptors.
		buffer.put((byte) 0x0D);
		for (int i = 0; i < RECORDS; i++) {
			// Record 5 is flagged deleted with "*", record 7 has a blank name and record 9 a blank
			// date. Every other record has the name "Peña i", a day of 1 + i % 28, T on even rows,
			// a saldo of i * 1.5 with two decimals, a peso of i * 0.5 with one decimal, and i as
			// the memo.
			final String record = String.format("%s%-10s%s%s%8.2f%6.1f%10d", i == 5 ? "*" : " ", i == 7 ? "" : "Peña " + i,
					i == 9 ? "        " : "202401" + String.format("%02d", 1 + i % 28), i % 2 == 0 ? "T" : "F", i * 1.5, i * 0.5, i);
			// String.format follows the default locale and may write a decimal comma, so commas
			// are turned into dots. ISO-8859-1 keeps "ñ" to one byte, so each record stays 44
			// bytes long.
			buffer.put(record.replace(',', '.').getBytes(StandardCharsets.ISO_8859_1));
		}
		// 0x1A marks the end of the file.
		buffer.put((byte) 0x1A);
		final File file = temp.newFile(name);
		Files.write(file.toPath(), buffer.array());
		return file;
	}

	@Test
	public void readsFieldsRecordsAndDeletedRows() throws Exception {
		// With null the real offsets are written, while the other two values put the same number
		// into every descriptor.
		for (final Integer fixed : new Integer[] { null, 0x4F2A10, 0 }) {
			final DbfImportTable table = new DbfImportTable();
			final File file = dbf("tabla" + fixed + ".dbf", fixed);
			table.read(file.getParent(), file.getName());
			// Each entry under /proc/self/fd is an open descriptor of this JVM, so a match would
			// mean read left the file open. Listing this folder works only on Linux.
			for (final File fd : new File("/proc/self/fd").listFiles()) {
				assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
			}
			assertEquals(Arrays.asList("NOMBRE", "FECHA", "ACTIVO", "SALDO", "PESO", "NOTAS"),
					Arrays.stream(table.getCampos()).map(DbfField::getNombre).toList());
			assertEquals(DbfField.Tipo.NUMERICO, table.getCampos()[3].getTipo());
			assertEquals(2, table.getCampos()[3].getDecimales());
			assertEquals(RECORDS, table.getRegistros());
			// Only record 5 is skipped, so 199 rows remain and later indexes shift by one: data
			// row 6 is record 7 and data row 8 is record 9.
			assertEquals(1, table.getOmitidas());
			assertEquals(RECORDS - 1, table.getDatos().size());
			assertEquals(Arrays.asList("Peña 0", MiscBase.parseDate("20240101", "yyyyMMdd"), true, new BigDecimal("0.00"), new BigDecimal("0.0"), "0"),
					Arrays.asList(table.getDatos().get(0)));
			// The last row is record 199 at index 198. It gives 199 * 1.5 = 298.50, 199 * 0.5 =
			// 99.5, false because 199 is odd, and day 1 + 199 % 28 = 4.
			assertEquals(Arrays.asList("Peña 199", MiscBase.parseDate("20240104", "yyyyMMdd"), false, new BigDecimal("298.50"), new BigDecimal("99.5"), "199"),
					Arrays.asList(table.getDatos().get(RECORDS - 2)));
			assertNull(table.getDatos().get(6)[0]);
			assertNull(table.getDatos().get(8)[1]);
		}
	}
}
