/*
 * Routes encryption or decryption calls to per-mode hooks that subclasses supply, after checking
 * array bounds and trimming input to whole blocks where the mode needs it. transform is the core
 * entry point: processBlock and transformInto forward to it, and transformBlock forwards to
 * finish. The mode field picks the hook, feedbackBits further splits mode 3, and streamMode
 * bypasses the dispatch. Mode 5 holds input back in pendingBytes, so pendingBytes and
 * pendingLength carry state from one call to the next.
 */
package QualaRex;

/**
 * Implementation of cipher mode semantics on buffered cipher engines.
 */
abstract class BufferedCipherMode implements CipherMode, BlockCodec, BlockTransform {

    protected boolean initialized = false;
    protected boolean finished = false;
    protected int blockSize = 0;
    protected int keySize = 0;
    protected byte[] blockBuffer = null;
    protected byte[] iv = null;
    protected int mode = 2;
    protected int padding = 1;
    /**
     * When true, transform sends all input to processStream and reports every byte as processed,
     * with no block trimming.
     */
    protected boolean streamMode = false;
    /**
     * Holds input that mode 5 has not yet processed; two blocks is the most processBuffered ever
     * leaves here.
     */
    protected byte[] pendingBytes = null;
    protected int pendingLength = 0;
    /**
     * Zero or the full block size in bits sends mode 3 to processCfb, 8 sends it to processOfb,
     * and any other value makes processBlocks throw.
     */
    protected int feedbackBits = 0;

    protected BufferedCipherMode(byte[] iv, int blockSize, int keySize,
            int mode, int padding) {
        
        this.blockSize = blockSize;
        this.keySize = keySize;
        this.mode = mode;
        this.padding = padding;
        
        this.iv = iv != null ? iv.clone() : null;
        
        blockBuffer = new byte[this.blockSize];
        pendingBytes = new byte[this.blockSize * 2];
        pendingLength = 0;
        
        feedbackBits = 0;
    }
    
    public int transform(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff ) throws Exception {
        
        // Both checks use the untrimmed length, so the arrays must cover all of inLen even when
        // only whole blocks are processed.
        if (inOff + inLen > inBytes.length)
            throw new Exception("Input offset and length combination goes " +
                    "beyond bounds of array.");
        
        if (outOff + inLen > outBytes.length)
            throw new Exception("Output offset and length combination goes " +
                    "beyond bounds of array.");
        
        if (streamMode) {
            processStream(inBytes, inOff, inLen, outBytes, outOff);
            return inLen;
        }
        
        // modes 3 and 4 work on partial blocks; the others only on whole blocks
        if (mode != 4 && mode != 3)
            inLen = (inLen / blockSize) * blockSize;
        
        // Example with 16-byte blocks in a whole-block mode: 40 input bytes are cut to 32, the
        // last 8 are left untouched, and the returned 32 tells the caller how much was consumed.
        return processBlocks(inBytes, inOff, inLen, 
                outBytes, outOff);
    }
    
    public int processBlocks(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception {
        
        if (mode == 2)
            processCbc(inBytes, inOff, inLen, outBytes, outOff);
        else if (mode == 1)
            processEcb(inBytes, inOff, inLen, outBytes, outOff);
        else if (mode == 3) {
            if (feedbackBits == 0 || feedbackBits == blockSize * 8) {
                processCfb(inBytes, inOff, inLen, outBytes, outOff);
            }
            else if (feedbackBits == 8) {
                processOfb(inBytes, inOff, inLen, outBytes, outOff);
            }
            else {
                throw new Exception(feedbackBits + "-bit OFB is not supported.");  
            }
        }
        else if (mode == 4)
            processCtr(inBytes, inOff, inLen, outBytes, outOff);
        else if (mode == 5) {
            return processBuffered(inBytes, inOff, inLen, outBytes, outOff);
        }
        
        return inLen;
    }
    
    protected int processBuffered(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception {
        
        int outLen = 0;
        
        // keep more than one block pending; process the rest
        while (pendingLength + inLen - outLen > 2 * blockSize)
            outLen += blockSize;
        
        // Example with 16-byte blocks, nothing pending and 40 new bytes: the loop stops at outLen
        // 16 because the 24 remaining bytes do not exceed 32, so 16 bytes go through processEcb
        // and 24 stay pending.
        if (outLen > 0) {
            byte[] allIn = new byte[pendingLength + inLen];
            System.arraycopy(pendingBytes, 0, allIn, 0, pendingLength);
            System.arraycopy(inBytes, inOff, allIn, pendingLength, inLen);
            
            processEcb(allIn, 0, outLen, outBytes, outOff);
            
            // The loop stops once the remainder is at most two blocks, so this copy always fits
            // pendingBytes.
            pendingLength = allIn.length - outLen;
            System.arraycopy(allIn, outLen, pendingBytes, 0, pendingLength);
        }
        else {
            // Nothing is released here because pendingLength plus inLen is at most two blocks, so
            // the append fits and the call returns 0.
            System.arraycopy(inBytes, inOff, pendingBytes, pendingLength, 
                inLen);
            
            pendingLength += inLen;
        }
        
        return outLen;
    }
    
    protected abstract void processCbc(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception;
    
    protected abstract void processEcb(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception;
    
    protected abstract void processCfb(byte[] inBytes, int inOff, int inLen,
        byte[] outBytes, int outOff) throws Exception;
    
    protected abstract void processOfb(byte[] inBytes, int inOff, int inLen,
        byte[] outBytes, int outOff) throws Exception;
    
    protected abstract void processCtr(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception;
    
    protected abstract void processStream(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception;

    /** BlockCodec form of transform. */
    public int transformInto(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception {
        return transform(inBytes, inOff, inLen, outBytes, outOff);
    }

    /** BlockTransform form of transform. */
    public int processBlock(byte[] inBytes, int inOff, int inLen,
            byte[] outBytes, int outOff) throws Exception {
        return transform(inBytes, inOff, inLen, outBytes, outOff);
    }

    /** BlockTransform form of finish. */
    public byte[] transformBlock(byte[] inBytes, int inOff, int inLen) throws Exception {
        return finish(inBytes, inOff, inLen);
    }
}
