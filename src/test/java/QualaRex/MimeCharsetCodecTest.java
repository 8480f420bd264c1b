package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class MimeCharsetCodecTest {

    @Test
    void nonAsciiHeaderIsEncodedAsBase64WordAndDecodedBack() {
        MimeCharsetCodec codec = new MimeCharsetCodec(false);
        codec.setMode(0);
        String encoded = codec.encodeHeader("Grüße aus Köln", 76);
        assertTrue(encoded.contains("=?UTF-8?B?"), encoded);
        assertEquals("Grüße aus Köln", codec.decodeHeader(encoded).replace("\r\n", ""));
    }

    @Test
    void qEncodedWordTurnsUnderscoresIntoSpaces() {
        MimeCharsetCodec codec = new MimeCharsetCodec(false);
        assertEquals("Hello World", codec.decodeHeader("=?US-ASCII?Q?Hello_World?="));
    }

    @Test
    void nonAsciiHeaderWithASmallLineLengthIsEncodedWhole() {
        MimeCharsetCodec codec = new MimeCharsetCodec(false);
        codec.setMode(0);
        String encoded = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> codec.encodeHeader("Grüße aus Köln", 26));
        assertEquals("Grüße aus Köln", codec.decodeHeader(encoded).replace("\r\n", ""));
    }

    @Test
    void anUnfinishedEncodedWordIsKeptAsText() {
        MimeCharsetCodec codec = new MimeCharsetCodec(false);
        assertEquals("Re: =?UTF-8?=B?x", codec.decodeHeader("Re: =?UTF-8?=B?x"));
    }

    @Test
    void aBodyStartingWithALineBreakAndADotLineIsDotStuffed() {
        ByteArrayBuilder body = new ByteArrayBuilder();
        body.appendBytes("\n.\nTotal\n.\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals("\n..\nTotal\n..\n", new String(MimeCharsetCodec.foldLines(body).toArray(), StandardCharsets.US_ASCII));
    }

    @Test
    void longAsciiHeaderIsFoldedAtWhitespace() {
        MimeCharsetCodec codec = new MimeCharsetCodec(false);
        codec.setMode(0);
        String text = "word word word word word word word word word word word word word word word word";
        String encoded = codec.encodeHeader(text, 40);
        assertTrue(encoded.contains("\r\n"), encoded);
        assertEquals(text, encoded.replace("\r\n", ""));
    }
}
