/*
 * Drives a PpmdModel as a small state machine through process. State 0 writes a two-byte header,
 * allocates the model and falls into state 3, which encodes one cell and feeds the input; a result
 * of 1 from encode moves to state 2. State 1 finishes the stream, writing the header and building
 * the model only if that has not happened yet, then moves to state 2. Any other state returns 0.
 */
package QualaRex;

/** PPMd encoder stream. **/
class PpmdEncoder extends CompressionStream
{
    private boolean primed = false;
    private PpmdModel model;
    private int order = 0x10;
    private int memorySize = 0x40;
	
    public PpmdEncoder(int order, int memorySize)
    {
        this.order = order;
        this.memorySize = memorySize;
        bits = new BitBuffer();
        state = 0;
        processed = 0;
        buffer = new byte[65535];
        readPos = 0;
        writePos = 0;
        init();
    }
	

    @Override
    public int process(byte[] msg, int start, int dataLength)
    throws ErrorUtil
    {
        try
        {
            switch(state)
            {
            case 0:
                //header mode: order and memory size
                int v2 = 0xFFFF & ((this.order - 1) | ((this.memorySize - 1) << 4));
                // The low nibble holds order-1 and the bits above hold memorySize-1; order 16 and
                // size 64 give 0x3FF, written low byte first as 0xFF then 0x03.
                bits.writeBits(v2 & 0xFF, 8);
                bits.writeBits(v2 >>> 8 & 0xFF, 8);
                model = new PpmdModel(order, memorySize);
                if(!model.allocate(0L))
                {
                    throw new ErrorUtil(153, "Memory allocation for PPMd failed!");
                }
                // No break follows, so the first call goes straight on to encode data in the same
                // call.
                state = 3;
                //continue with the data
            case 3:
            {
                primed = true; 
                //data mode:
                PpmdModel.Cell inf = new PpmdModel().new Cell(this);
                int res = model.encode(inf, bits);
                int written = feed(msg, start, dataLength);
                if(res == 1)
                {
                    state = 2;
                }
                return written;
            }
            case 1:
                if(!primed)
                {
                    //header mode:
                    int v1 = 0xFFFF & ((this.order - 1) | ((this.memorySize - 1) << 4));
                    bits.writeBits(v1 & 0xFF, 8);
                    bits.writeBits(v1 >>> 8 & 0xFF, 8);
                }
                    
                if(model == null) 
                {
                    //data mode:
                    model = new PpmdModel(order, memorySize);
                    if(!model.allocate(0L))
                    {
                        throw new ErrorUtil(153, "Memory allocation for PPMd failed!");
                    }
                }
                PpmdModel.Cell buffy = new PpmdModel().new Cell();
                model.encode(buffy, bits);
                int written = feed(msg, start, dataLength);
                state = 2;
                primed = false;									
                return written;
            }
            return 0;
        }
        catch(Exception e)
        {						
            // Every failure, including the allocation error 153 thrown above, reaches the caller
            // as error 101.
            throw new ErrorUtil(101, "Error encoding data.");
        }
    }	
}
