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
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class RemotingDaemonTest {

    @TempDir
    Path dir;

    private OfxStandInServer ofx;
    private RemotingServer daemon;

    @AfterEach
    void stop() throws Exception {
        if (daemon != null) daemon.shutdown();
        if (ofx != null) ofx.stop();
    }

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

    /** -d B with the connection strings in the config file: B gets, and is tested with, its own string. */
    @Test
    void namedDatabaseTakesItsOwnConfigString() throws Exception {
        Path ini = dir.resolve("remoting.ini");
        Files.write(ini, "[databases]\nA = User=a\nB = User=b\nC = User=c\n".getBytes("UTF-8"));
        java.util.List<String> seen = new java.util.ArrayList<String>();
        RemotingServer server = new RemotingServer() {
            @Override public void addDatabase(String database, String connection) { seen.add(database + ":" + connection); }
            @Override public void testConnection(String connection) throws FunctionException {
                seen.add("test:" + connection);
                throw new FunctionException("", "stop");
            }
        };
        assertThrows(FunctionException.class, () -> RemotingDaemon.startServer(server,
                RemotingDaemon.parseArgs(new String[] { "-f", ini.toString(), "-d", "B", "-u", "u", "-p", "p", "-g", dir.resolve("remoting.log").toString() }), "OFX"));
        assertEquals(java.util.List.of("B:User=b", "test:User=b"), seen);
    }

    /** The server as RemotingDaemon.startServer builds it (-u test -p secret -d OFX -c ...), started behind the licence check. */
    private int serve(int type, String... cert) throws Exception {
        ofx = new OfxStandInServer(OfxStandInServer.load(new String(Files.readAllBytes(Paths.get("stubs/QualaRex/ofx-standin-data.txt")), "UTF-8")));
        ofx.start(0);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        daemon = new RemotingServer();
        daemon.setType(type);
        daemon.setLogInfo(2, dir.resolve("remoting.log").toString(), 1);
        daemon.addUser("test", "secret");
        daemon.addDatabase("OFX", "FIURL=http://127.0.0.1:" + ofx.getPort() + "/ofx;FIID=1001;FIOrganizationName=DemoBank;"
                + "OFXUser=demo;OFXPassword=secret;BankId=121000248;AccountId=1000123;AccountType=CHECKING;Location=" + dir + ";");
        daemon.grant("OFX", "test");
        if (cert.length > 0) daemon.setSSLCert(2, cert[0], cert[1], "*");
        daemon.setLocalPort(port);
        daemon.listen();
        return port;
    }

    private static String run(String input, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes("UTF-8"));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        p.waitFor();
        return out;
    }

    private String log() throws Exception {
        daemon.shutdown();
        return new String(Files.readAllBytes(dir.resolve("remoting.log")), "UTF-8");
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void mariadbClientIsServed() throws Exception {
        String port = "" + serve(1);
        String out = run("", "mariadb", "-h", "127.0.0.1", "-P", port, "-u", "test", "-psecret", "--skip-ssl", "--connect-timeout=10",
                "OFX", "-e", "SHOW DATABASES; SHOW TABLES; SELECT * FROM BankTransactions");
        assertTrue(out.contains("\nOFX\n") && out.contains("\nLoanTransactions\n") && out.contains("B24022001\tRent")
                && out.contains("-45.2"), out);
        out = run("", "mariadb", "-h", "127.0.0.1", "-P", port, "-u", "test", "-pwrong", "--skip-ssl", "--connect-timeout=10", "-e", "SHOW DATABASES");
        assertTrue(out.contains("Access denied for user 'test'@'127.0.0.1'") && !out.contains("null"), out);
        String log = log();
        assertTrue(log.contains("Disconnected: OK") && !log.contains("(0) OK"), log);
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void tsqlIsServedOverTls() throws Exception {
        String store = dir.resolve("remoting.pfx").toString();
        run("", Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "remoting",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store, "-storepass", "secret123");
        String port = "" + serve(2, store, "secret123");
        String out = run("SELECT * FROM BankTransactions\ngo\nexit\n", "tsql", "-H", "127.0.0.1", "-p", port, "-U", "test", "-P", "secret", "-D", "OFX");
        assertTrue(out.contains("B24022001\tRent") && out.contains("-45.2"), out);
        out = run("exit\n", "tsql", "-H", "127.0.0.1", "-p", port, "-U", "test", "-P", "wrong", "-D", "OFX");
        assertTrue(out.contains("Login failed for user 'test'."), out);
        assertTrue(log().contains("Disconnected: OK"));
    }
}
