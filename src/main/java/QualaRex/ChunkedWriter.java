/*
 * Frames outgoing packets with a two-byte big-endian length prefix, and reads incoming data by
 * first collecting a two-byte length, then passing the following bytes to the DnsClient target
 * while counting them down. When the count reaches zero it calls doConnect(false,false) on the
 * connection. writePacket resets the read state, so the next incoming data is parsed from a fresh
 * prefix. Errors are forwarded to the target; the other events are ignored.
 */
package QualaRex;

class ChunkedWriter
    implements ControlEventSink
{
    private DnsClient output=null;
    private FirewallControl connection=null;
    private int remaining=0;
    private int lengthBytes=0;

    public ChunkedWriter(DnsClient target,FirewallControl c)
    {
        this.output=target;
        this.connection=c;
        this.remaining=0;
        this.lengthBytes=0;
    }

    public void writePacket(byte[] data)
    {
        this.remaining=0;
        this.lengthBytes=0;
        ByteArrayBuilder temp=new ByteArrayBuilder();
        // High byte first: a 300-byte packet gets prefix bytes 1 and 44.
        temp.writeByte((byte)((data.length>>8)&255));
        temp.writeByte((byte)(data.length&255));
        temp.writeBytes(data);
        connection.writeBytes(temp.toByteArray());
    }

    public void onConnected(int code,String message)
    {
    }

    public void onConnectionStatus(String key,int status,String message)
    {
    }

    public void onDataIn(byte[] buffer,boolean firstPart)
    {
        // the first two bytes carry the packet length
        int offset=0;
        // The prefix may arrive split across chunks, so lengthBytes and remaining carry over
        // between calls.
        while (this.lengthBytes<2&&offset<buffer.length)
        {
            this.lengthBytes++;
            // The first byte is shifted by 8, the second by 0: bytes 1 and 44 give remaining 300.
            this.remaining|=((buffer[offset]&255)<<(8*(2-this.lengthBytes)));
            offset++;
        }
        // Bytes after the prefix in this same chunk are delivered; a chunk holding only prefix
        // bytes delivers nothing.
        if (this.lengthBytes==2&&offset<buffer.length)
        {
            if (offset>0)
            {
                byte[] temp=new byte[buffer.length-offset];
                HashtableUtil.copyBytes(buffer,offset,temp,0,temp.length);
                buffer=temp;
            }
            output.deliverData(buffer,connection.getRemoteHost(),connection.getRemotePort());
            this.remaining-=buffer.length;
            if (this.remaining<=0)
            {
                try
                {
                    connection.doConnect(false,false);
                }
                catch (EncodingException ex)
                {
                }
            }
        }
    }

    public void onDisconnected(int code,String message)
    {
    }

    public void onError(int code,String message)
    {
        output.onError(code,message);
    }

    public void onReadyToSend()
    {
    }
}
