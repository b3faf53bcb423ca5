/*
 * Tests for MultipartRequest that build a multipart/form-data POST in memory and check what the
 * upload exposes: form fields, query-string parameters, stored files and their content types. The
 * request and session are dynamic proxies that answer only the few calls the parser makes; every
 * other call returns null. The session id names the subfolder of the temporary root where files
 * must be written. Other tests cover file names with parent-folder parts, a long unbroken line,
 * malformed bodies that must raise IOException, and a body cut off before its closing boundary.
 */
package com.seldevia.web.env.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads read by MultipartRequest (through MultipartParser): form fields, files and the query
 * string of a multipart/form-data POST, and what a malformed body does.
 */
public class MultipartRequestRulesTest
{
    /**
     * Each test gets a fresh folder as the upload root, so stored files never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String CRLF = "\r\n";

    /** the bytes of the file part: a boundary-like line, a lone CR, binary bytes, a final line break */
    private static final byte[] FILE_CONTENT = concat(
        ("line1" + CRLF + "--XyZnot-a-boundary" + CRLF + "a\rb\n" + CRLF).getBytes(StandardCharsets.ISO_8859_1),
        new byte[] { 0, (byte)0xff, '\r', '\n' });

    private static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String field(String name, String value)
    {
        // The CRLF after the value belongs to the next delimiter, so the parsed value ends right
        // before it; field("a", "1") must yield "1".
        return "--XyZ" + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF + value + CRLF;
    }

