package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Encoding parts into one multipart message and parsing a message back into its parts.
 */
class MimeDocumentTest {

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void encodedPartsParseBackWithTheirHeadersAndDecodedBodies() throws Exception {
        MimeDocument out = new MimeDocument(null, null);
        out.config(new NameValuePair("IncludeHeaders=true"));
        out.addPart(new MimePart("Content-Type: text/plain", ascii("first part\r\nline two")));
        MimePart binary = new MimePart("Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64",
            new byte[] { 0, 1, 2, (byte) 0xFF });
        binary.setEncodingIndex(2);
        out.addPart(binary);
        out.encodeToBytes();
        byte[] message = out.getRootBytes();
        assertTrue(new String(message, StandardCharsets.US_ASCII).contains("\r\nAAEC/w==\r\n"));

        MimeDocument in = new MimeDocument(null, null);
        in.setRootBytes(message);
        in.runAction(2);
        assertEquals(2, in.getParts().size());
        assertEquals("text/plain", in.getPart(0).getContentType());
        assertEquals("first part\r\nline two", new String(in.getPartBytes(0), StandardCharsets.US_ASCII));
        assertEquals("application/octet-stream", in.getPart(1).getContentType());
        assertEquals(4, in.getPartBytes(1).length);
        assertEquals((byte) 0xFF, in.getPartBytes(1)[3]);
    }

    @Test
    void quotedPrintableAndEncodedWordsAreDecodedOnParse() throws Exception {
        String message = "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"xyz\"\r\n\r\n"
            + "preamble\r\n--xyz\r\n"
            + "Content-Type: text/plain; charset=utf-8\r\n"
            + "Content-Transfer-Encoding: quoted-printable\r\n"
            + "Content-Disposition: attachment; filename=\"=?UTF-8?B?R3LDvMOfZS50eHQ=?=\"\r\n\r\n"
            + "caf=C3=A9 =\r\nau lait\r\n--xyz--\r\n";
        MimeDocument in = new MimeDocument(null, null);
        in.setRootBytes(ascii(message));
        in.runAction(2);
        assertEquals(1, in.getParts().size());
        assertEquals("café au lait", new String(in.getPartBytes(0), StandardCharsets.UTF_8));
        assertEquals("Grüße.txt", in.getPart(0).fileName);
    }

    @Test
    void headerEventsCarryTheIndexOfTheirPart() throws Exception {
        String message = "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n"
            + "Content-Type: text/plain\r\n\r\none\r\n--b\r\n"
            + "Content-Type: text/html\r\n\r\ntwo\r\n--b--\r\n";
        java.util.List<String> events = new java.util.ArrayList<>();
        MimeDocument in = new MimeDocument(new ResponseListener() {
            public void onData(int index, String name, byte[] data) { events.add(index + " " + new String(data, StandardCharsets.US_ASCII)); }
            public void onProgress(int received) { }
        }, null);
        in.setRootBytes(ascii(message));
        in.runAction(2);
        assertEquals(java.util.List.of("-1 multipart/mixed; boundary=b", "0 text/plain", "1 text/html"), events);
    }

    @Test
    void missingClosingBoundaryFailsUnlessAllowed() throws Exception {
        String message = "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n"
            + "Content-Type: text/plain\r\n\r\nno end";
        MimeDocument strict = new MimeDocument(null, null);
        strict.setRootBytes(ascii(message));
        CodedException2 e = org.junit.jupiter.api.Assertions.assertThrows(CodedException2.class, () -> strict.runAction(2));
        assertEquals(282, e.getErrorCode());

        MimeDocument lenient = new MimeDocument(null, null);
        lenient.setAllowMissingBoundary(true);
        lenient.setRootBytes(ascii(message));
        lenient.runAction(2);
        assertEquals("no end", new String(lenient.getPartBytes(0), StandardCharsets.US_ASCII));
    }
}
