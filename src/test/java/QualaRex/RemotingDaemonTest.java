package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class RemotingDaemonTest {

    /** The launcher's daemon start, without a licence on this machine: refused, nothing listens. */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void daemonRefusesToServeWithoutLicence() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File log = Files.createTempFile("remoting", ".log").toFile();
        log.deleteOnExit();
        String[] args = { "-P", "" + port, "-u", "test", "-p", "secret", "-d", "OFX", "-g", log.getPath(),
                "-c", "OFXServer=http://127.0.0.1:1/ofx;User=u;Password=p" };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        FunctionException e;
        try {
            e = assertThrows(FunctionException.class, () -> cdata.jdbc.ofx.OFXRemoting.main(args));
        } finally {
            System.setOut(stdout);
        }
        assertEquals("The remoting daemon can not be started.", e.getMessage());
        assertTrue(out.toString().contains("The MySQL Remoting feature is only available with the Professional"), out.toString());
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
    }
}
