/*
 * Groups helpers for copying, moving, scanning and deleting files and folders, reading text and
 * binary data, opening JDBC statements and connections, compacting Derby tables, transforming
 * images and merging PDFs. Most helpers are static; the JDBC, byte-swap and SQL-script methods
 * belong to the single instance returned by getInstance. That instance keeps one counter, written
 * by processQueries and read by getActualRow, so every caller of the instance shares it. The MySQL
 * and Firebird factories fill the placeholders of a Constants pattern and delegate to one overload
 * that opens a fresh connection per statement, which closeConnection later closes with the
 * statement. readAll relies on getFileEncoding when no charset is given, and resizeImagen falls
 * back to readBrokenImage when ImageIO cannot read the bytes.
 */
package com.midanix.base.tool;

import com.midanix.base.aspect.AplLogger;
import com.midanix.base.exception.InfrastructureException;
import com.midanix.base.exception.NotImplementedException;
import com.midanix.base.misc.cfg.Constants;
import com.midanix.base.type.Stateless;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.mozilla.universalchardet.UniversalDetector;

public final class FileMisc 
{
    /**
     * Eagerly built singleton; the private constructor means this is the only instance.
     */
    private static final FileMisc INSTANCE = new FileMisc();
    /**
     * Number of statements processQueries has run in its current or last call; shared by every
     * user of the singleton.
     */
    private int rows=0;
    
    private FileMisc()
    {
        
    }
    
    /**
     * Builds a Derby JDBC URL by appending optional encryption attributes; for example path
     * "data/app" with both options null gives just "jdbc:derby:data/app", while a non-null
     * algorithm also switches dataEncryption on.
     */
    public String getDerbyURL (final String path, final String algorithm, final String encriptionKey)
    {
        String url = "jdbc:derby:{path}".replace("{path}", path);
        
        if (algorithm != null)
            url += ";dataEncryption=true;encryptionAlgorithm={0}".replace("{0}", algorithm);
       
        if (encriptionKey != null)
            url += ";encryptionKey={1}".replace("{1}", encriptionKey);
        
        return url;
    }
    
