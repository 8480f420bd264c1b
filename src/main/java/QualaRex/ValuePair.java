/*
 * Holds a count and a one-byte kind. readFrom fills them from a reader, first an unsigned
 * three-byte count and then one byte, and always returns 0.
 */
package QualaRex;

import java.io.IOException;

class ValuePair
{
	private int count;
	private byte kind;

    public ValuePair()
    {
      reset();
    }

    private void reset()
    {
      count = 0;
      kind = 0;
    }

    public int getCount()
    {
      return count;
    }

    public byte getKind()
    {
      return kind;
    }

    public int readFrom(OfxByteReader reader) throws IOException
    {
      int result = 0;
      count = reader.readUnsignedMedium();
      // The cast keeps the low 8 bits, so values above 127 are stored as negative bytes.
      kind = (byte)reader.readUnsignedByte();
      return result;
    }
}