    /**
     * The stream reads one byte at a time from the body. getCharacterEncoding returns UTF-8, which
     * is the charset that bytes(...) uses to encode the field text.
     */
    private static HttpServletRequest request(final String contentType, final String query, byte[] body)
    {
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        final ServletInputStream stream = new ServletInputStream()
        {
            public int read()
            {
                return in.read();
            }
        };
        // getId is the only session call that returns a value; the tests expect it as the folder
        // name "upload-session" under the root.
        final HttpSession session = (HttpSession)Proxy.newProxyInstance(MultipartRequestRulesTest.class.getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getId") ? "upload-session" : null);
        final int length = body.length;
        return (HttpServletRequest)Proxy.newProxyInstance(MultipartRequestRulesTest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getContentType": return contentType;
                    case "getInputStream": return stream;
                    // The content length is the exact byte count of the body.
                    case "getContentLength": return length;
                    case "getCharacterEncoding": return "UTF-8";
                    case "getQueryString": return query;
                    case "getSession": return session;
                    default: return null;
                }
            });
    }

    /**
     * The temporary root is passed as the save directory.
     */
    private MultipartRequest parse(String contentType, String query, byte[] body) throws IOException
    {
        return new MultipartRequest(request(contentType, query, body), tmp.getRoot().getPath());
    }

    /**
     * Names are sorted, so the assertions do not depend on the order of the enumeration.
     */
    private static List<String> names(java.util.Enumeration e)
    {
        List<String> list = new ArrayList<String>(Collections.list(e));
        Collections.sort(list);
        return list;
    }

    @Test
    public void fieldsFilesAndQueryStringOfAWellFormedUpload() throws IOException
    {
        // The body covers a preamble before the first boundary, UTF-8 text, a repeated field, a
        // value with its own CRLF, a file with a Windows client path, a file field with an empty
        // filename, and an epilogue after the closing delimiter.
        byte[] body = concat(
            bytes("preamble" + CRLF),
            bytes(field("title", "Ærø 日本")),
            bytes(field("tag", "one")),
            bytes(field("tag", "two" + CRLF + "lines")),
            bytes("--XyZ" + CRLF + "Content-Disposition: form-data; name=\"file\"; filename=\"C:\\Users\\me\\report.txt\"" + CRLF
                  + "Content-Type: text/plain" + CRLF + CRLF),
            FILE_CONTENT,
            bytes(CRLF + "--XyZ" + CRLF + "Content-Disposition: form-data; name=\"none\"; filename=\"\"" + CRLF
                  + "Content-Type: application/octet-stream" + CRLF + CRLF + CRLF
                  + "--XyZ--" + CRLF + "epilogue"));
        // The boundary is quoted in the header; the test expects the quotes to be removed, so XyZ
        // still matches the body.
        MultipartRequest upload = parse("multipart/form-data; boundary=\"XyZ\"", "mode=import&tag=q", body);

        assertEquals("Ærø 日本", upload.getParameter("title"));
        assertEquals("import", upload.getParameter("mode"));
        // the query string's values come first; getParameter gives the last value
        assertArrayEquals(new String[] { "q", "one", "two" + CRLF + "lines" }, upload.getParameterValues("tag"));
        assertEquals("two" + CRLF + "lines", upload.getParameter("tag"));
        // After sorting, the first name is "mode", which shows that query-string names are listed
        // with the form fields.
        assertEquals(Collections.singletonList("mode"), names(upload.getParameterNames()).subList(0, 1));

        // the file is stored under the session's folder with the last part of the client path
        assertEquals(java.util.Arrays.asList("file", "none"), names(upload.getFileNames()));
        File stored = new File(upload.getFilesystemName("file"));
        assertEquals("report.txt", stored.getName());
        assertTrue(stored.getPath().startsWith(new File(tmp.getRoot(), "upload-session").getPath()));
        // Every byte of FILE_CONTENT is kept, including the line that starts like the boundary,
        // the lone CR and its own final CRLF; only the CRLF before the delimiter is dropped.
        assertArrayEquals(FILE_CONTENT, Files.readAllBytes(stored.toPath()));
        assertEquals(stored, upload.getFile("file"));
        assertEquals("text/plain", upload.getContentType("file"));
        // a file field left empty is known, without a file
        assertNull(upload.getFilesystemName("none"));
        assertNull(upload.getContentType("none"));
    }

    @Test
    public void fileNamesCannotLeaveTheUploadFolder() throws IOException
    {
        // One filename climbs out through "../.." and the other is just "..".
        byte[] body = bytes(
            "--XyZ" + CRLF + "Content-Disposition: form-data; name=\"up\"; filename=\"../../evil.txt\"" + CRLF + CRLF
            + "x" + CRLF
            + "--XyZ" + CRLF + "Content-Disposition: form-data; name=\"dots\"; filename=\"..\"" + CRLF + CRLF
            + "y" + CRLF
            + "--XyZ--" + CRLF);
        MultipartRequest upload = parse("multipart/form-data; boundary=XyZ", null, body);
        File stored = new File(upload.getFilesystemName("up"));
        assertEquals("evil.txt", stored.getName());
        // Canonical paths are compared so that any ".." left in the stored path cannot pass the
        // prefix check.
        assertTrue(stored.getCanonicalPath().startsWith(new File(tmp.getRoot(), "upload-session").getCanonicalPath()));
        // a name that is a parent folder is not written at all
        assertFalse(names(upload.getFileNames()).contains("dots"));
        // Nothing may appear directly in the root, where "../../evil.txt" would have pointed once
        // the session folder is counted.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void aFileWithALongLineAfterALineBreakIsStoredWhole() throws IOException
    {
        // 70000 bytes with no line break follow a short line, so a line much longer than usual
        // must still be stored whole.
        byte[] longLine = new byte[70000];
        java.util.Arrays.fill(longLine, (byte)'x');
        byte[] content = concat(bytes("a" + CRLF), longLine);
        byte[] body = concat(
            bytes("--XyZ" + CRLF + "Content-Disposition: form-data; name=\"file\"; filename=\"data.bin\"" + CRLF
                  + "Content-Type: application/octet-stream" + CRLF + CRLF),
            content,
            bytes(CRLF + "--XyZ--" + CRLF));
        MultipartRequest upload = parse("multipart/form-data; boundary=XyZ", null, body);
        assertArrayEquals(content, Files.readAllBytes(upload.getFile("file").toPath()));
    }

    @Test
    public void malformedUploadsAreRefused()
    {
        String good = "multipart/form-data; boundary=XyZ";
        // Each row is a content type and a body; the constructor must refuse each one with an
        // IOException.
        Object[][] cases = {
            { "application/x-www-form-urlencoded", field("a", "1") + "--XyZ--" },  // not multipart
            { "multipart/form-data", field("a", "1") + "--XyZ--" },                // no boundary named
            { good, "a=1&b=2" },                                                   // no boundary in the body
            { good, "--XyZ" + CRLF + "Content-Type: text/plain" + CRLF + CRLF + "1" + CRLF + "--XyZ--" }, // no disposition
        };
        for (Object[] c : cases)
        {
            try
            {
                parse((String)c[0], null, bytes((String)c[1]));
                fail("accepted: " + c[0] + " / " + c[1]);
            }
            catch (IOException e)
            {
                // the upload is refused
            }
        }
    }

    @Test
    public void bodyEndingWithoutClosingBoundaryKeepsWhatWasSent() throws IOException
    {
        // The stream ends after the CRLF of the last field, with no closing "--XyZ--"; both fields
        // must still be read.
        MultipartRequest upload = parse("multipart/form-data; boundary=XyZ", null,
                                        bytes(field("a", "1") + field("b", "partial")));
        assertEquals("1", upload.getParameter("a"));
        assertEquals("partial", upload.getParameter("b"));
    }
}
