package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The LDAP clients (the ConnectionOptions facade over LdapConnection2, and LdapConnection): a
 * simple bind and a search against a one-client directory server on loopback that speaks BER; and
 * the search filter rules (FilterParser): a filter string becomes its BER form, a malformed one
 * fails with 335.
 */
class LdapDirectoryTest {

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] p : parts) content.writeBytes(p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (content.size() > 127) { out.write(0x81); }
        out.write(content.size());
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    private static byte[] str(String s) {
        return s(0x04, s);
    }

    private static byte[] s(int tag, String text) {
        return tlv(tag, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] done(int msgid, int op, int code) {
        return tlv(0x30, tlv(0x02, new byte[] { (byte) msgid }), tlv(op, tlv(0x0a, new byte[] { (byte) code }), str(""), str("")));
    }

    /** Answers binds with bindResult, a search and an extended operation (an abandon gets no reply); returns the protocol operations it received (tag and content). */
    private static CompletableFuture<List<byte[]>> directory(ServerSocket server, int bindResult) {
        return CompletableFuture.supplyAsync(() -> {
            List<byte[]> seen = new ArrayList<>();
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    in.readUnsignedByte(); // SEQUENCE
                    int len = in.readUnsignedByte();
                    if (len > 127) len = in.readUnsignedByte();
                    byte[] msg = in.readNBytes(len);
                    int msgid = msg[2];
                    byte[] op = java.util.Arrays.copyOfRange(msg, 3, msg.length);
                    seen.add(op);
                    int tag = op[0] & 0xff;
                    if (tag == 0x60) {
                        out.write(done(msgid, 0x61, bindResult));
                    } else if (tag == 0x63) {
                        out.write(tlv(0x30, tlv(0x02, new byte[] { (byte) msgid }), tlv(0x64, str("cn=Bob,dc=bank"),
                                tlv(0x30, tlv(0x30, str("cn"), tlv(0x31, str("Bob"))),
                                        tlv(0x30, str("mail"), tlv(0x31, str("bob@bank"), str("b@bank")))))));
                        out.write(done(msgid, 0x65, 0));
                    } else if (tag == 0x77) {
                        out.write(done(msgid, 0x78, 0));
                    } else if (tag == 0x50) {
                        // abandon has no reply
                    } else {
                        return seen; // unbind
                    }
                    out.flush();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Records the entries found and the result of each finished search. */
    private static class Events implements StatementListener {
        final List<String> entries = new ArrayList<>();
        final List<String> results = new ArrayList<>();
        public void onError(int ecode, String emsg) { }
        public void onStatus(String smsg, int scode, String stext) { }
        public void onInfo(int icode, String itext) { }
        public void onDebug(int dcode, String dtext) { }
        public void onFieldWithBytes(int id, String tag, int count, String value, String name, byte[] buffer) { }
        public void onField(int id, String tag, int count, String value) { results.add(id + " " + count); }
        public void onFieldDetail(int id, String tag, int count, String value) { results.add(id + " " + count); }
        public void onFieldFlags(int flags, String tag, int count, String value, boolean[] fieldType) { }
        public void onTagStart(int depth, String tag) { entries.add(tag); }
        public void onTagEnd(int depth, String tag) { }
    }

    @Test
    void bindsAndSearchesTheDirectory() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = directory(server, 0);
            Events events = new Events();
            ConnectionOptions ldap = new ConnectionOptions(events);
            // The facade's names: setCredentialsType sets the host, setConnectTimeout the port,
            // setBaseDn the DN, setFilterString the password, startTls binds and reset unbinds.
            ldap.setCredentialsType("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.setBaseDn("cn=admin,dc=bank");
            ldap.setFilterString("secret");
            ldap.startTls();
            assertEquals(0, ldap.getMaxResults());

            ldap.setBaseDn("dc=bank");
            ldap.addAttribute("mail");
            ldap.setSearchValue("cn=Bob");
            assertEquals(List.of("cn=Bob,dc=bank"), events.entries);
            assertEquals(List.of("1 0", "2 0"), events.results);
            assertEquals(3, ldap.getAttributeCount());
            assertEquals("cn", ldap.getAttributeName(0));
            assertEquals("Bob", ldap.getAttributeValueAsString(0));
            assertEquals("mail", ldap.getAttributeName(1));
            assertEquals("b@bank", ldap.getAttributeValueAsString(2));
            ldap.reset();

            assertExchange(seen.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void theProtocolClientBindsAndSearchesToo() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = directory(server, 0);
            LdapConnection ldap = new LdapConnection(null, new Object());
            ldap.connect("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.setDn("cn=admin,dc=bank");
            ldap.setPassword("secret");
            ldap.bind();
            assertEquals(0, ldap.getResultCode());

            ldap.setDn("dc=bank");
            ldap.getAttributes().add(new LdapAttribute2("mail"));
            ldap.search("cn=Bob");
            assertEquals(3, ldap.getAttributeCount());
            assertEquals("Bob", ldap.getAttributeValue("cn"));
            assertEquals("bob@bank", ldap.getAttributeValue("mail"));
            ldap.unbind();
            assertExchange(seen.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void aRefusedBindReportsTheResultCodeAndItsText() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = directory(server, 49);
            Events events = new Events();
            ConnectionOptions ldap = new ConnectionOptions(events);
            ldap.setCredentialsType("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.setFilterString("wrong");
            ldap.startTls();
            assertEquals(49, ldap.getMaxResults());
            assertEquals("[invalid credentials]", ldap.getCookie());
            assertEquals(List.of("1 49"), events.results);
            ldap.reset();
            assertEquals(2, seen.get(5, TimeUnit.SECONDS).size());
        }
    }

    @Test
    void anExtendedOperationSendsItsValueUnderTheValueTagAndAnAbandonDoesNotWait() throws Exception {
        byte[] value = tlv(0x30, s(0x82, "newpass"));
        byte[] expected = tlv(0x77, s(0x80, "1.3.6.1.4.1.4203.1.11.1"), tlv(0x81, value));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = directory(server, 0);
            LdapConnection2 ldap2 = new LdapConnection2(null, new Object());
            ldap2.connect("127.0.0.1");
            ldap2.setTimeout(server.getLocalPort());
            ldap2.setPassword("secret");
            ldap2.bind();
            ldap2.extendedOperation("1.3.6.1.4.1.4203.1.11.1", value);
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ldap2.abandon(2));
            ldap2.unbind();
            List<byte[]> ops = seen.get(5, TimeUnit.SECONDS);
            assertArrayEquals(expected, ops.get(1));
            assertArrayEquals(new byte[] { 0x50, 1, 2 }, ops.get(2));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = directory(server, 0);
            LdapConnection ldap = new LdapConnection(null, new Object());
            ldap.connect("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.setPassword("secret");
            ldap.bind();
            ldap.extended("1.3.6.1.4.1.4203.1.11.1", value);
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> ldap.abandon(2));
            ldap.unbind();
            List<byte[]> ops = seen.get(5, TimeUnit.SECONDS);
            assertArrayEquals(expected, ops.get(1));
            assertArrayEquals(new byte[] { 0x50, 1, 2 }, ops.get(2));
        }
    }

    /** Answers each extended request with an extendedResp: 52 (unavailable) to the first, the StartTLS, 53 to the next; returns the operations it received. */
    private static CompletableFuture<List<byte[]>> refusingStartTls(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            List<byte[]> seen = new ArrayList<>();
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (in.read() != -1) {
                    byte[] msg = in.readNBytes(in.readUnsignedByte());
                    seen.add(java.util.Arrays.copyOfRange(msg, 3, msg.length));
                    if ((msg[3] & 0xff) != 0x77)
                        break; // unbind
                    s.getOutputStream().write(done(msg[2], 0x78, seen.size() == 1 ? 52 : 53));
                    s.getOutputStream().flush();
                }
                return seen;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * A StartTLS the server refuses fails the bind with the server's code, and the connection it
     * leaves open reports a later extended operation's own result.
     */
    @Test
    void aRefusedStartTlsFailsTheBindAndALaterExtendedResultIsItsOwn() throws Exception {
        byte[] startTls = tlv(0x77, s(0x80, "1.3.6.1.4.1.1466.20037"));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = refusingStartTls(server);
            LdapConnection ldap = new LdapConnection(null, new Object());
            ldap.setAuthMode(2);
            ldap.connect("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.setPassword("secret");
            RuntimeException e = assertThrows(RuntimeException.class, ldap::bind);
            assertTrue(e.getMessage().contains("Server error code [52]"), e.getMessage());
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ldap.extended("1.3.6.1.4.1.4203.1.11.3", new byte[0]));
            assertEquals(53, ldap.getResultCode());
            ldap.unbind();
            assertArrayEquals(startTls, seen.get(5, TimeUnit.SECONDS).get(0));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<byte[]>> seen = refusingStartTls(server);
            LdapConnection2 ldap2 = new LdapConnection2(null, new Object());
            ldap2.setAuthMode(2);
            ldap2.connect("127.0.0.1");
            ldap2.setTimeout(server.getLocalPort());
            ldap2.setPassword("secret");
            assertEquals(336, assertThrows(ProtocolException2.class, ldap2::bind).getCode());
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ldap2.extendedOperation("1.3.6.1.4.1.4203.1.11.3", new byte[0]));
            assertEquals(53, ldap2.getResultCode());
            ldap2.unbind();
            assertArrayEquals(startTls, seen.get(5, TimeUnit.SECONDS).get(0));
        }
    }

    /** Answers a bind, then two pages of a paged search: the first searchResDone carries a paging cookie, the second none; returns the message ids of the searches. */
    private static CompletableFuture<List<Integer>> pagedDirectory(ServerSocket server) {
        return CompletableFuture.supplyAsync(() -> {
            List<Integer> searches = new ArrayList<>();
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (in.read() != -1) {
                    int len = in.readUnsignedByte();
                    if (len > 127) len = in.readUnsignedByte();
                    byte[] msg = in.readNBytes(len);
                    int tag = msg[3] & 0xff;
                    if (tag == 0x60) {
                        out.write(done(msg[2], 0x61, 0));
                    } else if (tag == 0x63) {
                        searches.add((int) msg[2]);
                        byte[] control = tlv(0xa0, tlv(0x30, str("1.2.840.113556.1.4.319"),
                                tlv(0x04, tlv(0x30, tlv(0x02, new byte[] { 0 }), str("c")))));
                        byte[] resDone = tlv(0x65, tlv(0x0a, new byte[] { 0 }), str(""), str(""));
                        out.write(tlv(0x30, tlv(0x02, new byte[] { msg[2] }), resDone, searches.size() == 1 ? control : new byte[0]));
                    } else {
                        return searches; // unbind
                    }
                    out.flush();
                }
                return searches;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** With IgnoreUnidentifiedPackets on, a paged search takes the following page's reply under its new message id. */
    @Test
    void aPagedSearchIgnoringUnidentifiedPacketsEndsOnItsLastPage() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<Integer>> searches = pagedDirectory(server);
            LdapConnection ldap = new LdapConnection(null, new Object());
            ldap.config("IgnoreUnidentifiedPackets=true");
            ldap.setPageSize(1);
            ldap.connect("127.0.0.1");
            ldap.setConnectTimeout(server.getLocalPort());
            ldap.bind();
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ldap.search("cn=*"));
            ldap.unbind();
            assertEquals(List.of(2, 3), searches.get(5, TimeUnit.SECONDS));
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<Integer>> searches = pagedDirectory(server);
            LdapConnection2 ldap2 = new LdapConnection2(null, new Object());
            ldap2.config("IgnoreUnidentifiedPackets=true");
            ldap2.setPageSize(1);
            ldap2.connect("127.0.0.1");
            ldap2.setTimeout(server.getLocalPort());
            ldap2.bind();
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ldap2.search("cn=*"));
            ldap2.unbind();
            assertEquals(List.of(2, 3), searches.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void requestControlsReadBackAsTheSameOidValuePairs() throws Exception {
        String controls = "1.2.840.113556.1.4.417 aa2d 1.2.840.113556.1.4.1339 a0dd";
        LdapConnection2 ldap2 = new LdapConnection2(null, new Object());
        ldap2.config("RequestControls=" + controls);
        assertEquals(controls, ldap2.config("RequestControls"));
        LdapConnection ldap = new LdapConnection(null, new Object());
        ldap.config("RequestControls=" + controls);
        assertEquals(controls, ldap.config("RequestControls"));
    }

    private static void assertExchange(List<byte[]> ops) {
        // BindRequest: the default protocol version (2), the DN and the simple password.
        assertArrayEquals(tlv(0x60, tlv(0x02, new byte[] { 2 }), str("cn=admin,dc=bank"), tlv(0x80, "secret".getBytes())), ops.get(0));
        // SearchRequest: base, subtree scope, no aliases, no limits, the filter (cn=Bob) and the attribute list.
        assertArrayEquals(tlv(0x63, str("dc=bank"), tlv(0x0a, new byte[] { 2 }), tlv(0x0a, new byte[] { 0 }),
                tlv(0x02, new byte[] { 0 }), tlv(0x02, new byte[] { 0 }), tlv(0x01, new byte[] { 0 }),
                tlv(0xa3, str("cn"), str("Bob")), tlv(0x30, str("mail"))), ops.get(1));
        assertEquals(0x42, ops.get(2)[0] & 0xff);
    }

    private static byte[] parse(String filter) {
        return new FilterParser(filter.getBytes(StandardCharsets.UTF_8), 0).getFilter().toBytes();
    }

    @Test
    void composesAndNotAndSubstrings() {
        assertArrayEquals(tlv(0xa0, tlv(0xa3, s(4, "cn"), s(4, "Bob")),
                tlv(0xa2, tlv(0xa4, s(4, "sn"), tlv(0x30, s(0x80, "a"), s(0x81, "b"), s(0x82, "c"))))),
                parse("(&(cn=Bob) (!(sn=a*b*c)))"));
    }

    @Test
    void presenceComparisonEscapesAndExtensibleMatch() {
        assertArrayEquals(s(0x87, "objectClass"), parse("(objectClass=*)"));
        assertArrayEquals(tlv(0xa5, s(4, "age"), s(4, "30")), parse("(age>=30)"));
        assertArrayEquals(tlv(0xa3, s(4, "cn"), s(4, "a*b")), parse("(cn=a\\2ab)"));
        assertArrayEquals(tlv(0xa9, s(0x81, "2.5.13.2"), s(0x82, "cn"), s(0x83, "Bob"), tlv(0x84, new byte[] { (byte) 0xff })),
                parse("(cn:dn:2.5.13.2:=Bob)"));
    }

    @Test
    void extensibleMatchWithTheDnMarkerAndNoRule() {
        assertArrayEquals(tlv(0xa9, s(0x82, "cn"), s(0x83, "Bob"), tlv(0x84, new byte[] { (byte) 0xff })),
                parse("(cn:dn:=Bob)"));
    }

    @Test
    void aWildcardAfterAComparisonOrAnUnclosedFilterFails() {
        assertEquals(335, assertThrows(CodedException2.class, () -> parse("(age>=3*)")).getErrorCode());
        assertEquals(335, assertThrows(CodedException2.class, () -> parse("(cn=Bob")).getErrorCode());
    }
}
