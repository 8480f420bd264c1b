/*
 * Holds packet header data as public fields that callers set and read directly, plus accessors
 * that pick bit fields out of four flag bytes. Each accessor shifts its byte right and masks the
 * result, so it returns the field as a small non-negative number.
 */
package QualaRex;

class PacketHeader {
	public long timestamp = 0;
	public long serialNumber = 0;
	public long sessionId = 0;
	public long counter = 0;
	public long offset = 0;
	public long length = 0;

	// Packed bit fields, read through the accessors below
	public byte flagsA = 0;
	public byte flagsB = 0;
	public byte flagsC = 0;
	public byte flagsD = 0;

	public int version = 0;
	/**
	 * reserved and nonce start as zero-filled arrays of 4 and 6 bytes, while the other array and
	 * string fields start null.
	 */
	public byte[] reserved = new byte[4];

	public String name = null;
	public String type = null;
	public String owner = null;
	public String group = null;

	public String label = null;
	public EncryptedValue[] entries = null;

	public String title = null;
	public String author = null;
	public String comment = null;
	public byte[] nonce = new byte[6];
	public byte[] payload = null;

	public String host = null;
	public String path = null;
	public long expiry = 0;

	/**
	 * Bit 0 of flagsA; flagsA = 0x01 gives 1.
	 */
	public byte getVersionBit() { return (byte)(1 & flagsA); }
	public byte getCriticalBit() { return (byte)(1 & (flagsA >>> 1)); }
	/**
	 * Two bits, 2 and 3, of flagsA: flagsA = 0x0C gives 3.
	 */
	public byte getClassBits() { return (byte)(3 & (flagsA >>> 2)); }
	public byte getConstructedBit() { return (byte)(1 & (flagsA >>> 4)); }
	public byte getPrimitiveBit() { return (byte)(1 & (flagsA >>> 5)); }
	public byte getExtendedBit() { return (byte)(1 & (flagsA >>> 6)); }

	/**
	 * The byte is sign-extended before the shift, but the mask keeps only bit 7: (byte)0x80 gives
	 * 1.
	 */
	public byte getHighFlagA() { return (byte)(1 & (flagsA >>> 7)); }
	public byte getLowFlagB() { return (byte)(1 & flagsB); }
	public byte getSecondFlagB() { return (byte)(1 & (flagsB >>> 1)); }
	public byte getThirdFlagB() { return (byte)(1 & (flagsB >>> 2)); }
	public byte getFourthFlagB() { return (byte)(1 & (flagsB >>> 3)); }
	/**
	 * Three bits, 4 to 6, of flagsB: flagsB = 0x50 gives 5.
	 */
	public byte getTagNumber() { return (byte)(7 & (flagsB >>> 4)); }
	public byte getTopFlagB() { return (byte)(1 & (flagsB >>> 7)); }

	/**
	 * The low four bits of flagsC: flagsC = 0x3A gives 10.
	 */
	public byte getLengthNibble() { return (byte)(15 & flagsC); }
	public byte getFlagC4() { return (byte)(1 & (flagsC >>> 4)); }
	public byte getFlagC5() { return (byte)(1 & (flagsC >>> 5)); }

	public byte getFlagD0() { return (byte)(1 & flagsD); }
	public byte getFlagD1() { return (byte)(1 & (flagsD >>> 1)); }
	public byte getFlagD2() { return (byte)(1 & (flagsD >>> 2)); }
	public byte getFlagD3() { return (byte)(1 & (flagsD >>> 3)); }
	public byte getFlagD4() { return (byte)(1 & (flagsD >>> 4)); }
}
