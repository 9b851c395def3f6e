/*
 * Static helpers shared by the connector: parsing href templates and query strings, mapping type
 * names to DataType, serialising DOM nodes to XML text, building the OAuth callback URL from
 * WebLogic domain settings, and zipping, unzipping, downloading and deleting files on disk. The
 * methods hold no shared mutable state; the only static fields are the template pattern and a copy
 * buffer size. The zip helpers call the private extractFile, populateFilesList, getFileName and
 * safeClose* methods. Failures inside cleanup go through logDebug at FINE level on the
 * "oracle.soa.adapter.cloud" logger instead of being rethrown.
 */
package oracle.cloud.connector.rest.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.MediaType;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;
import oracle.jrf.Port;
import oracle.jrf.PortConfig;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.tip.tools.ide.adapters.cloud.api.model.DataType;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.provider.ManagementService;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

/**
 * This class holds the utility methods relevant to connector.
 *
 */
public class RestUtil {

    /**
     * Pattern to detect template parameters
     */
    private static Pattern templateParameterPattern = Pattern.compile("\\{([^}.]+)\\}");
    /**
     * Buffer size used by zipFiles when copying each source file into the archive.
     */
    private static final int BYTE_SIZE = 2048;

    /**
     * Builds a Jersey request builder for targetURL with a fresh Client on every call, the given
     * Accept type and one header per map entry; every key in headerMap must be a String or the
     * cast fails with ClassCastException.
     */
    private static WebResource.Builder getBuilder(String targetURL, Map headerMap, MediaType acceptMediaType) {
        Client client = null;
        WebResource.Builder requestBuilder = null;
        client = Client.create();
        WebResource webResource = client.resource(targetURL);

        requestBuilder = webResource.accept(acceptMediaType);

        for (Iterator iteratorHeaders= headerMap.keySet().iterator(); iteratorHeaders.hasNext();) {
            String key = (String)iteratorHeaders.next();
            Object value = headerMap.get(key);
            requestBuilder.header(key, value);
        }

        return requestBuilder;
    }

    /**
     * get a list of template parameters in the given href
     * @param href
     * @return
     */
    public static List<String> getTemplateParameters(String href) {
        // Each match of templateParameterPattern adds the text between the braces, in order of
        // appearance and with duplicates kept; for example "/users/{id}/orders/{orderId}" gives
        // [id, orderId], while "{a.b}" is skipped because the pattern excludes dots.
        List<String> templateParameters = new ArrayList<String>();
        Matcher matcher = templateParameterPattern.matcher(href);
        while (matcher.find()) {
            String match = matcher.group(1);
            templateParameters.add(match);
        }

        return templateParameters;
    }

    /**
     * get a set of query parameter names in the given href
     * @param href
     * @return
     */
    public static Set<String> getQueryParameters(String href) throws URISyntaxException {
        Set<String> queryNames = new HashSet<String>();
        // Only text after the first '?' is parsed; a string without '?' yields an empty set.
        int index = href.indexOf("?");
        if(index != -1) {
            String queryStr = href.substring(index+1);
            String[] params = queryStr.split("&");
            for(String param : params) {
                String name = param.split("=")[0];
                // Names are passed through RESTTranslatorUtil.normalizedXMLName before being
                // stored, so callers compare against normalized names, not the raw query text.
                name = RESTTranslatorUtil.normalizedXMLName(name);
                queryNames.add(name);
            }
            
        }
        return queryNames;
    }
    
    

