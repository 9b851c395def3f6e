/*
 * Unit tests for the static helpers in RestUtil: URI template and query parsing, data-type
 * mapping, DOM-to-text, zip and unzip, temp downloads and folder deletion. They also cover the
 * shared RestAccessTokenManager instance and Jackson's YAML factory reading JSON. All file work
 * happens under the JUnit temp directory.
 */
package oracle.cloud.connector.rest.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import oracle.cloud.connector.rest.metadata.ClientSecurityDetailModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.DataType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class RestUtilTest {
    /**
     * JUnit injects a new temporary directory for each test and deletes it afterward, so tests
     * never see each other's files.
     */
    @TempDir
    Path tmp;

    /**
     * Creates missing parent folders so nested paths like nested/b.txt can be written in one step.
     */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds an archive by hand so tests can add entries such as ../evil.txt that zipFiles would
     * not produce. Each file entry's content is its own name, and names ending in "/" become
     * directory entries with no data.
     */
    private File zipWith(String... entries) throws IOException {
        File zip = tmp.resolve("in.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(entry.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void templateParametersSkipDottedNames() {
        // Names in braces are returned in order, duplicates kept, so owner appears twice. The
        // dotted {a.b} is left out, and a path without templates gives an empty list.
        assertEquals(Arrays.asList("owner", "repo", "owner"), RestUtil.getTemplateParameters("/repos/{owner}/{repo}/{a.b}/{owner}"));
        assertTrue(RestUtil.getTemplateParameters("/plain").isEmpty());
    }

    @Test
    void queryParameterNamesAreNormalized() throws Exception {
        // Query names come back as a set: "page size" becomes page_size, the repeated a appears
        // once, and flag counts even without a value.
        assertEquals(new HashSet<String>(Arrays.asList("a", "page_size", "flag")),
                     RestUtil.getQueryParameters("/items?a=1&page size=2&flag&a=3"));
        assertTrue(RestUtil.getQueryParameters("/items").isEmpty());
    }

    @Test
    void dataTypeIgnoresCaseAndFallsBackToString() {
        // Matching ignores case. An unknown name such as date, or null, falls back to STRING.
        assertEquals(DataType.INTEGER, RestUtil.getDataType("Integer"));
        assertEquals(DataType.BOOLEAN, RestUtil.getDataType("BOOLEAN"));
        assertEquals(DataType.SHORT, RestUtil.getDataType("short"));
        assertEquals(DataType.STRING, RestUtil.getDataType("date"));
        assertEquals(DataType.STRING, RestUtil.getDataType(null));
    }

    @Test
    void nodePrintsAsXmlText() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream("<order><item>book</item></order>".getBytes(StandardCharsets.UTF_8)));
        // The text includes an XML declaration, and null input gives null instead of an exception.
        String text = RestUtil.toString(document);
        assertTrue(text.startsWith("<?xml"), text);
        assertTrue(text.contains("<item>book</item>"), text);
        assertNull(RestUtil.toString(null));
    }

    @Test
    void zipThenUnzipGivesTheFilesBack() throws Exception {
        Path source = tmp.resolve("src");
        write(source.resolve("a.txt"), "alpha");
        write(source.resolve("nested/b.txt"), "beta");
        // zipFiles writes the archive into the source folder itself. getBytesFromZip returns
        // exactly the archive file's bytes, so its length matches the file size.
        File zip = RestUtil.zipFiles(source.toFile(), "out.zip");
        assertEquals(source.resolve("out.zip").toFile(), zip);
        assertEquals(Files.size(zip.toPath()), RestUtil.getBytesFromZip(zip).length);

        File target = tmp.resolve("target").toFile();
        // The target folder does not exist yet; the checks that follow show unzipFiles creates it.
        RestUtil.unzipFiles(target, zip.getPath());
        // Entries use bare file names, so the nested file lands at the top.
        assertEquals("alpha", Files.readString(target.toPath().resolve("a.txt")));
        assertEquals("beta", Files.readString(target.toPath().resolve("b.txt")));
    }

    @Test
    void unzipRefusesEntriesOutsideTheTargetAndEmptyArchives() throws Exception {
        File target = tmp.resolve("target").toFile();
        // With target tmp/target, the entry ../evil.txt would resolve to tmp/evil.txt. The
        // IOException is raised and that file is never written.
        IOException outside = assertThrows(IOException.class, () -> RestUtil.unzipFiles(target, zipWith("../evil.txt").getPath()));
        assertTrue(outside.getMessage().contains("outside of the target"));
        assertFalse(tmp.resolve("evil.txt").toFile().exists());
        // An archive holding only a directory entry yields no files and is refused with a message
        // mentioning zero.
        IOException empty = assertThrows(IOException.class, () -> RestUtil.unzipFiles(target, zipWith("dir/").getPath()));
        assertTrue(empty.getMessage().contains("zero"));
    }

    @Test
    void downloadReplacesTheFolderAndDeleteFolderRemovesIt() throws Exception {
        Path dir = tmp.resolve("download");
        write(dir.resolve("old/stale.txt"), "stale");
        // The existing download folder is replaced, so old/stale.txt disappears and only api.json,
        // holding the stream's lines, remains.
        RestUtil.downloadToTempDir(new ByteArrayInputStream("line 1\nline 2".getBytes(StandardCharsets.UTF_8)), "api.json", dir.toString());
        assertEquals(List.of("line 1", "line 2"), Files.readAllLines(dir.resolve("api.json")));
        assertFalse(dir.resolve("old").toFile().exists());

        RestUtil.deleteFolder(dir.toFile());
        assertFalse(dir.toFile().exists());
    }

    @Test
    void accessTokenManagerIsSharedWithItsMaps() throws Exception {
        // getInstance always returns one shared instance, so client secrets and security details
        // written here stay visible to later callers in the same JVM. An unknown client gives
        // null.
        RestAccessTokenManager manager = RestAccessTokenManager.getInstance();
        assertSame(manager, RestAccessTokenManager.getInstance());
        manager.updateClientIDSecretMap("client-a", "secret-a");
        assertEquals("secret-a", RestAccessTokenManager.getInstance().getClientSecret("client-a"));
        assertNull(manager.getClientSecret("unknown"));
        manager.getClientSecurityDetailMap().put("client-a", new ClientSecurityDetailModel());
        assertTrue(RestAccessTokenManager.getInstance().getClientSecurityDetailMap().containsKey("client-a"));
    }

    @Test
    void yamlFactoryParsesJsonLikeJsonFactory() throws Exception {
        // YAML parsing accepts JSON text and produces the same tree as the plain JSON mapper,
        // while the mapper really uses the YAML factory.
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        assertEquals(new ObjectMapper().readTree("{\"a\":[1,true,\"x\"]}"), mapper.readTree("{\"a\":[1,true,\"x\"]}"));
        assertEquals("com.fasterxml.jackson.dataformat.yaml.YAMLFactory", mapper.getFactory().getClass().getName());
    }
}