    /**
     * Runs Derby's SYSCS_COMPRESS_TABLE on every table of the given schema; with a listener it
     * first reports the table total, then 1, 2, … before each table is compressed.
     */
    public static void compactar(final ProcessListener<Integer,Stateless> process, final Connection con, final String schema) throws SQLException
    { 
        int i=1;
        // The constant 1 in the select list is passed as the third procedure argument, Derby's
        // sequential flag.
        PreparedStatement query = con.prepareStatement("SELECT schemaname, tablename, 1 FROM sys.sysschemas s, sys.systables t WHERE s.schemaid = t.schemaid  AND schemaname = ?");
        query.setString(1, schema);
        ResultSet res = query.executeQuery();
        if (process!=null)
        {
            // Counts with the same join and filter as the main query, so the first notification
            // matches the number of tables later reported.
            PreparedStatement count = con.prepareStatement("SELECT COUNT(*) FROM sys.sysschemas s, sys.systables t WHERE s.schemaid = t.schemaid  AND schemaname = ?");
            count.setString(1, schema);
            ResultSet res2 = count.executeQuery();
            res2.next();
            process.notifyChunck(res2.getInt(1));
            res2.close();
            count.close();
        }
        
        while(res.next())
        {   
            if (process != null)
                process.notifyChunck(i++);
            
            // A new CallableStatement is prepared and closed for each table while the outer
            // ResultSet stays open.
            CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)");
            cs.setString(1,res.getString(1));
            cs.setString(2,res.getString(2));
            cs.setShort(3,res.getShort(3));
            cs.execute();
            cs.close();
        }
        res.close();
        query.close();
    }
    
    public static FileMisc getInstance()
    {
        return INSTANCE;
    }
    /**
     * Detects a file's charset by feeding its bytes to UniversalDetector in 4 KB blocks until the
     * detector is done or the stream ends; returns the empty string if the file cannot be opened
     * and the platform default charset name if nothing was detected.
     */
    public static String getFileEncoding(final String fileName)
    {
        byte[] buf = new byte[4096];
        InputStream fis;
        try
        {
            fis = Files.newInputStream(Paths.get(fileName));
        }
        catch(IOException e)
        {
            AplLogger.LOG.info("ERROR en FileEncoding Fichero: "+fileName);
            
            return "";
        }
        
        
        UniversalDetector detector = new UniversalDetector(null);
        int nread;
        try 
        {
            // Stops on a read result of 0 or -1, or as soon as the detector has reached a verdict,
            // so large files are usually not read in full.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) 
            {
              detector.handleData(buf, 0, nread);
            }
        } 
        catch (IOException e)
        {
            AplLogger.LOG.info("ERROR en Lectura del fis de : "+fileName);
        } 
        finally 
        {
            try 
            {
                fis.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
          // dataEnd runs even after a read error, so the detector can still report a charset from
          // the bytes seen so far.
          detector.dataEnd();
        }

        String encoding = detector.getDetectedCharset();
        if (encoding == null) 
        {
            encoding = Charset.defaultCharset().toString();
        }
        detector.reset();
        
        return encoding;
    }
    
    // Byte order swaps between big and little endian
    public double reverse(final double x)
    {
        // Writes the value big-endian and reads the same 8 bytes back little-endian, reversing all
        // eight bytes.
        return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putDouble(x).order(ByteOrder.LITTLE_ENDIAN).getDouble(0);
    }
    
    public long reverse(final long x)
    {
        return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(x).order(ByteOrder.LITTLE_ENDIAN).getLong(0);
    }
    
    /**
     * Only the first four bytes of the buffer are written and read, so the float's byte order is
     * reversed and the rest of the buffer plays no part.
     */
    public float reverse(final float x)
    {
        return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putFloat(x).order(ByteOrder.LITTLE_ENDIAN).getFloat(0);
    }
    
    public int reverse(final int x)
    {
        // For example 0x01020304 is written as 01 02 03 04 and read back as 0x04030201.
        return ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putInt(x).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }
    
    /**
     * Copies the tree rooted at source through a CopyTree visitor, following symbolic links with
     * no depth limit.
     */
    public static void copy(final String source, final String target) throws IOException 
    {
        Path copyFrom = Paths.get(source);
        Path copyTo = Paths.get(target);

        CopyTree walk = new CopyTree(copyFrom, copyTo);

        EnumSet<FileVisitOption> opts = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
        Files.walkFileTree(copyFrom, opts, Integer.MAX_VALUE, walk);
    }
    
    /**
     * Renames a single file; directories are refused with NotImplementedException, and the result
     * is that of File.renameTo, so false means the rename did not happen.
     */
    public static boolean move(final File source, final File target) throws IOException
    {
        if (source.isDirectory())
            throw new NotImplementedException("Directory");
        else
            return source.renameTo(target);
    }
    
    /**
     * Borra recursivamente el contenido del folder y el propio folder
     * 
     * @param folder
     * @return 
     */
    public static boolean deleteFolder(final File folder)
    {
        // The folder is first renamed to a dot-prefixed sibling, so its original name disappears
        // in one step before the slower recursive deletion starts.
        File temporalFolder = new File(folder.getAbsoluteFile().getParent(),"."+folder.getName());
        // If the rename fails nothing is deleted and false is returned.
        if (folder.renameTo(temporalFolder))
        {    
            try 
            {
                String[] entries = temporalFolder.list();
                if (entries != null)
                {
                    for(String str : entries)
                    {
                        File currentFile = new File(temporalFolder.getPath(),str);
                        if(currentFile.isDirectory())
                            deleteContent(currentFile);
                        
                        // Directories are emptied by deleteContent first, because File.delete only
                        // removes empty directories.
                        currentFile.delete();
                    }
                }
                temporalFolder.delete();
                return true;
            }
            catch(Exception e)
            {
                throw new InfrastructureException(e);
            }
        }
        else
            return false;
    }
    
    /**
     * Deletes everything inside dirName but keeps dirName itself; a temporary directory is created
     * for the call and removed at the end.
     */
    public static void deleteDirectoryContents(String dirName) throws IOException
    {
        Path tempDirectory = Files.createTempDirectory("tmp4DeleteDirectory");
        // Path.resolve returns its argument when that argument is absolute, so this is simply the
        // absolute form of dirName.
        Path pathToBeDeleted = tempDirectory.resolve(Paths.get(dirName).toAbsolutePath());
        
        // Deepest entries first so directories are empty when deleted; the root itself is kept
        try(Stream<Path> paths = Files.walk(pathToBeDeleted))
        {
            paths.sorted(Comparator.reverseOrder())
                    .map(Path::toFile)
                    .filter(f -> !f.equals(pathToBeDeleted.toFile()))
                    .forEach(File::delete);
        }
        
        FileUtils.deleteDirectory(tempDirectory.toFile());
    }
    
    /**
     * Empties the folder first, then removes the folder itself with commons-io.
     */
    public static void deleteDirectory(String dirName) throws IOException
    {
        deleteDirectoryContents(dirName);
        FileUtils.deleteDirectory(new File(dirName));
    }
    
    /**
     * Recursively deletes the children of folder depth-first; the folder itself is left for the
     * caller to delete, and a null or unlistable folder is ignored.
     */
    private static void deleteContent(final File folder)
    {
       if (folder == null)
           return;
       
       String[] entries = folder.list();
       if (entries == null)
           return;
       
       for(String str : entries)
       {
           File currentFile = new File(folder.getPath(),str);
           if(currentFile.isDirectory())
               deleteContent(currentFile);
           
           currentFile.delete();
       }
    }
    
    /**
     * Copies in 1 KB chunks until read returns 0 or -1; neither stream is flushed or closed, so
     * the caller owns both.
     */
    public static void copyFile(final InputStream is, final OutputStream os) throws IOException
    {
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0)
            os.write(buf, 0, len);
    }
    
    /**
     * Obtiene las sentencias de un fichero SQL
     * 
     * @param sqlInput
     * @return Colleccion con las sentencias del fichero
     * @throws IOException 
     */
    public List<String> getStatements(final InputStream sqlInput) throws IOException
    {
        // Splits a SQL script on ';' into trimmed statements, dropping text from "--" to the end
        // of the line.
        List<String> sts = new ArrayList<>();
        
        StringBuilder sb = new StringBuilder();
        // Caracteres, no bytes: el texto del script es UTF-8
        Reader sqlReader = new InputStreamReader(sqlInput, StandardCharsets.UTF_8);
        // prior holds a single '-' until the next character shows whether it starts a "--" comment
        // or is an ordinary minus sign.
        int c,prior=-1;
        while ((c = sqlReader.read()) > 0)
        {
            if (c=='-')
            {
                if (prior==-1)
                {
                    prior=c;
                    continue;
                }
                else 
                {
                    prior=-1;
                    while (((c = sqlReader.read()) > 0) && (c != '\n'));
                    continue;
                }
            }
            
            // A lone '-' that turned out not to start a comment is restored before the current
            // character, so "a-b;" still yields "a-b".
            if (prior=='-')
            {
                sb.append('-');
                prior=-1;
            }
            
            if (c==';')
            {
                sts.add(sb.toString().trim());
                sb.setLength(0);
            }
            else
                sb.append((char)c);
        }

        // Text after the last ';' becomes a final statement only if it is not blank.
        if (sb.toString().trim().length() > 0)
            sts.add(sb.toString().trim());
        
        return sts;
    }

    /**
     * Commits pending work when auto-commit is off, then closes both the statement and its
     * connection; returns true when done or when there was nothing open.
     */
    public boolean closeConnection(final Statement con) throws SQLException
    {
        if (con != null && !con.isClosed())
        {
            // Cada sentencia de las factorías abre su propia conexión: se cierran las dos
            Connection connection = con.getConnection();
            try
            {
                if (!connection.getAutoCommit())
                    connection.commit();
            }
            finally
            {
                con.close();
                connection.close();
            }
        }
        
        return true;
    }
    
    /**
     * Connects to a Firebird database at the given path on localhost, port 3050, with fixed
     * credentials.
     */
    public Statement newDefaultFirebirdStatement(final String path) throws ClassNotFoundException, SQLException
    {
        return newFirebirdStatement("localhost", "3050", path, "sysdba", "masterkey");
    }
    
    public Statement newStatement(final String driver, final String url, final String user, final String password) throws ClassNotFoundException, SQLException
    {
        // Loading the driver class first registers it with DriverManager for drivers that
        // self-register.
        Class.forName(driver);
        Connection con = DriverManager.getConnection(url, user, password);
        
        // The connection is reachable only through the returned statement, so callers should
        // release both with closeConnection.
        return con.createStatement();
    }
    
    public Statement newFirebirdStatement(final String pattern, final String user, final String password) throws ClassNotFoundException, SQLException
    {
    	Class.forName("org.firebirdsql.jdbc.FBDriver");

        Connection con = DriverManager.getConnection(pattern,user, password);
        
        return con.createStatement();
    }
    
    public Connection createConnection(final String driver, final String url) throws ClassNotFoundException, SQLException
    {
    	// Delegates with empty Properties, so any user or password must be carried by the URL.
    	return createConnection(driver, url, new Properties());
    }
    
    public Connection createConnection (final String driver, final String url, final Properties prop)  throws SQLException, ClassNotFoundException 
    {
    	Class.forName(driver);
		return DriverManager.getConnection(url, prop);
	}
    
    public Connection createConnection (final String driver, final String url, final String user, final String password)  throws SQLException, ClassNotFoundException 
    {
    	Class.forName(driver);
		return DriverManager.getConnection(url, user, password);
	}
    
    /**
     * Fills the MySQL pattern with port 3306 and user root, leaving the host, schema and password
     * to the caller.
     */
    public Statement newMySQLStatement(final String host, final String schema, final String password) throws ClassNotFoundException, SQLException
    {
        return newMySQLStatement(Constants.CON_PAT_MYSQL
                .replace(Constants.HOST,host)
                .replace(Constants.PORT,"3306")
                .replace(Constants.SCHEMA,schema)
                .replace(Constants.USER,"root")
                .replace(Constants.PASSWORD,password));
    }
    
    public Statement newMySQLStatement(final String host, final String port, final String schema,
                final String user, final String password) throws ClassNotFoundException, SQLException
    {
        return newMySQLStatement(Constants.CON_PAT_MYSQL
                .replace(Constants.HOST,host)
                .replace(Constants.PORT,port)
                .replace(Constants.SCHEMA,schema)
                .replace(Constants.USER,user)
                .replace(Constants.PASSWORD,password));
    }
    
    /**
     * Takes a complete MySQL URL, with credentials already inside it, as produced by the two
     * overloads above.
     */
    public Statement newMySQLStatement(final String pattern) throws ClassNotFoundException, SQLException
    {
        Class.forName("com.mysql.cj.jdbc.Driver");
        
        Connection con = DriverManager.getConnection(pattern);
        
        return con.createStatement();
    }
    
    public Statement newFirebirdStatement(final String host, final String port, final String path,
                    final String user, final String password) throws ClassNotFoundException, SQLException
    {
        // Only host, port and path go into the URL; user and password travel as separate
        // arguments.
        String pattern = Constants.CON_PAT_FIREBIRD
                .replace(Constants.HOST, host).replace(Constants.PORT,port).replace(Constants.PATH,path);
        
        return newFirebirdStatement(pattern, user, password);
    }
    
    /**
     * Secuencia las consultas indicadas
     * 
     * @param queries
     * @param conexion
     * @throws SQLException 
     */
    public void processQueries(final Collection<String> queries, final Statement conexion) throws SQLException
    {                       
        // Resets the shared counter, then runs each query in order and increments it after each
        // successful update; if a query throws, the counter holds how many ran before it.
        rows=0;
        for (String query : queries)
        {
            conexion.executeUpdate(query);

            rows++;
        }        
    }        
    
    /**
     * Reads the counter set by processQueries, so it only reflects the last call on the shared
     * instance.
     */
    public int getActualRow()
    {
        return rows;
    }
    
    /**
     * Resolves a classpath resource folder to a File and returns the absolute paths of all files
     * under it ending in ext.
     */
    public static List<String> scanFiles(final String path, final String ext) throws URISyntaxException
    {
        return scanFolder(new File(FileMisc.class.getResource(path).toURI()),ext);
    }

    /**
     * With absolutePath false each result is cut back to start at the last occurrence of path,
     * e.g. path "/sql" and file "/app/classes/sql/a.sql" give "/sql/a.sql".
     */
    public static List<String> scanResources(final String path, final String ext, final boolean absolutePath) throws URISyntaxException
    {
        if (absolutePath)
            return scanFolder(new File(FileMisc.class.getResource(path).toURI()),ext);
        else
        {
            List<String> paths = new ArrayList<>();
            for(String str : scanFolder(new File(FileMisc.class.getResource(path).toURI()),ext))
            {
                // Going through a file URI gives '/' separators, so the substring search for path
                // also works on Windows paths.
                String aux = new File(str).toURI().getPath();
                
                paths.add(aux.substring(aux.lastIndexOf(path)));
            }
            
            return paths;
        }
    }
    
    @Deprecated
    private static List<String> scanFolder(final File folder, final String ext)
    {
       List<String> list = new ArrayList<>();
       
       if (folder == null)
           return list;
       
       String[] entries = folder.list();
       if (entries == null)
           return list;
    
       for(String str : entries)
       {
           File currentFile = new File(folder.getPath(),str);
           if(currentFile.isDirectory())
               list.addAll(scanFolder(currentFile,ext));
           else 
               if (currentFile.getName().endsWith(ext))
                    list.add(currentFile.getAbsolutePath());
       }
       
       return list;
    }
    
    /**
     * Walks the whole tree and returns string paths of regular entries whose lower-cased path ends
     * with fileExtension, so the extension only matches when it is passed in lower case.
     */
    public static List<String> findFiles(final Path path, final String fileExtension) throws IOException 
    {
	if (!Files.isDirectory(path)) 
        {
            throw new IllegalArgumentException("¡Path debe de ser un directorio!");
	}
        
        // try-with-resources closes the walk stream, which holds open directory handles.
        try(Stream<Path> walk = Files.walk(path)) 
        {
	    return walk.filter(p -> !Files.isDirectory(p))
	            .map(p -> p.toString())
	            .filter(f -> f.toLowerCase().endsWith(fileExtension))
	            .collect(Collectors.toList());
	}
    }
    
    /**
     * Redraws the image into a new width × height image using bilinear, quality and antialiasing
     * hints.
     */
    public static BufferedImage resize(final BufferedImage image, final int width, final int height)
    {
        // Type 0 is TYPE_CUSTOM, which cannot be used to construct a BufferedImage, so ARGB is
        // used instead.
        int type = image.getType() == 0? BufferedImage.TYPE_INT_ARGB : image.getType();
        
        BufferedImage resizedImage = new BufferedImage(width, height, type);
        Graphics2D g = resizedImage.createGraphics();
        
        // Habilitar suavizado
        g.setComposite(AlphaComposite.Src);

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                            RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        
        return resizedImage;
    }
    
    
    /**
     * Widens an icon's canvas to ancho points at the given dpi without scaling the image itself;
     * e.g. ancho 200 at dpi 144 gives maxWidth 400, and a 300-pixel icon is then drawn at x0 50
     * when centered.
     */
    public static ImageIcon adapt(final ImageIcon image, final int dpi, final int ancho, final boolean center)
    {
        int maxWidth = ((ancho * dpi))/72;
        
        // At 72 dpi, or when the icon is already wider than maxWidth, the icon is returned
        // unchanged.
        if ((dpi != 72) &&( image.getIconWidth() <= maxWidth))
        {
            int x0;
            if (center)
            {
                x0 = (maxWidth-image.getIconWidth())/2;
                
            }
            else
                x0 = 0;
            
            BufferedImage resizedImage = new BufferedImage(maxWidth, image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = resizedImage.createGraphics();
        
            g.setComposite(AlphaComposite.Src);
            g.drawImage(image.getImage(), x0, 0, image.getIconWidth(), image.getIconHeight(), null);
            g.dispose();
            return new ImageIcon(resizedImage);
        }
        else
            return image;
    }
    
    /**
     * Decodes image bytes, scales them to width × height and returns them re-encoded as JPEG; if
     * ImageIO.read throws IllegalArgumentException the bytes are decoded again through
     * readBrokenImage.
     */
    public static byte[] resizeImagen(final byte[] imagen, final int width, final int height) throws IOException 
    {
        BufferedImage originalImage;
        try
        {
            originalImage = ImageIO.read(new ByteArrayInputStream(imagen));
        }
        catch(IllegalArgumentException e)
        {
            originalImage = readBrokenImage(new ByteArrayInputStream(imagen)); 
        }
        // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs here; transparent areas
        // are lost.
        BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = resizedImage.createGraphics();
        graphics2D.drawImage(originalImage, 0, 0, width, height, null);
        graphics2D.dispose();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(resizedImage, "jpg", baos);
        byte[] bytes = baos.toByteArray();
        baos.close();

        return bytes;
    }
    
    /**
     * Tries each ImageIO reader that accepts the stream, asking for an 8-bit grayscale destination
     * when the reader offers one, and returns the first image it decodes; returns null if none
     * succeeds.
     */
    private static BufferedImage readBrokenImage(final InputStream is) throws IOException
    {
        // get the image reader for the damaged image
        BufferedImage bufferedImage = null;
        ImageInputStream stream = ImageIO.createImageInputStream(is);
        Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
        while (iter.hasNext()) 
        {
            ImageReader reader = iter.next();
            if (reader != null) {
                // we found the reader
                ImageReadParam param = reader.getDefaultReadParam();
                // bufferedImage is still null here, so no destination is imposed and the reader
                // allocates its own image.
                param.setDestination(bufferedImage);
                // The stream is marked forward-only and metadata is ignored, which limits
                // buffering when reading the first image.
                reader.setInput(stream, true, true);
                Iterator<ImageTypeSpecifier> imageTypes = reader
                        .getImageTypes(0);
                while (imageTypes.hasNext()) {
                    ImageTypeSpecifier imageTypeSpecifier = imageTypes
                            .next();
                    int bufferedImageType = imageTypeSpecifier
                            .getBufferedImageType();
                    if (bufferedImageType == BufferedImage.TYPE_BYTE_GRAY) {
                        param.setDestinationType(imageTypeSpecifier);
                        break;
                    }
                }
                bufferedImage = reader.read(0, param);
                if (bufferedImage != null) {
                    bufferedImage.flush();
                    reader.dispose();
                    stream.close();
                    return bufferedImage;
                }
                // close the reader
                reader.dispose();
            }
        }
        stream.close();
        
        return bufferedImage;
    }
    
    /**
     * Applies a 3×3 box blur where each output pixel is the average of its nine neighbours, each
     * weighted 1/9.
     */
    public static BufferedImage blurImage(final BufferedImage image)
    {
        float ninth = 1.0f/9.0f;
        
        float[] blurKernel = 
        {
            ninth, ninth, ninth, 
            ninth, ninth, ninth, 
            ninth, ninth, ninth 
        };
        
        Map<RenderingHints.Key,Object> map = new HashMap<RenderingHints.Key,Object>();

        map.put(RenderingHints.KEY_INTERPOLATION, 
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        map.put(RenderingHints.KEY_RENDERING, 
                RenderingHints.VALUE_RENDER_QUALITY);
        map.put(RenderingHints.KEY_ANTIALIASING,  
                RenderingHints.VALUE_ANTIALIAS_ON);

        RenderingHints hints = new RenderingHints(map);
        // EDGE_NO_OP copies the one-pixel border unchanged because the kernel cannot be centred
        // there.
        BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel),
                ConvolveOp.EDGE_NO_OP, hints);
        // Passing null as destination makes the op create a new compatible image, so the input is
        // not modified.
        return op.filter(image, null);
    }

    public static List<String> readAll(final String fileName) throws IOException
    {
        return readAll(fileName, null);
    }
    
    /**
     * Reads all lines of a file in the given charset, or in the one detected by getFileEncoding
     * when encoding is null.
     */
    public static List<String> readAll(final String fileName, String encoding) throws IOException
    {
        if (encoding == null)
            encoding = getFileEncoding(fileName);
        
        List<String> lines = new ArrayList<>();
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
        
        try
        {
            // Only the exact name "UTF-8" triggers the byte-order-mark check, which affects the
            // first line only.
            if ("UTF-8".equals(encoding))
            {
                // Strip a leading byte order mark
                String linea = reader.readLine();
                // 0xFEFF is the byte order mark as decoded into a char.
                if (linea != null && !linea.isEmpty() && 0xFEFF == linea.charAt(0))
                    lines.add(linea.substring(1));
                else if (linea != null)
                    lines.add(linea);
            }
            String linea;
            while ((linea = reader.readLine()) != null)
                lines.add(linea);

            reader.close();
        }
        catch(IOException e)
        {
            reader.close();
            throw e;
        }
        
        return lines;
    }
    
    /**
     * Crea un fichero con el prefijo y el sufijo pasados como argumentos
     * y esablece el borrado del mismo en la salida de la JVM
     * 
     * El fichero creado se crea dentro del directorio TEMP del sistema
     * 
     * @param prefix
     * @param ext
     * @return
     * @throws IOException 
     */
    public static File createSessionFile(final String prefix, final String ext) throws IOException
    {
        // The suffix gets a leading dot, so ext is passed without one, e.g. "pdf" gives names
        // ending in ".pdf".
        File f = Files.createTempFile(prefix, "."+ext).toFile().getCanonicalFile();
        // The file is removed only on a normal JVM exit.
        f.deleteOnExit();
        
        return f;
    }
    
    /**
     * Returns exactly length bytes starting at offset; skipNBytes throws EOFException if the file
     * is shorter than offset, and a short read after that also throws EOFException naming the
     * file.
     */
    public static byte[] readDataFromBinaryFile(final String filename, final int offset, final int length) throws IOException
    {
        byte[] outBytes = new byte[length];
        try(FileInputStream is = new FileInputStream(filename))
        {
            is.skipNBytes(offset);
            if (is.readNBytes(outBytes, 0, length) < length)
                throw new EOFException(filename);
        }
        return outBytes;
    }
    
    public static ImageIcon getImageIconFromHex(final String hex)
    {
        // Converts the hex text to raw bytes and lets ImageIcon decode them as image data.
        return new ImageIcon(DatatypeConverter.parseHexBinary(hex));
    }
    
    /**
     * Appends every page of each input PDF, in list order, to a new document at outputFile.
     */
    public static void mergePdf(List<File> pdfFiles, String outputFile) throws IOException, DocumentException
    {
        // All readers are opened before the output is created, so a missing or unreadable input
        // fails before outputFile is written.
        List<PdfReader> pdfReaders = new ArrayList<>();
        for(File file : pdfFiles)
            pdfReaders.add(new PdfReader(file.getPath()));
        
        Document document = new Document();
        FileOutputStream fos = new FileOutputStream(outputFile);

        PdfWriter writer = PdfWriter.getInstance(document, fos);
        document.open();

        PdfContentByte directContent = writer.getDirectContent();

        for (PdfReader pdfReader : pdfReaders)
            for (int currentPdfReaderPage = 1; currentPdfReaderPage <= pdfReader.getNumberOfPages();currentPdfReaderPage++)
            {
                // Each imported page gets its own new page in the output, placed at the origin
                // without scaling, so page sizes are those of the default Document.
                document.newPage();

                PdfImportedPage pdfImportedPage = 
                        writer.getImportedPage(
                         pdfReader,
                         currentPdfReaderPage);

                directContent.addTemplate(pdfImportedPage, 0f, 0f);
            }

        fos.flush();
        // Closing the document writes the remaining PDF structure, so the output file is complete
        // only after this call.
        document.close();
        fos.close();
        // Readers are closed last because the writer copies imported page content from them while
        // finishing the document.
        for (PdfReader pdfReader : pdfReaders)
            pdfReader.close();
    }
}
