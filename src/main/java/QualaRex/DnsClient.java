/*
 * Resolves a name by building a DNS query packet by hand, sending it over UDP through the
 * inherited socket or over TCP through a ChunkedWriter on a FirewallControl, and decoding the
 * reply in deliverData. The reply's resource records are sorted into three vectors (answers,
 * authority, additional) that getRecords exposes by the index chosen with setSource, and the
 * outcome goes to a ResultColumnListener when one was given. query holds syncRoot and, with a
 * positive timeout, polls processEvents until deliverData has set a status and cleared busy.
 * connectionMode picks the transport; in mode 0 a reply with the truncation bit set makes
 * deliverData repeat the query over TCP.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

public class DnsClient extends MxLookup 
{
    /**
     * Trimmed name of the current query; for query type 100 it holds the reversed in-addr.arpa or
     * ip6.arpa form, and the TCP retry in deliverData reuses it.
     */
    private String serverName = "";
    /**
     * Numeric DNS type written into the question; 1 is the default, and 100 is not sent as such
     * but turns the query into a PTR (12) lookup of the reversed address.
     */
    private int queryType = 1;
    private boolean recursionDesired = true;
    private int sequence = 1;
    /**
     * Index of the section that getRecords returns: 0 answers, 1 authority, 2 additional, in the
     * order deliverData fills them.
     */
    private int source = 0;
    private int responseCode = 0;
    private String status = "";
    private ByteArrayBuilder buffer = new ByteArrayBuilder();
    /**
     * Filled only by deliverData and emptied by reset at the start of every query, so they
     * describe the most recent reply.
     */
    private Vector[] sections = new Vector[3];
    /**
     * True only while deliverData is calling onResult; query keeps waiting while it is set, so a
     * waiting caller does not return before the listener has run.
     */
    private boolean busy = false;
    private boolean logEnabled = false;
    /**
     * Text protocol log, appended to only while logEnabled is set and read back through the
     * DNSProtocolLog option.
     */
    private StringBuffer log = new StringBuffer();
    private ResultColumnListener listener4 = null;
    //tcp stack	
    private FirewallControl transport = null;
    private ChunkedWriter sender = null;
    /**
     * Chosen afresh by resolve, and in mode 0 overwritten by each reply's truncation bit.
     */
    private boolean useTcp = false;
    private int connectionMode = 1;//0=switch to TCP after a truncated answer, 1=UDP only, 2=TCP only
	
    /**
     * The section vectors must exist before reset runs, because reset clears each of them. A
     * failure to enable receiving is ignored here and construction still completes.
     */
    public DnsClient(Object listener, Object cfg)	
    {
        super(listener, cfg);
        transport = new FirewallControl(null, cfg);
        sender = new ChunkedWriter(this, transport);
        transport.registerListeners(sender);	
        if(listener instanceof ResultColumnListener)
        {
            listener4 = (ResultColumnListener)listener;
        }

        for (int i = 0; i < sections.length; ++i)
        {
            sections[i] = new Vector();
        }


        setRecursionDesired(true);
        reset();
        
        try
        {
            setReceiveEnabled(true);
        }
        catch(EncodingException ex) {}
    }
	
    /**
     * Returns the result fields to their empty state; an empty status is what query's wait loop
     * treats as no reply yet.
     */
    private void reset()
    {
        responseCode = 0;
        status = "";
        sequence = 1;

        for (int i = 0; i < sections.length; ++i)
        {
            sections[i].clear();
        }

        if(logEnabled)
        {
            log.setLength(0);
        }
    }

    /**
     * Deactivating first means the next query calls setActive(true) in prepareTransport again, now
     * against the new server.
     */
    @Override
    public void setDnsServer(String ipAddress) throws EncodingException
    {
        if (isActive())
        {
            setActive(false);
        }
        super.setDnsServer(ipAddress);        
    }

    public Vector getRecords()
    {
        return sections[source];
    }

    /**
     * Looks up the record by index in the section chosen by setSource and converts the named
     * field's value to text; an index outside 0..size-1 raises error 220.
     */
    public String getRecordValue(int idx, String name)
    {
        Vector compRecords = getRecords();
        if(idx < 0 || idx >= compRecords.size())
        {
            throw new EncodingException(220, "Invalid record index (out of range).");
        }
        return StringCodec2.toText(((ResourceRecord)compRecords.elementAt(idx)).getValue(name));
    }

    public void setQueryType(int type)
    {
        queryType = type;
    }

    public int getQueryType()
    {
        return queryType;
    }

    public void setRecursionDesired(boolean bVal)
    {
        recursionDesired = bVal;
    }

    public boolean getRecursionDesired()
    {
        return recursionDesired;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public String getStatus()
    {
        return status;
    }

    public int getSource()
    {
        return source;
    }

    public void setSource(int ind) throws EncodingException
    {
        // Accepts 0 to 3 inclusive; anything else raises error 222.
        if(ind < 0 || ind > 3)
        {
            throw new EncodingException(222, "Invalid record source.");
        }
        source = ind;
    }

    /**
     * Always deactivates the UDP side; the TCP transport is only told to disconnect when TCP was
     * in use and is still connected.
     */
    public void onDisconnect() throws EncodingException
    {
    	setActive(false);
    	if(useTcp && transport.isConnected())
        {
            transport.onDisconnect();
        }
    }

    /**
     * Pumps the inherited event queue before letting the TCP transport take its own step.
     */
    void onSocketStep(int iSeq) throws EncodingException
    {
        processEvents();
        transport.onSocketStep(iSeq);
    }


    /**
     * Clears any exception left on the transport by an earlier query. For TCP it connects only
     * when not already connected, copying timeout, host and port from the inherited settings; for
     * UDP it activates the socket if needed.
     */
    private void prepareTransport()
    {
        transport.setException((Exception)null);
        if(useTcp)
        {
            if(!transport.isConnected())
            {				
                transport.setSocketTimeout(getTimeout());
                transport.setRemoteHost(getRemoteHost());
                transport.setRemotePort(getRemotePort());
                transport.doConnect(true, true);
            }
        }
        else
        {
            if(!isActive())
            {
                setActive(true);
            }    				
        }
    }

    /**
     * Shuts both transports: deactivates UDP and calls doConnect with false to drop the TCP
     * connection.
     */
    private void failQuery()
    {
        setActive(false);
        transport.doConnect(false, true);	
    }

    /**
     * Runs one whole query under syncRoot: waits for any reply still inside onResult, clears the
     * old results, validates the name and server, prepares the transport, encodes and sends the
     * packet, then with a timeout waits for the answer.
     */
    private void query(String addr)
    {	
        synchronized (syncRoot)
        {
            while (busy)
            {
                processEvents();
            }

            reset();//clear old query data
            serverName = StringCodec2.nullToEmpty(addr).trim();			
            // A blank or null name closes the transports and returns without an exception or a
            // status.
            if(serverName.length() == 0)
            {
                failQuery();
                return;
            }

            // Checked after the blank-name case, so an empty name never reaches this error.
            if(getDnsServer().length() == 0)
            {
                throw new EncodingException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
            }

            prepareTransport();		
            int qTyp = queryType;
            switch(qTyp)
            {
            case 100://reverse lookup: query the PTR record of the converted address
                serverName = toReverseName(serverName);
                qTyp = 12;
                break;
            }

            // The 12-byte header: the 16-bit request id big-endian, a first flag byte holding only
            // the RD bit (0x01 when recursion is desired), a zero second flag byte, QDCOUNT 1 and
            // zero answer, authority and additional counts.
            ByteArrayBuilder request = new ByteArrayBuilder();
            //QUERY HEADER:
            //ID:
            request.append((byte)((requestId & 0xFF00) >> (char)0x8));
            request.append((byte)(requestId & 0x00FF));
            //r-qr, 4bit opCode, 1bit AA, 1bit TC, 1bit RD:
            request.append((byte)(recursionDesired?1:0));
            //ra, z, 4bit rcode:
            request.append((byte)0);
            //qd count:
            request.append((byte)0);
            request.append((byte)1);
            //an count:
            request.append((byte)0);
            request.append((byte)0);
            //ns count:
            request.append((byte)0);
            request.append((byte)0);
            //ar count:
            request.append((byte)0);
            request.append((byte)0);

            //query itself:
            byte[] bn = StringCodec2.toBytes(serverName);
            // Encodes the name as length-prefixed labels split at each dot, so mail.example.com
            // becomes 4 mail 7 example 3 com, followed by the zero byte appended after the loop.
            byte start = 0;
            byte end = 0;
            byte marker = 0;
            while(end < bn.length)
            {
                start = end;
                while(end < bn.length && bn[end] != '.')
                {
                    ++end;
                }
                marker = (byte)(end - start);
                request.append(marker);
                request.appendRange(bn, start, end);

                // Steps over the dot; a trailing dot therefore ends the loop without adding an
                // empty label.
                if(end < bn.length)
                {
                    ++end;
                }
            }
            request.append((byte)0);
			
            //query type:
            request.append((byte)0);
            // The type goes into the low byte only and the high byte is always 0, so only the low
            // 8 bits of qTyp reach the packet.
            request.append((byte)qTyp);
			
            //query class:
            request.append((byte)0);
            // Class 1, IN.
            request.append((byte)1);
			
            //next time around, we'd better have an updated sequence #:
            requestId++;
            // Keeps the id within 15 bits, so 0x7FFF wraps to 0 for the next query.
            requestId &= 0x7FFF;
            long queryStart = System.currentTimeMillis();
            transport.resetState();

            sendRequest(request.toByteArray());

            // With a timeout of 0 the method returns right after sending and the reply arrives
            // later through deliverData. Otherwise it polls until a status exists and busy is
            // clear, and throws error 201 once getTimeout() seconds have passed.
            if (getTimeout() > 0)
            {//wait for the reply:
                while (status.length() == 0 || busy)
                {
                    if (System.currentTimeMillis() - queryStart > getTimeout() * 1000L) throw new EncodingException(201, "Timeout.");
                    processEvents();                
                }
            }
        }
    }
    
    /**
     * TCP requests go through the ChunkedWriter on the connected transport; UDP requests go out
     * through the inherited sendBytes.
     */
    private void sendRequest(byte[] b)
    {		
        if(useTcp)
        {
            sender.writePacket(b);
        }
        else
        {
            sendBytes(b);
        }
    }	

    /**
     * Mode 2 forces TCP; modes 0 and 1 start on UDP, and mode 0 may switch to TCP when a reply
     * comes back truncated.
     */
    public void resolve(String domainName) throws EncodingException
    {
        useTcp = false;
        if(connectionMode == 2)
        {
            useTcp = true;
        }
        query(domainName);
    }

    private String toReverseName(String parNetworkAddress) throws EncodingException
    {	
        String netAddr = parNetworkAddress;
        StringTokenizer octets = new StringTokenizer(netAddr, ".");
        String result = "";
        try
        {
            for(int idx = 0; idx < 4; ++idx)
            {
                int n = BinaryCodec.parseInt(octets.nextToken());
                result = n + "." + result;
            }
            result += "in-addr.arpa";
        }
        catch(Exception ex)
        {
        result = "";
        }
	
        if(result.length() == 0)
        {
            //not IPv4, try IPv6:
            String[] compTuple = StringCodec2.split(netAddr, ":", true, true);
            try
            {
                // Counts the groups actually present, so an empty component can stand for the 8 -
                // nn groups that were left out.
                int nn = 0;
                for(int i = 0; i < compTuple.length; ++i)  
                {
                    if(compTuple[i].length() > 0)
                    {
                        ++nn;
                    }
                }
				
                // Builds the nibble name by prepending, which reverses it: for groups 2001, db8,
                // an empty one and 1, nn is 3, db8 is padded to 0db8, the gap becomes five
                // 0.0.0.0. groups, and the result ends in 8.b.d.0.1.0.0.2.ip6.arpa.
                for(int i = 0; i < compTuple.length; ++i)
                {
                    //each group is written as its nibbles in reverse order
                    String component = compTuple[i];

                    if(component.length() == 0)
                    {
                        //expand the abbreviation to the missing zero groups,
                        //except at the start or end:
                        if(i == 0 || i == compTuple.length - 1)
                        {
                            continue;
                        }

                        for(int j = 0; j < ((8 - nn)); ++j)
                        {
                            result = "0.0.0.0." + result;
                        }
                        continue;
                    }

                    //else: left zero padding as necessary, since there was no abbreviation:
                    for(int j = 4 - component.length(); j > 0; --j)
                    {
                        result = "0." + result;
                    }
                    for(int pos = 0; pos < component.length(); ++pos)
                    {
                        result = component.charAt(pos) + "." + result;
                    }
                }
                //now just add arpa if we did an actual conversion:
                result += "ip6.arpa";
            }
            catch(Exception ex)
            {
                result = "";
            }
        }

        // Error 225 is raised only when both the IPv4 and IPv6 attempts produced nothing.
        if(result.length() == 0)
        {
            throw new EncodingException(225, "Could not parse address <" + parNetworkAddress + ">.");
        }	
        return result;
    }

    /**
     * Decodes one reply and fires onResult. status is set to OK before the length check so that
     * even a packet shorter than the 12-byte header ends query's wait loop; that early return
     * still runs the finally block, which closes the transports, clears busy and wakes waiters.
     */
    @Override
    public void deliverData(byte[] compData, String remoteIP, int remotePort)
    {
        try
        {
            status = "OK";
            ByteArrayBuilder namePart = new ByteArrayBuilder();
            int offset = 0;
			
            if(compData.length < 0xC)
            {
                return;
            }

            appendLog("Got answer:").appendLog("\r\n");
            appendLog("\tHEADER:").appendLog("\r\n");
            //transaction id:
            int id = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
            //header flags:
            int iFlags = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
            //authoritative answer:
            int authoritative = (iFlags & 0x400) >> 0xA;
            //responseCode:
            responseCode = iFlags & 0x0F;
            //response contains truncated cation?
            if(connectionMode == 0)
            {
                // Example: flags 0x8380 have bit 0x200 set, so useTcp becomes true and the finally
                // block repeats the query over TCP; in modes 1 and 2 this bit is ignored.
                if((iFlags & 0x200) != 0)
                {
                    useTcp = true;
                }
                else
                {
                    useTcp = false;
                }
            }
            // The opcode sits in bits 11 to 14 of the flags.
            appendLog("\t\topcode = ").appendLog(opcodeName((iFlags & 0x7800) >> 11));
            appendLog(", id = ").appendLog(id + "").appendLog(", rcode = ").appendLog(rcodeName(responseCode)).appendLog("\r\n");
            appendLog("\t\theader flags: ").appendLog(headerFlagsName(iFlags)).appendLog("\r\n");
            //amount of questions:
            int qdCnt = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
            //amount of answers:
            int anCnt = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
            //amount of authority records:
            int nsCnt = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
            //amount of additional records:
            int adCnt = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);

            appendLog("\t\tquestions = ").appendLog(qdCnt + "").appendLog(", answers = ").appendLog(anCnt + "");
            appendLog(", authority records = ").appendLog(nsCnt + "").appendLog(", additional = ").appendLog(adCnt + "").appendLog("\r\n").appendLog("\r\n");

            int[] counts = new int[]{anCnt, nsCnt, adCnt};

            // Loaded with the whole packet so readName can follow compression pointers to any
            // earlier offset.
            buffer.set(compData, compData.length);

            // Each question is skipped by reading its name and four bytes of type and class;
            // namePart keeps the last question's name, which later goes to onResult.
            for(int q = 0; q < qdCnt; ++q)
            {				
                offset = readName(buffer, offset, namePart);				
                //query type:
                int ofs = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
                //query class:
                int cls = (compData[offset++] & 0xFF) * 0x100 + (compData[offset++] & 0xFF);
				
                if(q == 0)
                {
                    appendLog("\tQUESTIONS:").appendLog("\r\n");
                }
                appendLog("\t\t").appendLog(namePart.toString()).appendLog(", type = ").appendLog(typeName(ofs));
                appendLog(", class = ").appendLog(className(cls)).appendLog("\r\n");
            }
			
            // A non-zero server code replaces OK with its text, such as Name error for 3.
            if(responseCode != 0)
            {
                status = rcodeName(responseCode);
            }
			
            // No answer and no authority record overrides the code with 100 and its own status,
            // even when the server returned 0 or additional records exist.
            if(anCnt + nsCnt == 0)
            {
                responseCode = 100;
                status = "No records were found.";
            }
			
            int sectColumn = 0;
            // Reads at most 256 records. Each is a name, then a fixed 10 bytes: type (2), class
            // (2), TTL (4, big-endian, so 00 00 0E 10 is 3600; values from 0x80000000 up wrap
            // negative in the int) and data length (2).
            for(int r = 0; r < anCnt + nsCnt + adCnt && r < 256; ++r)
            {
                ByteArrayBuilder recNamePart = new ByteArrayBuilder();
                int fieldOffset = readName(buffer, offset, recNamePart);
				
                //record type:
                int qType = (compData[fieldOffset++] & 0xFF) * 0x100 + (compData[fieldOffset++] & 0xFF);
                //record class:
                long cls = (compData[fieldOffset++] & 0xFF) * 0x100 + (compData[fieldOffset++] & 0xFF);
                //time to live:
                int ttl = (compData[fieldOffset++] & 0xFF) * 0x100 * 0x100 * 0x100 + (compData[fieldOffset++] & 0xFF) * 0x100 * 0x100 + (compData[fieldOffset++] & 0xFF) * 0x100 + (compData[fieldOffset++] & 0xFF);
                //data length:
                int dataLen = (compData[fieldOffset++] & 0xFF) * 0x100 + (compData[fieldOffset++] & 0xFF);

                // The running index picks the section: with 2 answers, 1 authority and 1
                // additional record, r 0 and 1 go to answers, 2 to authority and 3 to additional.
                if (r < anCnt)
                {
                    sectColumn = 0;
                }
                else if(r < anCnt + nsCnt)
                {
                    sectColumn = 1;
                }
                else if(r < anCnt + nsCnt + adCnt)
                {
                    sectColumn = 2;
                }

                sections[sectColumn].add(new ResourceRecord(compData, fieldOffset, dataLen, recNamePart.toString(), ttl, qType));
                //and step past whatever we just read:
                offset = fieldOffset + dataLen;
            }

            // The section dump is written only when logging is on, after all records are stored.
            for (int s = 0; s < 3 && logEnabled; ++s)
            {
                if (sections[s].size() > 0)
                {
                    if (s == 0)
                    {
                        appendLog("\tANSWERS:").appendLog("\r\n");
                    }
                    else if (s == 1)
                    {
                        appendLog("\tAUTHORITY RECORDS:").appendLog("\r\n");
                    }
                    else if (s == 2)
                    {
                        appendLog("\tADDITIONAL RECORDS:").appendLog("\r\n");
                    }
                    for (int r = 0; r < sections[s].size(); ++r)
                    {
                        appendRecord((ResourceRecord)sections[s].get(r));
                    }
                }
            }
			
            // busy stays true for the listener call so a polling query does not return until
            // onResult has finished.
            busy = true;
            onResult(id, namePart.toString(), responseCode, status, (authoritative != 0));
        }
        finally
        {
            // With a timeout, each reply that set a status closes the transports; errors from that
            // shutdown are dropped so the rest of the cleanup still runs.
            if(timeout > 0)
            {
                if(status.length() > 0)
                {
                    try
                    {
                        failQuery();
                    }catch
                    (EncodingException ex)
                    {
                    }					
                }
            }
	
            busy = false;
            //repeat the query over TCP when the answer was truncated:
            if(connectionMode == 0 && useTcp)
            {
                // useTcp is now true, so query's prepareTransport opens a TCP connection for the
                // same name; failures go to reportError because there is no caller here to throw
                // to.
                try
                {
                    query(serverName);
                }
                catch(EncodingException ex)
                {
                    reportError(ex);
                }
            }
            //wake up the threads waiting for the reply:
            HashtableUtil.notifyAllWaiters(syncRoot);
        }
    }

    /**
     * Clears the target builder first, so it ends up holding only the name read at offset.
     */
    private int readName(ByteArrayBuilder packet, int offset, ByteArrayBuilder name)
    {
        name.clear();
        return readNameAt(packet, offset, name);
    }

    /**
     * Decodes a possibly compressed name starting at offset into name and returns where the next
     * field begins: the byte after the terminating zero, or the byte after the first pointer met.
     * A pointer is followed only if it points below every position read so far, which stops loops;
     * otherwise decoding stops there. Running off the end returns the packet length. Example: at
     * 20, 03 w w w C0 0C appends www, jumps to 12 for the rest, and returns 26.
     */
    static int readNameAt(ByteArrayBuilder packet, int offset, ByteArrayBuilder name)
    {
        byte[] b = packet.toByteArray();
        int length = Math.min(packet.length(), b.length);
        int next = -1;
        int lowest = offset;

        while (true)
        {
            if (offset >= length)
            {
                return next >= 0 ? next : packet.length();
            }

            if (b[offset] == (byte)0)
            {
                return next >= 0 ? next : offset + 1;
            }

            // Either of the two top bits set is treated as a pointer; its low 14 bits across two
            // bytes give the target offset.
            if((b[offset] & 0xC0) != 0)
            {
                //compression pointer: offset within the packet, pointing before the data already read
                if (offset + 1 >= length)
                {
                    return next >= 0 ? next : packet.length();
                }
                int peek = (b[offset] & 0x3F) * 0x100 + (b[offset+1] & 0xFF);
                //the pointer takes two bytes:
                if (next < 0)
                {
                    next = offset + 2;
                }
                if (peek >= lowest)
                {
                    return next;
                }
                lowest = peek;
                offset = peek;
                continue;
            }

            int labelLen = b[offset] & 0xFF;
            if (name.length() > 0)
            {
                name.append((byte)'.');
            }
            // A label running past the packet end is cut at the end.
            name.appendRange(b, offset + 1, Math.min(offset + 1 + labelLen, length));
            offset = offset + 1 + labelLen;
        }
    }

    /**
     * Forwards the result only when the constructor's listener implemented ResultColumnListener;
     * otherwise it is dropped.
     */
    public void onResult(int id, String originalName, int responseCode, String answerText, boolean bAuth)
    {
        if(listener4 != null)
        {
            listener4.onColumn(id, originalName, responseCode, answerText, bAuth);
        }
    }

    /**
     * Error reports likewise reach onMessage only when that listener is present.
     */
    @Override
    public void onError(int requestId, String nameserver)
    {
        if(listener4 != null)
        {
            listener4.onMessage(requestId, nameserver);
        }
    }

    /**
     * DNSProtocolLog returns the log text when given no value and otherwise switches logging;
     * ConnectionMode reads or sets the transport mode. Other names go to the superclass, and a
     * successful set returns an empty string.
     */
    @Override
    protected String processOption(ConfigEntry ce) throws EncodingException
    {
        if (ce.matchesName("DNSProtocolLog"))
        {
            if (ce.isValueless())
            {
                return log.toString();
            }
            else
            {
                logEnabled = ce.getBoolean();
            }
        }
        else if(ce.matchesName("ConnectionMode"))
        {
            if (ce.isValueless())
            {
                return connectionMode + "";
            }
            else
            {
                connectionMode = ce.getInt();
            }
        }
        else
        {
            return super.processOption(ce);
        }
        return "";
    }

    /**
     * Returns this so calls can be chained; with logging off it does nothing.
     */
    private DnsClient appendLog(String compText)
    {
        if(logEnabled)
        {
            log.append(compText);
        }
        return this;
    }

    /**
     * Writes name, type and TTL, then walks the record's fields through its selected-field cursor.
     */
    private DnsClient appendRecord(ResourceRecord record)
    {
        appendLog("\t->\t").appendLog(record.getName()).appendLog("\r\n");
		
        appendLog("\t\ttype\t= ").appendLog(record.getType() + "").appendLog("\r\n");
        appendLog("\t\tttl\t= ").appendLog(record.getTtl() + "").appendLog("\r\n");
		
        for(int i = 0; i < record.getFieldCount(); ++i)
        {
            record.selectField(i);
            appendLog("\t\t").appendLog(record.getFieldName());
            appendLog("\t= ").appendLog(record.getFieldValue()).appendLog("\r\n");
        }
        return this;
    }

    /**
     * Only opcodes 0 to 2 are named; any other maps to UNKNOWN.
     */
    private static String opcodeName(int opCode)
    {
        switch(opCode)
        {
        case 0:
            return "QUERY";
        case 1:
            return "IQUERY";
        case 2:
            return "STATUS";
        }		
        return "UNKNOWN";
    }

    /**
     * Codes above 5 map to Unknown Error.
     */
    private static String rcodeName(int rCode)
    {
        switch(rCode)
        {
        case 0:
            return "No error";
        case 1:
            return "Format error";
        case 2:
            return "Server failure";
        case 3:
            return "Name error";
        case 4:
            return "Not implemented";
        case 5:
            return "Refused";
        }
		
        return "Unknown Error";
    }

    /**
     * Builds a comma-separated list ending in a period; for example 0x0500 gives response,
     * authoritative answer, recursion desired.
     */
    private static String headerFlagsName(int iFlags)
    {		
        String result = "";
        if ((iFlags & 0x8000) != 0)
        {
            result = "query";
        }
        else
        {
            result = "response";
        }
		
        if ((iFlags & 0x400) != 0)
        {
            result += ", authoritative answer";
        }
        if ((iFlags & 0x200) != 0)
        {
            result += ", truncated cation";
        }
        if ((iFlags & 0x100) != 0)
        {
            result += ", recursion desired";
        }		
        if ((iFlags & 0x80) != 0)
        {
            result += ", recursion available";
        }
		
        result += ".";
        return result;
    }

    /**
     * Codes not listed, such as 41, map to UNKNOWN.
     */
    private static String typeName(int column)
    {
        switch(column)
        {
        case 1:
            return "A";
        case 2:
            return "NS";
        case 3:
            return "MD";
        case 4:
            return "MF";
        case 5:
            return "CNAME";
        case 6:
            return "SOA";
        case 7:
            return "MB";
        case 8:
            return "MG";
        case 9:
            return "MR";
        case 10:
            return "NULL";
        case 11:
            return "WKS";
        case 12:
            return "PTR";
        case 13:
            return "HINFO";
        case 14:
            return "MINFO";
        case 15:
            return "MX";
        case 16:
            return "TXT";
        case 17:
            return "RP";
        case 18:
            return "AFSDB";
        case 19:
            return "X25";
        case 20:
            return "ISDN";
        case 21:
            return "RT";
        case 28:
            return "AAAA";
        case 33:
            return "SRV";
        case 35:
            return "NAPTR";
        case 37:
            return "CERT";
        case 38:
            return "A6";
        case 39:
            return "DNAME";
        case 252:
            return "AXFR";
        case 253:
            return "MAILB";
        case 254:
            return "MAILA";
        case 255:
            return "*";
        }//end switch
		
        return "UNKNOWN";
    }

    private static String className(int queryClass)
    {
        switch(queryClass)
        {
        case 1: 
            return "IN";
        case 2: 
            return "CS";
        case 3: 
            return "CH";
        case 4: 
            return "HS";
        case 255: 
            return "*";
        }
		
        return "UNKNOWN";
    }	
}