    /**
     * Maps a type name to DataType case-insensitively, so "Integer" and "INTEGER" both give
     * INTEGER; null and any name not listed (for example "long") fall back to STRING.
     */
    public static DataType getDataType(String actualType) {
        if (actualType == null) {
            return DataType.STRING;
        }
        if (actualType.equalsIgnoreCase("string")) {
            return DataType.STRING;
        } else if (actualType.equalsIgnoreCase("integer")) {
            return DataType.INTEGER;
        } else if (actualType.equalsIgnoreCase("double")) {
            return DataType.DOUBLE;
        } else if (actualType.equalsIgnoreCase("boolean")) {
            return DataType.BOOLEAN;
        } else if (actualType.equalsIgnoreCase("float")) {
            return DataType.FLOAT;
        } else if (actualType.equalsIgnoreCase("short")) {
            return DataType.SHORT;
        }else {
            return DataType.STRING;
        }
    }

    
    /**
     * Returns the node as XML text, or null if both serialisations fail; exceptions are logged at
     * FINE and never propagate to the caller.
     */
    public static String toString(Node node ) {
        try {
            // XMLNode instances are printed with their own print method first; if that throws,
            // control falls through to the generic Transformer path below.
            if ( node instanceof XMLNode) {
                try {
                    StringWriter sw = new StringWriter();
                    ((XMLNode)node).print(sw);
                    return sw.toString();
                }
                catch( Exception e) {
                    logDebug("Trying the other serialization", e);
                }
            }
            node.normalize();
            // The fallback writes through printNode into an in-memory StreamResult, so the text is
            // UTF-8 indented XML.
            StringWriter stringWriter = new StringWriter();
            StreamResult result = new StreamResult( stringWriter );
            printNode(node, result);
            return stringWriter.toString();
        }
        catch(Exception e) {
            logDebug("Cannot print the document to a string.", e);
            return null;
        }
        
    }
    
    /*
     * print the Node to Result specified
     */

    public static void printNode(Node node, Result result) throws Exception {
        /* Normalize the document  */
        node.normalize();
        // A default Transformer with no stylesheet copies the DOM unchanged into result; the
        // properties below only control the XML method, UTF-8 encoding and indentation.
        DOMSource source= new DOMSource(node); //wrap a node in a source            
        Transformer transformer =
            TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(source, result);

    }

    
    /**
     * Builds the OAuth callback URL from the first cluster of the running WebLogic domain, falling
     * back to the admin server's port when no frontend port is set.
     */
    public static String getRedirectURL() throws Exception {
        int port = 0;
        String host = null;
        String url = null ;

        // The kernel identity is fetched inside doPrivileged because
        // ManagementService.getRuntimeAccess requires it to read the domain configuration.
        AuthenticatedSubject KID = (AuthenticatedSubject) AccessController.doPrivileged (PrivilegedActions.getKernelIdentityAction());
        DomainMBean dm = ManagementService.getRuntimeAccess(KID).getDomain();
        ClusterMBean[] clusters = dm.getClusters();

        if (clusters.length > 0) {
            if (clusters[0].getFrontendHTTPSPort() != 0) {
                port = clusters[0].getFrontendHTTPSPort();
                host = clusters[0].getFrontendHost();
                url = "https://" + host + ":" + port;
            } else if (clusters[0].getFrontendHTTPPort() != 0) {
                port = clusters[0].getFrontendHTTPPort();
                host = clusters[0].getFrontendHost();
                url = "http://" + host + ":" + port;
            } else {
                // A cluster with neither frontend port set uses the admin server address just as
                // an unclustered domain does.
                url = getAdminServerNamePort(url, host, port);
            }
        } else {
            url = getAdminServerNamePort(url, host, port);
        }
        // The fixed callback path is appended to whatever base URL was chosen above.
        url += "/icsapis/agent/oauth/callback";
        return url;
    }

    /**
     * Returns the admin server's URL from its port configuration, preferring the SSL port and then
     * the plain HTTP port; when neither is configured, the url argument comes back unchanged.
     */
    private static String getAdminServerNamePort(String url, String host, int port) throws Exception {
        ServerPlatformSupport inst = null;
        Port httpPort = null;
        try {
            // Any failure to obtain the platform support instance is replaced by a generic
            // Exception, so the original cause is not passed on to the caller.
            inst = ServerPlatformSupportFactory.getInstance();
        } catch (Exception e) {
            throw new Exception("Error in retrieving the ServerPlatformSupport instance");
        }

        if (inst != null) {
            String adminServer;
            try {
                adminServer = inst.getAdminServerName().toString();
                // getPortConfig throws on PortabilityLayerException; that and any other failure in
                // this block become the single "Could not obtain Admin server host and port."
                // exception.
                PortConfig portConfig = getPortConfig(inst, adminServer);

                if (portConfig != null && httpPort == null) {
                    httpPort = portConfig.getHttpSslPort();
                    if (httpPort == null) {
                        httpPort = portConfig.getHttpPort();
                    }
                }
            } catch (Exception e) {
                throw new Exception("Could not obtain Admin server host and port.");
            }

            if (httpPort != null) {
                host = httpPort.getHost();
                port = httpPort.getPort();
                // The returned URL comes from Port.getURLString(); the host and port values
                // assigned here are local to this method and do not reach the caller.
                url = httpPort.getURLString();
            }
        } else {
            logDebug("Could not obtain ServerPlatformSupport object. ServerPlatformSupport is :\" +\n" + inst);
            throw new Exception("Could not obtain ServerPlatformSupport object.");
        }
        return url;
    }

