package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The request log that the OFX operations write when LogFile is set. */
class FileLoggerTest {

    @TempDir
    Path dir;

    @Test
    void formattedLinesAndRawBlocksAreAppended() throws Exception {
        String path = dir.resolve("ofx.log").toString();
        FileLogger.forFile(path).logFormatted(2, "[Request] {0} {1} {0}", new String[] { "GET", "http://localhost/ofx" });
        FileLogger.forFile(path).log(3, "[Response]\r\nHTTP/1.1 200 OK\r\n");

        String nl = StringCodec2.newLine();
        assertEquals("[Request] GET http://localhost/ofx GET" + nl + "[Response]\r\nHTTP/1.1 200 OK\r\n",
                new String(Files.readAllBytes(dir.resolve("ofx.log")), "UTF-8"));
    }
}
