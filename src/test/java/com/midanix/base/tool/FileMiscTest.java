/*
 * Tests run FileMisc's static helpers, and the byte-reversal methods of its singleton, against
 * real files written under a JUnit temporary folder that is created before each test and deleted
 * after it. The helper file() writes UTF-8 text at a relative path and creates any missing parent
 * directories, so one call can build a nested tree. sorted() orders path lists in place, so
 * comparisons do not depend on the order in which the file system lists entries. copyMoveAndDelete
 * also works on a target/borrar directory relative to the working directory, outside the temp
 * folder, and removes it at the end.
 */
package com.midanix.base.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.midanix.base.exception.NotImplementedException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.bind.DatatypeConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileMisc's file, image and PDF tools on files made in a temp folder. */
public class FileMiscTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Returns the path that Files.write hands back, so a caller can chain toString() on the
	 * result, as the binary read test does.
	 */
	private Path file(final String name, final String text) throws Exception {
		final Path path = temp.getRoot().toPath().resolve(name);
		Files.createDirectories(path.getParent());
		return Files.write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sorts in place and returns the same list; the fixed-size lists from Arrays.asList can still
	 * be sorted, so both sides of a comparison can go through here.
	 */
	private static List<String> sorted(final List<String> list) {
		Collections.sort(list);
		return list;
	}

	@Test
	public void copyMoveAndDelete() throws Exception {
		file("origen/a.txt", "a");
		file("origen/sub/b.txt", "b");
		// The upper-case extension is expected among the findFiles results below, so the ".txt"
		// match there ignores case.
		file("origen/sub/Resumen.TXT", "r");
		final String root = temp.getRoot().getPath();
		FileMisc.copy(root + "/origen", root + "/copia");
		assertEquals("b", new String(Files.readAllBytes(Path.of(root, "copia/sub/b.txt"))));
		assertTrue(FileMisc.move(new File(root, "copia/a.txt"), new File(root, "copia/c.txt")));
		assertTrue(new File(root, "copia/c.txt").exists());
		// Moving a directory is expected to throw NotImplementedException, so move handles only
		// single files.
		assertThrows(NotImplementedException.class, () -> FileMisc.move(new File(root, "copia"), new File(root, "otra")));
		// findFiles goes down into sub and returns string paths that start with root, so both
		// lists are sorted before they are compared.
		assertEquals(sorted(Arrays.asList(root + "/copia/c.txt", root + "/copia/sub/Resumen.TXT", root + "/copia/sub/b.txt")), sorted(FileMisc.findFiles(Path.of(root, "copia"), ".txt")));
		assertTrue(FileMisc.deleteFolder(new File(root, "copia")));
		assertFalse(new File(root, "copia").exists());
		// deleteDirectoryContents empties origen but leaves the folder itself, which
		// deleteDirectory then removes.
		FileMisc.deleteDirectoryContents(root + "/origen");
		assertEquals(0, new File(root, "origen").list().length);
		FileMisc.deleteDirectory(root + "/origen");
		assertFalse(new File(root, "origen").exists());
		// The same calls with a path relative to the working directory; Files.createDirectories
		// does not fail if target/borrar is left over from an earlier run.
		Files.createDirectories(Path.of("target", "borrar", "sub"));
		FileMisc.deleteDirectoryContents("target/borrar");
		assertEquals(0, new File("target/borrar").list().length);
		FileMisc.deleteDirectory("target/borrar");
	}

	@Test
	public void readWithDetectedEncoding() throws Exception {
		final Path utf8 = temp.getRoot().toPath().resolve("bom.txt");
		// The leading U+FEFF is written as the UTF-8 byte order mark, which getFileEncoding
		// recognises and readAll leaves out of the first line.
		Files.write(utf8, ("\uFEFFcañón\nsegunda").getBytes(StandardCharsets.UTF_8));
		assertEquals("UTF-8", FileMisc.getFileEncoding(utf8.toString()));
		assertEquals(Arrays.asList("cañón", "segunda"), FileMisc.readAll(utf8.toString()));
		// Twenty copies of an accented sentence, written as windows-1252 bytes, give the encoding
		// detection a longer sample; get(19) is the last copy, and it must decode back exactly.
		final String texto = "El pingüino comió piñones y jamón en la montaña, según contó el señor Muñoz a su compañía.";
		final Path ansi = temp.getRoot().toPath().resolve("ansi.txt");
		Files.write(ansi, String.join("\n", Collections.nCopies(20, texto)).getBytes(Charset.forName("windows-1252")));
		assertEquals("WINDOWS-1252", FileMisc.getFileEncoding(ansi.toString()));
		assertEquals(texto, FileMisc.readAll(ansi.toString()).get(19));
		// A missing file gives an empty encoding name instead of an exception.
		assertEquals("", FileMisc.getFileEncoding(temp.getRoot() + "/no.txt"));
	}

	@Test
	public void streamsSessionAndBinaryFiles() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All 3000 zero bytes must reach the output stream.
		FileMisc.copyFile(new ByteArrayInputStream(new byte[3000]), out);
		assertEquals(3000, out.size());
		// The extension is passed without its dot, and the file name ends with ".tmp".
		final File session = FileMisc.createSessionFile("sesion", "tmp");
		assertTrue(session.exists() && session.getName().startsWith("sesion") && session.getName().endsWith(".tmp"));
		// Offset 2 and length 3 over "abcdefg" select the bytes c, d and e.
		assertArrayEquals("cde".getBytes(), FileMisc.readDataFromBinaryFile(file("bin", "abcdefg").toString(), 2, 3));
		final FileMisc misc = FileMisc.getInstance();
		// reverse swaps byte order: int 1 is 0x00000001 and comes back as 0x01000000, and for long
		// 1 the low byte moves to the top of eight bytes. The float and double swaps are only
		// checked to give back the original value when applied twice.
		assertEquals(0x01000000, misc.reverse(1));
		assertEquals(0x0100000000000000L, misc.reverse(1L));
		assertEquals(2.5d, misc.reverse(misc.reverse(2.5d)), 0d);
		assertEquals(2.5f, misc.reverse(misc.reverse(2.5f)), 0f);
	}

	@Test
	public void scanTestResources() throws Exception {
		// Both scans read the /scan folder from the test classpath: scanFiles returns file paths,
		// which are compared by name only, and scanResources returns classpath-style names, here a
		// single one from the sub folder.
		assertEquals(Arrays.asList("dos.txt", "uno.txt"),
				sorted(FileMisc.scanFiles("/scan", ".txt").stream().map(p -> new File(p).getName()).collect(Collectors.toList())));
		assertEquals(Arrays.asList("/scan/sub/tres.csv"), FileMisc.scanResources("/scan", ".csv", false));
	}

	@Test
	public void imagesAndPdf() throws Exception {
		// A 9x9 black image with one white pixel at its centre.
		final BufferedImage image = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
		image.setRGB(4, 4, 0xFFFFFF);
		assertEquals(Arrays.asList(4, 6), size(FileMisc.resize(image, 4, 6)));
		// Blurring spreads the white centre: the neighbour at (3,3) gains some blue, and the
		// centre drops below full blue.
		final BufferedImage blur = FileMisc.blurImage(image);
		assertNotEquals(0, blur.getRGB(3, 3) & 0xFF);
		assertTrue((blur.getRGB(4, 4) & 0xFF) < 0xFF);

		final ImageIcon icon = new ImageIcon(image);
		// Asked with 144, adapt returns a copy of the 9-pixel icon that is 18 wide; asked with 72,
		// it returns the very same icon instance.
		assertEquals(18, FileMisc.adapt(icon, 144, 9, true).getIconWidth());
		assertSame(icon, FileMisc.adapt(icon, 72, 9, true));

		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// resizeImagen takes PNG bytes and returns JPEG bytes: FF D8 is the JPEG start-of-image
		// marker, and the decoded image must be 8 by 5.
		final byte[] jpeg = FileMisc.resizeImagen(png.toByteArray(), 8, 5);
		assertEquals(Arrays.asList(0xFF, 0xD8), Arrays.asList(jpeg[0] & 0xFF, jpeg[1] & 0xFF));
		assertEquals(Arrays.asList(8, 5), size(ImageIO.read(new ByteArrayInputStream(jpeg))));
		// The hex text of the PNG bytes must decode back to an icon 9 pixels high.
		assertEquals(9, FileMisc.getImageIconFromHex(DatatypeConverter.printHexBinary(png.toByteArray())).getIconHeight());

		final File uno = pdf("uno.pdf", 1);
		final File dos = pdf("dos.pdf", 2);
		final String unido = temp.getRoot() + "/unido.pdf";
		// Merging a one-page PDF and a two-page PDF must give 3 pages.
		FileMisc.mergePdf(Arrays.asList(uno, dos), unido);
		assertEquals(3, new PdfReader(unido).getNumberOfPages());
	}

	private static List<Integer> size(final BufferedImage image) {
		return Arrays.asList(image.getWidth(), image.getHeight());
	}

	/**
	 * Writes a PDF with exactly the given number of pages: iText ignores newPage on a page that is
	 * still empty, so the call before the first paragraph adds no blank page.
	 */
	private File pdf(final String name, final int pages) throws Exception {
		final File file = new File(temp.getRoot(), name);
		final Document document = new Document();
		try (FileOutputStream out = new FileOutputStream(file)) {
			PdfWriter.getInstance(document, out);
			document.open();
			for (int i = 1; i <= pages; i++) {
				document.newPage();
				document.add(new Paragraph(name + " " + i));
			}
			// The document is closed to finish the PDF before try-with-resources closes the
			// stream.
			document.close();
		}
		return file;
	}
}
