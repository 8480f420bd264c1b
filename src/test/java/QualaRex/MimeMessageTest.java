package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The MIME message facade: a message encoded with its parts decodes back to the same headers,
 * parts and bodies, and a message that breaks a MIME rule is refused.
 */
class MimeMessageTest {

    @Test
    void encodedMessageDecodesBackToItsHeadersAndParts() {
        MimeMessage out = new MimeMessage();
        out.addHeader("Subject", "Statement");
        out.addBytesPart("caf\u00e9 au lait".getBytes(StandardCharsets.UTF_8));
        out.setPartContentType(0, "text/plain");
        out.setPartCharset(0, "utf-8");
        out.setPartTransferEncoding(0, "quoted-printable");
        out.addBytesPart(new byte[] { 0, 1, 2, (byte) 0xFF });
        out.setPartDisposition(1, "attachment");
        out.setPartFileName(1, "data.bin");
        out.setPartDescription(1, "raw bytes");
        out.send();
        String body = new String(out.getBody(), StandardCharsets.US_ASCII);
        assertTrue(body.contains("caf=C3=A9 au lait"), body);
        assertTrue(body.contains("AAEC/w=="), body);
        assertTrue(out.getSubject().contains("boundary=\"" + out.getHost() + "\""), out.getSubject());

        MimeMessage in = new MimeMessage();
        in.setSubject(out.getSubject());
        in.setBody(out.getBody());
        in.parse();
        assertEquals("multipart/mixed", in.getUser());
        assertEquals(out.getHost(), in.getHost());
        assertEquals("Subject", in.getHeaderName(2));
        assertEquals("Statement", in.getHeaderValue(2));
        assertEquals(2, in.getPartCount());
        assertEquals("text/plain", in.getPartContentType(0));
        assertEquals("utf-8", in.getPartCharset(0));
        assertEquals("caf\u00e9 au lait", new String(in.getPartBytes(0), StandardCharsets.UTF_8));
        assertEquals("attachment", in.getPartDisposition(1));
        assertEquals("data.bin", in.getPartFileName(1));
        assertEquals("raw bytes", in.getPartDescription(1));
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xFF }, in.getPartBytes(1));
    }

    @Test
    void aBinaryPartGivenOnlyAContentTypeIsSentInBase64() {
        MimeMessage out = new MimeMessage();
        out.addBytesPart(new byte[] { 0, 1, 2, (byte) 0xFF });
        out.setPartContentType(0, "application/pdf");
        out.send();
        String body = new String(out.getBody(), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("Content-Transfer-Encoding: base64\r\n\r\nAAEC/w==\r\n"), body);

        MimeMessage in = new MimeMessage();
        in.setSubject(out.getSubject());
        in.setBody(out.getBody());
        in.parse();
        assertEquals("application/pdf", in.getPartContentType(0));
        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xFF }, in.getPartBytes(0));
    }

    @Test
    void messageWithAnotherMimeVersionIsRefusedWhenTheVersionIsRequired() {
        String message = "MIME-Version: 1.1\r\nContent-Type: multipart/mixed; boundary=b\r\n\r\n"
            + "--b\r\nContent-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
        MimeMessage in = new MimeMessage();
        in.getAttribute("RequireVersionHeader=true");
        WrappedException e = assertThrows(WrappedException.class,
            () -> in.loadFromStream(new ByteArrayInputStream(message.getBytes(StandardCharsets.US_ASCII))));
        assertEquals(281, e.getErrorCode());

        MimeMessage lenient = new MimeMessage();
        lenient.loadFromStream(new ByteArrayInputStream(message.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("hello", new String(lenient.getPartBytes(0), StandardCharsets.US_ASCII));
    }
}
