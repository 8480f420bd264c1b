package QualaRex;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server the licence installer downloads its licence from (that server
 * can't be had here). It listens on the loopback address only and refuses every request: the body
 * is not licence data, so the installer reports the refusal. Runs reach it as the installer's HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), since the installer names a fixed host.
 */
public class LicenseServerStandIn {

    private final HttpServer server;

    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("Licence refused\r\nThe license server refused the request: no license is issued for "
                    + exchange.getRequestURI().getPath() + ".\r\n").getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.start();
        System.out.println("licence server stand-in on 127.0.0.1:" + standIn.getPort());
    }
}