    /**
     * Returns null when inst is null; a PortabilityLayerException from the lookup is rethrown as a
     * plain Exception with a fixed message.
     */
    private static PortConfig getPortConfig(ServerPlatformSupport inst, String server) throws Exception {
        PortConfig portConfig = null;
        if (inst != null) {
            try {
                portConfig = inst.getPortConfig(server);
            } catch (PortabilityLayerException e) {
                logDebug("Could not obtain PortConfig object. PortConfig is :" + portConfig);
                throw new Exception("Could not obtain PortConfig object.");
            }
        }
        return portConfig;
    }
    
    /**
     * Extracts every entry of zipFile under destDir, creating destDir and its parents if absent;
     * it throws IOException if the archive holds no file entries, even when it holds directory
     * entries.
     */
    public static void unzipFiles(File destDir, String zipFile) throws IOException {
        Logger utilLogger = Logger.getLogger("oracle.soa.adapter.cloud");
        // Log this method
        if(utilLogger.isLoggable(Level.FINE)){
            utilLogger.fine(" Unzipping files in  - " + zipFile);
        }
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipInputStream zipIn = null;
        try {
            zipIn = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = zipIn.getNextEntry();
            ArrayList<String> extractedFileList = new ArrayList<String>();
            // The canonical destination is computed once so each entry's canonical path can be
            // compared against it below.
            String destPath = destDir.getCanonicalPath();
            while (entry != null) {
                try {
                    String filePath = destDir + File.separator + entry.getName();
                    // reject entries that would be written outside the target directory
                    String entryPath = new File(filePath).getCanonicalPath();
                    // An entry that resolves outside destDir, such as "../x.txt", fails this
                    // prefix test and aborts extraction; appending the separator stops a sibling
                    // like "/tmp/outX" from matching "/tmp/out".
                    if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                    }
                    // extractFile creates no parent directories, so a nested file entry can only
                    // be written if its folder exists already, for example from an earlier
                    // directory entry.
                    if (!entry.isDirectory()) {
                        extractFile(zipIn, filePath, extractedFileList);
                    } else {
                        File dir = new File(filePath);
                        dir.mkdir();
                    }
                } finally {
                    // closeEntry runs in finally so the stream is positioned at the next entry
                    // even when extracting this one fails.
                    zipIn.closeEntry();
                }
                entry = zipIn.getNextEntry();
            }
            // The list only counts files written by extractFile; directory entries are not added.
            if (extractedFileList.size() == 0) {
                throw new IOException("File count in zip file is zero");
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (zipIn != null)
                    zipIn.close();
            } catch (IOException e) {
                throw e;
            }
        }

    }
    
    /**
     * Copies the current entry's bytes to filePath in 6 KB chunks; ZipInputStream.read returns -1
     * at the end of the current entry, not the whole archive.
     */
    private static void extractFile(ZipInputStream zipIn, String filePath, ArrayList<String> extractedFileList) throws IOException {

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
            byte[] bytesIn = new byte[6 * 1024];
            int read;
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        }
        // The path is recorded only after the file was fully written and closed, so a failed write
        // leaves it out of the count.
        extractedFileList.add(filePath);
    }
    
    /**
     * Builds srcDir/zipFileName from every regular file under srcDir, recursively, at best
     * compression, and returns that File; IOExceptions surface as CloudApplicationAdapterException
     * with the same message.
     */
    public static File zipFiles(File srcDir, String zipFileName) throws CloudApplicationAdapterException {
        Logger utilLogger = Logger.getLogger("oracle.soa.adapter.cloud");
        File zippedFile = new File(srcDir, zipFileName);
        if(utilLogger.isLoggable(Level.FINE)){
            utilLogger.fine(" zipping files.. " + "\n");
        }
        try {
            List<String> filesListInDir = new ArrayList<String>();
            // Files are listed before the output stream creates the zip, so the new archive is not
            // in its own input list.
            populateFilesList(srcDir, filesListInDir);
            FileOutputStream fos = new FileOutputStream(zippedFile.getAbsolutePath());
            ZipOutputStream zos = new ZipOutputStream(fos);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            FileInputStream fis = null;
            try {
                for (String filePath : filesListInDir) {
                    try {
                    	ZipEntry ze = new ZipEntry(RestUtil.getFileName(filePath));
                        zos.putNextEntry(ze);
                        fis = new FileInputStream(filePath);
                        byte[] buffer = new byte[BYTE_SIZE];
                        int len;
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    } finally{
                        // Each entry and its input stream are closed after every file whether or
                        // not copying succeeded; close failures are logged, not thrown.
                        safeCloseEntry(zos);
                        safeClose(fis);
                    }                   
                }
            }finally{
                // The zip stream is closed before the file stream, so the zip's central directory
                // is written out before the underlying file closes.
                safeClose(zos);
                safeClose(fos);
            }
            return zippedFile;
        } catch (IOException ioe) {
            if(utilLogger.isLoggable(Level.FINE)){
                utilLogger.fine(ioe.getMessage());
            }
            throw new CloudApplicationAdapterException(ioe.getMessage());
        } 
    }

    /**
     * Walks dir depth-first and appends the absolute path of each regular file; anything that is
     * not a file is recursed into, and listFiles returning null ends that branch.
     */
    private static void populateFilesList(File dir, List<String> filesListInDir) throws IOException {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    filesListInDir.add(file.getAbsolutePath());
                } else {
                    populateFilesList(file, filesListInDir);
                }
            }
        }
    }

    /**
     * Each safeClose* and safeCloseEntry accepts null and logs, rather than throws, any
     * IOException, so cleanup in finally blocks cannot hide the original exception.
     */
    private static void safeClose(InputStream is) {
        if (is!=null) {
            try {
                is.close();
            } catch (IOException e) {
                RestUtil.logDebug("Safeclose inputstream exception. ", e);
            }
        }
    }
    public static void safeClose(Reader rdr) {
        if (rdr!=null) {
             try {
                rdr.close();
            } catch (IOException ignored) {
                RestUtil.logDebug("Safeclose reader exception. ", ignored);
            }
        }
    }
    
    /**
     * Flush and closeEntry are attempted independently, so a failed flush still lets the entry be
     * closed.
     */
    private static void safeCloseEntry(ZipOutputStream zos) {
        if (zos != null) {
            try {
                zos.flush();
            } catch (IOException e) {
                RestUtil.logDebug("Safecloseentry flush exception. ", e);
            }
            try {
                zos.closeEntry();
            } catch (IOException e) {
                RestUtil.logDebug("Safecloseentry exception. ", e);
            }
        }
    }

    /**
     * The writer is flushed before closing so buffered text is pushed out even if close later
     * fails.
     */
    public static void safeClose(Writer wrtr) {
        if (wrtr!=null) {
            try {
                wrtr.flush();
            } catch (IOException ignored) {
                RestUtil.logDebug("Safeclose writer flush exception. ", ignored);
            }
            try {
                wrtr.close();
            } catch (IOException ignored) {
                RestUtil.logDebug("Safeclose writer exception. ", ignored);
            }
        }
    }
    
    /**
     * Same flush-then-close order as the Writer variant, each step logged separately on failure.
     */
    private static void safeClose(OutputStream os) {
        if (os!=null) {
            try {
                os.flush();
            } catch (IOException e) {
                RestUtil.logDebug("Safeclose outputstream flush exception. ", e);
            }
            try {
                os.close();
            } catch (IOException e) {
                RestUtil.logDebug("Safeclose outputstream exception. ", e);
            }
        }
    }

    /**
     * Returns the text after the last platform separator, e.g. "/tmp/src/a/x.txt" gives "x.txt"; a
     * path with no separator is returned unchanged.
     */
    private static String getFileName(String filePath) {
        Logger utilLogger = Logger.getLogger("oracle.soa.adapter.cloud");
        int idx = -1;
        String fileName = filePath;
        idx = filePath.lastIndexOf(File.separator);
        if (idx != -1) {
            fileName = filePath.substring(idx + 1, filePath.length());
        }
        if(utilLogger.isLoggable(Level.FINE)){
            utilLogger.fine(" zipping localized files to " + fileName);
        }
        return fileName;
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks.
     */
    public static byte[] getBytesFromZip(File zippedFile) throws IOException {
        // read fills the buffer from index 0 and returns the count read, so each write copies
        // exactly that many bytes; -1 marks end of file.
        int start = 0;
        int length = 1024;
        int offset = -1;
        byte[] bytes = new byte[length];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream fileInputStream = new FileInputStream(zippedFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream)) {
            while ((offset = bufferedInputStream.read(bytes, start, length)) != -1) {
                byteArrayOutputStream.write(bytes, start, offset);
            }
            // Closing a ByteArrayOutputStream keeps its contents readable, so toByteArray below
            // still returns the full data.
            RestUtil.safeClose(byteArrayOutputStream);
        } catch (IOException ioException) {
            throw ioException;
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * Recreates the given directory, removing any existing file or folder of that name.
     * @param dirName
     */
    private static void createDirectoryToDownload(String dirName){
        Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Creating Temporary directory " + dirName);
        }
        File f = new File(dirName);
        if (f.exists()) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info(" File with the name " + dirName + " already exists");    
            }
            if (f.isDirectory()) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info(" File " + dirName + " is a directory");
                }
                deleteFolder(f);
                if (logger.isLoggable(Level.INFO)) {
                    logger.info(" Folder " + dirName + " is deleted");
                }
            } else {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info(" File " + dirName + " is a file");
                }
                f.delete();
                if (logger.isLoggable(Level.INFO)) {
                    logger.info(" File " + dirName + " is deleted");
                }
            }
        } 
        f.mkdir();
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Created the directory " + dirName);
        }
    }

    /**
     * Writes the stream line by line into a freshly created directory.
     * @param is
     * @param fileName
     * @param dirPath
     * @throws IOException
     */
    public static void downloadToTempDir(InputStream is, String fileName, String dirPath) throws IOException {
        Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Download to Temporary Directory ");
        }
        createDirectoryToDownload(dirPath);
        String pathToWriteTo = dirPath + File.separator + fileName;
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Path to write the file " + pathToWriteTo);
        }
        // Reader and writer both use the platform default charset, so only character data
        // round-trips; bytes that do not decode are altered.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is));
            BufferedWriter bw = new BufferedWriter(new FileWriter(new File(pathToWriteTo)))) {
            String inputLine = null;
            if (logger.isLoggable(Level.INFO)) {
                logger.info(" File writing starting .. ");
            }
            while ((inputLine = br.readLine()) != null) {
                // Every line, including the last, is written with the system line separator, so
                // "a\r\nb" becomes "a" + separator + "b" + separator, not the original bytes.
                bw.write(inputLine + System.getProperty("line.separator"));
            }
            bw.flush();
        }
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" File Writing Complete ..");
        }
    }
    
    /**
     * Deletes the folder and all of its contents.
     * @param folder
     */
    public static void deleteFolder(File folder) {
        // Deletes children depth-first before the folder itself, since File.delete fails on a
        // non-empty directory; delete results are ignored, so some files may remain without any
        // error being raised.
        Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
        String absPath = folder.getAbsolutePath();
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Deleting the folder " + absPath);
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
        if (logger.isLoggable(Level.INFO)) {
            logger.info(" Folder " + absPath + " is deleted ");
        }
    }
    
    /**
     * Logs msg and the stack trace of e at FINE; nothing is built or logged when FINE is disabled.
     */
    public static void logDebug(String msg, Exception e) {
        Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, msg, e);
        }
    }

    /**
     * Same FINE-level logging without an exception, used where there is no exception to attach.
     */
    public static void logDebug(String msg) {
        Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, msg);
        }
    }
    
    
}
