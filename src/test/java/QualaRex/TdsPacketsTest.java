package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The TDS wire pieces of the remoting daemon: fragments, SMP headers, session options, collations. */
class TdsPacketsTest {

    private static FlaggedBlock block(int packetId, int status, byte... data) {
        FlaggedBlock b = new FlaggedBlock();
        b.header.type = 1;
        b.header.packetId = (short) packetId;
        b.header.status = (short) status;
        b.header.length = data.length;
        b.data = data;
        return b;
    }

    @Test
    void fragmentsJoinInPacketOrderOnceTheLastOneEndsTheMessage() throws Exception {
        RecordBatch batch = new RecordBatch();
        batch.add(block(2, 0, (byte) 3, (byte) 4));
        assertTrue(batch.hasPending());
        batch.add(block(1, 0, (byte) 1, (byte) 2));
        batch.add(block(3, 1, (byte) 5));
        assertFalse(batch.hasPending());

        FlaggedBlock joined = batch.flush();
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, joined.data);
        assertEquals(5, joined.header.length);
        assertEquals(1, joined.header.packetId);
        assertTrue(joined.isCritical());
        assertNull(batch.flush());
    }

    @Test
    void smpHeaderGivesItsSizesAndPayload() throws Exception {
        byte[] data = RecordHeaders.buildHeader((byte) RecordHeaders.FLAG_HAS_PAYLOAD, (short) 0, 5, 7,
                new byte[] { 9, 8, 7 }, 3);

        RecordHeader h = RecordHeaders.parseHeader(data);
        assertEquals(19, h.size);
        assertEquals(5, h.offset);
        assertEquals(7, h.position);
        RecordHeaders.readExtras(h, data);
        assertArrayEquals(new byte[] { 9, 8, 7 }, h.second);

        assertNull(RecordHeaders.parseHeader(new byte[16]));
        assertThrows(ProtocolException3.class, () -> RecordHeaders.readExtras(h, StringCodec2.copyRange(data, 0, 17)));
    }

    @Test
    void setOptionStoresBitsAndRefusesUnknownNames() throws Exception {
        ServerOptions options = new ServerOptions();
        assertEquals(185, options.setOption("xact_abort", "on"));
        assertEquals(Boolean.TRUE, options.findOption("XACT_ABORT").getValue());
        assertEquals(186, options.setOption("NO_BROWSETABLE", null));
        assertEquals(Boolean.FALSE, options.findOption("NO_BROWSETABLE").getValue());
        assertEquals(249, options.setOption("COLLATIONNAME", "Latin1_General_CI_AS"));
        assertThrows(ProtocolException.class, () -> options.setOption("ANSI_NULLS", "ON"));
    }

    @Test
    void collationEncodesTextInItsCodePage() throws Exception {
        TokenInfo latin = CollationRegistry.findByCode(38735446068L);
        assertEquals("SQL_Latin1_General_CP1_CI_AS", latin.getLabel());
        assertArrayEquals(new byte[] { (byte) 0xE9 }, latin.toBytes("\u00e9"));
        assertEquals("\u00e9t\u00e9", latin.decodeString(new byte[] { (byte) 0xE9, 't', (byte) 0xE9 }, 0, 3));

        TokenInfo japanese = CollationRegistry.findByHexCode("0x1104D00000");
        assertEquals(2, japanese.toBytes("\u3042").length);
        assertEquals("Latin1_General_CI_AS", CollationRegistry.findByHexCode("0x904D00000").getLabel());
        assertEquals("Latin1_General_CI_AI", CollationRegistry.findByHexCode("0x904F00000").getLabel());
        assertNull(CollationRegistry.findByCode(1L));
    }

    private static Object roundTrip(ColumnType type, Object value) throws Exception {
        DataWriter w = new DataWriter();
        TdsProtocol.writeColumnValue(w, TdsProtocol.VERSION_80, type, value);
        return TdsProtocol.readValueForType(new PacketReader(w.toByteArray()), TdsProtocol.VERSION_80, type);
    }

    @Test
    void valuesReadBackAsTheyWereWritten() throws Exception {
        java.sql.Timestamp time = java.sql.Timestamp.valueOf("2024-02-29 13:45:30.5");
        assertEquals(time, roundTrip(ColumnType.TYPE_61, time));
        assertEquals(new java.math.BigDecimal("-12345.67"), roundTrip(ColumnType.newDecimal((byte) 18, (byte) 2), "-12345.67"));
        ColumnType text = ColumnType.newNCharMax(null);
        assertEquals("caf\u00e9", roundTrip(text, "caf\u00e9"));
        assertNull(roundTrip(text, null));
        assertEquals(42, roundTrip(ColumnType.newInteger((short) 4), 42L));
        assertNull(roundTrip(ColumnType.newInteger((short) 4), null));
    }

    @Test
    void columnMetaDataKeepsTheSizeOfAWideVarchar() throws Exception {
        DataWriter w = new DataWriter();
        TdsProtocol.writeColumnMetaData(w, TdsProtocol.VERSION_80, null, "memo", 0,
            ColumnType.newVarChar((short) 300, CollationRegistry.findByCode(38735446068L)), (short) 0);
        PacketReader r = new PacketReader(w.toByteArray());
        r.readBytes(6);
        assertEquals(300, TdsProtocol.readTypeInfo(r, TdsProtocol.VERSION_80).size);
    }

    @Test
    void timeTypesOfScaleZeroTakeTheShortestLength() throws Exception {
        assertEquals(3, TdsProtocol.readTypeInfo(new PacketReader(new byte[] { TdsProtocol.TYPE_TIMEN, 0 }), TdsProtocol.VERSION_80).size);
        assertEquals(6, TdsProtocol.readTypeInfo(new PacketReader(new byte[] { TdsProtocol.TYPE_DATETIME2N, 0 }), TdsProtocol.VERSION_80).size);
        assertEquals(5, TdsProtocol.readTypeInfo(new PacketReader(new byte[] { TdsProtocol.TYPE_TIMEN, 7 }), TdsProtocol.VERSION_80).size);
    }

    @Test
    void returnValueWritesItsFlagsLowByteFirst() throws Exception {
        DataWriter w = new DataWriter();
        TdsProtocol.writeRpcParam(w, TdsProtocol.VERSION_80, (short) 0, null, (byte) 1, 0, (short) 1,
            ColumnType.newInteger((short) 4), 1);
        byte[] token = w.toByteArray();
        // token, ordinal, empty name, status, 4-byte user type, then the flags
        assertEquals(1, token[9]);
        assertEquals(0, token[10]);
    }

    @Test
    void procedureCallGivesItsOptionFlagsLowByteFirst() throws Exception {
        DataWriter w = new DataWriter();
        // headers: total length, then one transaction descriptor header
        w.writeIntLE(22);
        w.writeIntLE(18);
        w.writeShortLE(2);
        w.writeBytes(new byte[12]);
        // procedure id 10 (sp_executesql), option flags 2 (no metadata), no parameters
        w.writeShortLE(0xFFFF);
        w.writeShortLE(10);
        w.writeShortLE(2);
        ColumnInfo5 call = TdsProtocol.readColumnInfo(new PacketReader(w.toByteArray()), TdsProtocol.VERSION_80);
        assertEquals(10, call.dataType);
        assertEquals(2, call.flags);
    }

    private static void putString(DataWriter w, byte[] data, int[] offset) throws Exception {
        w.writeShortLE(offset[0]);
        w.writeShortLE(data.length / 2);
        offset[0] += data.length;
    }

    @Test
    void loginRecordGivesUserPasswordDatabaseAndPacketSize() throws Exception {
        byte[] user = "sa".getBytes("UTF-16LE");
        byte[] password = "s3cret".getBytes("UTF-16LE");
        for (int i = 0; i < password.length; i++) {
            // The login record's scrambling: nibbles swapped, then XOR 0xA5.
            int b = password[i] & 0xFF;
            password[i] = (byte) ((((b & 0x0F) << 4) | (b >>> 4)) ^ 0xA5);
        }
        byte[] database = "bank".getBytes("UTF-16LE");
        DataWriter w = new DataWriter();
        w.writeIntLE(0);
        w.writeIntLE(0x74000004);
        w.writeIntLE(8192);
        w.writeBytes(new byte[12 + 4 + 4 + 4]);
        int[] offset = { 94 };
        w.writeIntLE(0);
        putString(w, user, offset);
        putString(w, password, offset);
        w.writeBytes(new byte[16]);
        w.writeIntLE(0);
        putString(w, database, offset);
        w.writeBytes(new byte[6 + 4 + 4 + 4 + 4]);
        w.writeBytes(user);
        w.writeBytes(password);
        w.writeBytes(database);

        PacketHeader login = TdsProtocol.readLoginAck(new PacketReader(w.toByteArray()));
        assertEquals("sa", login.type);
        assertEquals("s3cret", login.owner);
        assertEquals("bank", login.comment);
        assertEquals(8192, login.sessionId);
        assertEquals(0x74000004, login.serialNumber);
    }

    @Test
    void loginRecordGivesTheTopBitOfEachOptionByte() throws Exception {
        byte[] record = new byte[94];
        record[24] = (byte) 0x80;
        PacketHeader login = TdsProtocol.readLoginAck(new PacketReader(record));
        assertEquals(1, login.getHighFlagA());
        assertEquals(0, login.getTopFlagB());
    }

    @Test
    void batchSplitsIntoStatementsAndNamesIntoTheirParts() throws Exception {
        Request[] batch = Request.parseAll("DECLARE @x int; SELECT name FROM master.dbo.sysdatabases");
        assertEquals(2, batch.length);
        assertEquals("@x", ((VariableDeclaration) batch[0].getStatement()).variableName);
        SimpleSelect select = batch[1].getQuery();
        assertFalse(select.raw);
        assertTrue(Request.parseTableName(select.source).matches(null, "dbo", "sysdatabases"));
        assertTrue(Request.parse("SET XACT_ABORT ON").getStatement() instanceof SetOption);
        assertTrue(Request.parse("SELECT @@SPID").getQuery().raw);

        ConnectionInfo name = Request.parseTableName("[my db].dbo.[a]]b]");
        assertEquals("my db", name.namespace);
        assertEquals("dbo", name.name);
        assertEquals("a]b", name.suffix);
        assertEquals("", Request.parseTableName(null).suffix);
        assertThrows(ProtocolException.class, () -> Request.parseTableName("a.b.c.d"));
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    @Test
    void sysdatabasesSelectAnswersOneRowPerDatabaseOfTheServer() throws Exception {
        TdsContext context = new TdsContext();
        context.headers = new NamePair[] { new NamePair(), new NamePair() };
        context.headers[0].name = "bank";
        context.headers[1].name = "cards";
        java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
        int[] end = new int[1];
        SessionHandler session = (SessionHandler) java.lang.reflect.Proxy.newProxyInstance(
                TdsPacketsTest.class.getClassLoader(), new Class<?>[] { SessionHandler.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getHandle": return TdsProtocol.VERSION_80;
                    case "getTokenInfo": return CollationRegistry.findByCode(38735446068L);
                    case "sendPacket": sent.write((byte[]) args[1]); end[0] = (Integer) args[2]; return null;
                    default: return Boolean.FALSE;
                    }
                });

        new SysDatabasesCommand(context).execute(session, Request.parse("SELECT name FROM master.dbo.sysdatabases"), null);
        byte[] reply = sent.toByteArray();
        assertEquals((byte) 0x81, reply[0]);
        assertTrue(contains(reply, "bank".getBytes("UTF-16LE")));
        assertTrue(contains(reply, "cards".getBytes("UTF-16LE")));
        // The last token is DONE with the row count (status 0x10) and the packet ends the message.
        assertEquals((byte) 0xFD, reply[reply.length - 13]);
        assertEquals(2, reply[reply.length - 8]);
        assertEquals(3, end[0]);

        assertThrows(ProtocolException.class, () -> new SysDatabasesCommand(context).execute(session,
                Request.parse("SELECT dbid FROM master.dbo.sysdatabases"), null));
        assertThrows(ProtocolException.class, () -> new SysDatabasesCommand(context).execute(session,
                Request.parse("SELECT name FROM dbo.other"), null));
    }
}
