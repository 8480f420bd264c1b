/*
 * Base for block cipher modes: transformInto checks bounds, then either hands the whole call to
 * processFinal once closed is set, or trims the input to whole blocks (except for modes 3 and 4)
 * and processBlocks routes it by mode number to one of the abstract routines that subclasses
 * supply. Mode 5 keeps leftover bytes in buffer between calls and decrypts only the whole blocks
 * that no longer fit. The CipherMode and BlockTransform methods are aliases onto transformInto and
 * a three-argument transform.
 */
package QualaRex;

abstract class BlockCipherMode
    implements BlockCodec, CipherMode, BlockTransform
{
    protected boolean padded=false;
    protected boolean finished=false;
    protected int blockSize=0;
    protected int keySize=0;
    protected byte[] iv=null;
    protected byte[] key=null;
    /**
     * The default 2 sends processBlocks to encryptEcb; 1 selects decryptEcb.
     */
    protected int mode=2;
    protected int paddingType=1;
    protected boolean closed=false;
    protected byte[] buffer=null;
    protected int bufferLength=0;
    /**
     * For mode 3, 0 or a full block in bits routes to encryptCbc, 8 routes to processOfb, and any
     * other value throws.
     */
    protected int feedbackBits=0;

    protected BlockCipherMode(byte[] key,int blockSize,int keySize,int mode,int paddingType)
    {
        this.blockSize=blockSize;
        this.keySize=keySize;
        this.mode=mode;
        this.paddingType=paddingType;
        this.key=(key!=null?key.clone():null);
        // One block long, as the feedback modes need.
        this.iv=new byte[this.blockSize];
        // Two blocks, the most that processBuffered ever leaves held between calls.
        this.buffer=new byte[this.blockSize*2];
        this.bufferLength=0;
        this.feedbackBits=0;
    }

    public int transformInto(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception
    {
        // The output check uses inLen because each mode writes as many bytes as it reads.
        if ((inOff+inLen)>input.length)
        {
            throw new Exception("Input offset and length combination goes beyond bounds of array.");
        }
        if ((outOff+inLen)>output.length)
        {
            throw new Exception("Output offset and length combination goes beyond bounds of array.");
        }
        // Once closed, processFinal gets the untrimmed input and the full inLen is reported back.
        if (closed)
        {
            processFinal(input,inOff,inLen,output,outOff);
            return inLen;
        }
        // stream-like modes (3 and 4) take any length, the rest whole blocks only
        if (mode!=4&&mode!=3)
        {
            // With blockSize 16 and inLen 40 only 32 bytes are processed; the returned count tells
            // the caller the last 8 were not taken.
            inLen=((inLen/blockSize)*blockSize);
        }
        return processBlocks(input,inOff,inLen,output,outOff);
    }

    public int processBlocks(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception
    {
        if (mode==2)
        {
            encryptEcb(input,inOff,inLen,output,outOff);
        }
        else if (mode==1)
        {
            decryptEcb(input,inOff,inLen,output,outOff);
        }
        else if (mode==3)
        {
            // With blockSize 8, feedbackBits of 0 or 64 both take this branch.
            if (feedbackBits==0||feedbackBits==(8*blockSize))
            {
                this.encryptCbc(input,inOff,inLen,output,outOff);
            }
            else if (feedbackBits==8)
            {
                this.processOfb(input,inOff,inLen,output,outOff);
            }
            else
            {
                throw new Exception(feedbackBits+"-bit OFB is not supported.");
            }
        }
        else if (mode==4)
        {
            this.processCfb(input,inOff,inLen,output,outOff);
        }
        else if (mode==5)
        {
            return processBuffered(input,inOff,inLen,output,outOff);
        }
        // An unknown mode number processes nothing but still returns inLen.
        return inLen;
    }

    protected int processBuffered(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception
    {
        // advance grows in whole blocks until no more than two blocks would stay held:
        // bufferLength 10 plus inLen 40 with blockSize 16 gives 50, then 34, then 18, so advance
        // ends at 32.
        int advance=0;
        while ((this.bufferLength+inLen-advance)>(2*blockSize))
        {
            advance=(advance+blockSize);
        }
        if (advance>0)
        {
            byte[] temp=new byte[this.bufferLength+inLen];
            System.arraycopy(this.buffer,0,temp,0,this.bufferLength);
            System.arraycopy(input,inOff,temp,this.bufferLength,inLen);
            this.decryptEcb(temp,0,advance,output,outOff);
            // What is left is at most two blocks, so it fits back into buffer.
            this.bufferLength=(temp.length-advance);
            System.arraycopy(temp,advance,this.buffer,0,this.bufferLength);
        }
        else
        {
            // Held plus new bytes are at most two blocks here, so everything is kept and nothing
            // is written.
            System.arraycopy(input,inOff,this.buffer,this.bufferLength,inLen);
            this.bufferLength+=inLen;
        }
        // The count of bytes written to output, 0 when the input was only buffered.
        return advance;
    }

    protected abstract void encryptEcb(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    protected abstract void decryptEcb(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    protected abstract void encryptCbc(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    protected abstract void processOfb(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    protected abstract void processCfb(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    protected abstract void processFinal(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception;
    /** CipherMode form of transformInto. */
    public int transform(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception
    {
        return transformInto(input,inOff,inLen,output,outOff);
    }
    /** CipherMode form of the final transform. */
    public byte[] finish(byte[] input,int offset,int length) throws Exception
    {
        return transform(input,offset,length);
    }
    /** BlockTransform form of transformInto. */
    public int processBlock(byte[] input,int inOff,int inLen,byte[] output,int outOff) throws Exception
    {
        return transformInto(input,inOff,inLen,output,outOff);
    }
    /** BlockTransform form of the final transform. */
    public byte[] transformBlock(byte[] input,int offset,int length) throws Exception
    {
        return transform(input,offset,length);
    }
}
