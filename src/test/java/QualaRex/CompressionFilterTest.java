package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

/** The compression filter's modes and the zlib codec's message-by-message use. */
class CompressionFilterTest {

    @Test
    void filterModesGiveGzipZlibAndRawDeflate() throws Exception {
        byte[] data = CompressionStreamsTest.sample();
        CompressionFilter filter = new CompressionFilter(null, null);

        filter.setMode(CompressionFilter.MODE_GZIP);
        byte[] gz = filter.compress(data);
        assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
        assertArrayEquals(data, filter.decompress(gz));

        filter.setMode(CompressionFilter.MODE_DEFLATE);
        byte[] zlib = filter.compress(data);
        assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(zlib)).readAllBytes());
        assertArrayEquals(data, filter.decompress(zlib));

        filter.setMode(CompressionFilter.MODE_NONE);
        assertArrayEquals(data, filter.decompress(filter.compress(data)));
    }

    @Test
    void zlibCodecCarriesMessagesOverOneStream() throws Exception {
        ZlibCodec sender = new ZlibCodec();
        ZlibCodec receiver = new ZlibCodec();
        for (String message : new String[] {"first message", "second message, much like the first message", ""}) {
            byte[] packet = sender.compress(message.getBytes());
            assertArrayEquals(message.getBytes(), receiver.decompress(packet, 0, packet.length));
        }
    }
}
