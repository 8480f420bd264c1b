/*
 * Runs a subclass's processBlock over data held in the shared blockBuffer in several chaining
 * styles, and finishes input by stripping padding or resolving a final short block. Each process
 * method copies input into blockBuffer, lets processBlock transform it in place, and copies or
 * XORs the result out. The feedback methods start their register from iv and write it back at the
 * end, so consecutive calls continue one stream. finish checks bounds, routes to processStream,
 * decryptCts or processBlocks, and then removes padding according to the padding setting.
 */
package QualaRex;

abstract class AbstractBlockMode
  extends BufferedCipherMode
{
  protected AbstractBlockMode(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int paddingMode)
  {
    super(iv, inputBlockSize, outputBlockSize, mode, paddingMode);
  }
  
  @Override
  protected void processCbc(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    // Each block is transformed on its own, with no chaining through iv. count must be a whole
    // number of blocks, since every round copies a full blockSize bytes and the loop stops only at
    // zero or below.
    while (count > 0)
    {
      System.arraycopy(source, offset, this.blockBuffer, 0, this.blockSize);
      offset += this.blockSize;
      processBlock();
      System.arraycopy(this.blockBuffer, 0, output, outPos, this.blockSize);
      outPos += this.blockSize;
      count -= this.blockSize;
    }
  }
  
  @Override
  protected void processEcb(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    while (count > 0)
    {
      System.arraycopy(source, offset, this.blockBuffer, 0, this.blockSize);
      processBlock();
      // The transformed block is XORed with the previous input block held in iv, and iv then takes
      // this block's input bytes, so the chain carries the source rather than the output. The
      // first block uses the caller's iv.
      for (int index = 0; index < this.blockSize; index++)
      {
        this.blockBuffer[index] = ((byte)(this.blockBuffer[index] ^ this.iv[index]));
        this.iv[index] = source[(offset++)];
      }
      System.arraycopy(this.blockBuffer, 0, output, outPos, this.blockSize);
      outPos += this.blockSize;
      count -= this.blockSize;
    }
  }
  
  @Override
  protected void processCfb(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    // blockBuffer starts as iv and is fed back into processBlock unchanged, so each round
    // transforms the previous round's output, independent of the data. In a last partial block
    // only the first length bytes are used.
    System.arraycopy(this.iv, 0, this.blockBuffer, 0, this.blockSize);
    while (count > 0)
    {
      processBlock();
      int length = Math.min(count, this.blockSize);
      for (int index = 0; index < length; index++)
      {
        output[(outPos++)] = ((byte)(this.blockBuffer[index] ^ source[(offset++)]));
        count--;
      }
    }
    // Storing the final register in iv lets the next call continue the same keystream.
    System.arraycopy(this.blockBuffer, 0, this.iv, 0, this.blockSize);
  }
  
  @Override
  protected void processOfb(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    System.arraycopy(this.iv, 0, this.blockBuffer, 0, this.blockSize);
    byte[] copy = new byte[this.blockSize];
    while (count > 0)
    {
      // Works one byte per round: copy keeps the register before processBlock, the first
      // transformed byte masks one data byte, and the register then shifts left one byte with that
      // keystream byte appended. With blockSize 4, register r0 r1 r2 r3 becomes r1 r2 r3 k, where
      // k is the first byte of processBlock's output.
      System.arraycopy(this.blockBuffer, 0, copy, 0, this.blockSize);
      processBlock();
      output[(outPos++)] = ((byte)(this.blockBuffer[0] ^ source[(offset++)]));
      count--;
      this.blockBuffer[(this.blockSize - 1)] = this.blockBuffer[0];
      System.arraycopy(copy, 1, this.blockBuffer, 0, this.blockSize - 1);
    }
    System.arraycopy(this.blockBuffer, 0, this.iv, 0, this.blockSize);
  }
  
  @Override
  protected void processCtr(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    System.arraycopy(this.iv, 0, this.blockBuffer, 0, this.blockSize);
    while (count > 0)
    {
      processBlock();
      int length = Math.min(count, this.blockSize);
      for (int index = 0; index < length; index++)
      {
        // Each input byte replaces its register byte after masking, so the next processBlock runs
        // over this call's input. In a partial last block only the first length register bytes are
        // replaced, and the rest keep the transformed values.
        byte value = (byte)(this.blockBuffer[index] ^ source[offset]);
        this.blockBuffer[index] = source[(offset++)];
        output[(outPos++)] = value;
        count--;
      }
    }
    System.arraycopy(this.blockBuffer, 0, this.iv, 0, this.blockSize);
  }
  
  @Override
  protected void processStream(byte[] source, int offset, int count, byte[] output, int outPos)
    throws Exception
  {
    // The whole span goes through a single processBlock call, and blockBuffer is resized to count,
    // so later block methods see a buffer of that size.
    if ((this.blockBuffer == null) || (this.blockBuffer.length != count)) {
      this.blockBuffer = new byte[count];
    }
    System.arraycopy(source, offset, this.blockBuffer, 0, count);
    processBlock();
    System.arraycopy(this.blockBuffer, 0, output, outPos, count);
  }
  
  protected byte[] decryptCts(byte[] data, int offset, int length)
    throws Exception
  {
    byte[] cmp = new byte[length];
    // processBuffered handles the full blocks it can and leaves the tail in pendingBytes and
    // pendingLength. That tail must exceed one block, because the last two blocks are resolved
    // together.
    int processedLength = processBuffered(data, offset, length, cmp, 0);
    if (this.pendingLength <= this.blockSize) {
      throw new Exception("CTS require the cipher text to be longer than one block.");
    }
    byte[] previous = new byte[this.blockSize];
    // The caller's iv is saved because processEcb overwrites iv with its input block. It is
    // restored before the second call so that block chains from the true preceding block.
    System.arraycopy(this.iv, 0, previous, 0, this.blockSize);
    // The first pending block is transformed with the short last block, zero-filled, as its XOR
    // mask. cn's leading bytes are unmasked by it, and its remaining bytes are left as
    // processBlock produced them.
    System.arraycopy(this.pendingBytes, this.blockSize, this.iv, 0, this.pendingLength - this.blockSize);
    for (int index = this.pendingLength - this.blockSize; index < this.blockSize; index++) {
      this.iv[index] = 0;
    }
    byte[] cn = new byte[this.blockSize];
    processEcb(this.pendingBytes, 0, this.blockSize, cn, 0);
    System.arraycopy(previous, 0, this.iv, 0, this.blockSize);
    byte[] cn1 = new byte[this.blockSize];
    System.arraycopy(this.pendingBytes, this.blockSize, cn1, 0, this.pendingLength - this.blockSize);
    // cn1 rebuilds a full block from the short block's bytes followed by cn's trailing bytes. With
    // blockSize 16 and pendingLength 20, cn1 is pendingBytes[16..19] then cn[4..15]. The output is
    // the processed prefix, 16 bytes of pn, then cn[0..3].
    System.arraycopy(cn, this.pendingLength - this.blockSize, cn1, this.pendingLength - this.blockSize, this.blockSize * 2 - this.pendingLength);
    
    byte[] pn = new byte[this.blockSize];
    processEcb(cn1, 0, this.blockSize, pn, 0);
    byte[] outgoing = new byte[processedLength + this.pendingLength];
    System.arraycopy(cmp, 0, outgoing, 0, processedLength);
    System.arraycopy(pn, 0, outgoing, processedLength, pn.length);
    System.arraycopy(cn, 0, outgoing, processedLength + pn.length, this.pendingLength - this.blockSize);
    return outgoing;
  }
  
  protected abstract void processBlock()
    throws Exception;
  
  public byte[] finish(byte[] source, int offset, int count)
    throws Exception
  {
    if (offset + count > source.length) {
      throw new Exception("Offset and length combination goes beyond bounds of array.");
    }
    // Stream mode skips both the block-size check and padding removal.
    if (this.streamMode)
    {
      byte[] block = new byte[count];
      processStream(source, offset, count, block, 0);
      return block;
    }
    // Mode 5 returns the decryptCts result, with no padding removal.
    if (this.mode == 5) {
      return decryptCts(source, offset, count);
    }
    // Modes 3 and 4 accept any length and also skip padding removal below; every other mode needs
    // whole blocks.
    if ((this.mode != 4) && (this.mode != 3) && (count % this.blockSize != 0)) {
      throw new Exception("Length must be a multiple of InputBlockSize.");
    }
    byte[] buffer = new byte[count];
    processBlocks(source, offset, count, buffer, 0);
    if ((this.mode != 4) && (this.mode != 3))
    {
      int pc = 0;
      // Padding values not listed leave pc at 0, so the buffer is returned whole.
      switch (this.padding)
      {
      case 2: 
      case 4: 
      case 5: 
        // The last byte gives the pad count: 32 bytes ending in 0x05 return 27 bytes. A byte of
        // 0x80 or more reads as negative, so nothing is stripped.
        pc = buffer[(buffer.length - 1)];
        break;
      case 3: 
        // Trailing zero bytes are counted; an all-zero buffer counts to its full length and yields
        // an empty array.
        while ((buffer.length > pc) && (buffer[(buffer.length - (pc + 1))] == 0)) {
          pc++;
        }
      }
      // A count larger than the buffer cannot be a valid padding byte, and is reported as a likely
      // wrong key.
      if (pc > buffer.length) {
        throw new ConfigException("Invalid padding. This may be an indication that the key is incorrect.");
      }
      if (pc > 0)
      {
        byte[] smaller = new byte[buffer.length - pc];
        System.arraycopy(buffer, 0, smaller, 0, smaller.length);
        buffer = smaller;
      }
    }
    return buffer;
  }

  /** BlockCodec form of finish. */
  public byte[] transform(byte[] source, int offset, int count)
    throws Exception
  {
    return finish(source, offset, count);
  }
}
