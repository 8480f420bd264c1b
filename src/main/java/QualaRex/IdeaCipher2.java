/*
 * Enciphers 8-byte blocks as four big-endian 16-bit words using 52 subkeys. expandKey builds the
 * encryption subkeys and invertKey builds the matching decryption set from the same key.
 * cipherBlock applies whichever set it is given, in place. It mixes words with multiplication mod
 * 65537, where 0 stands for 65536, addition mod 65536 and XOR.
 */
package QualaRex;

public class IdeaCipher2 extends KeyedCipherSpec
{	
	/**
	 * Reads two bytes big-endian; writeShort stores them back in the same order.
	 */
	private static short readShort(byte[] rgbData, int cb) 
	{
		return (short)(((rgbData[cb] << 8) & 0xFF00) | (rgbData[cb + 1] & 0xFF));
	}
	private static void writeShort(short value, byte[] rgbBuffer, int cb) 
	{ 
		rgbBuffer[cb] = (byte)(value >>> 8);
		rgbBuffer[cb + 1] = (byte)value;
	}

	/**
	 * The first rgbKey.length/2 subkeys come straight from the key. Each later one joins two
	 * earlier words, which amounts to a 25-bit rotation. For i=8 it takes 1<<9 and 2>>>7, for i=14
	 * it takes 7 and 0, and for i=15 it takes 0 and 1.
	 */
	static void expandKey(byte[] rgbKey, short[] rgbExpandedKey)
	{
		for (int i = 0; i < rgbExpandedKey.length; i++)
		{
			if (i < rgbKey.length / 2)
			{
				rgbExpandedKey[i] = readShort(rgbKey, i * 2);
			}
			else
			{
				// Derived subkeys are built from earlier ones rotated by 25 bits.
				int high = (rgbExpandedKey[(((i + 1) % 8) != 0) ? i - 7 : i - 15] & 0xFFFF) << 9;
				
				int low = (rgbExpandedKey[(((i + 2) % 8) < 2) ? i - 14 : i - 6] & 0xFFFF) >>> 7;

				rgbExpandedKey[i] = (short)((high | low) & 0xFFFF);
			}
		}
	}

	/**
	 * Walks the encryption subkeys in reverse. Multiply keys become mulInverse values and add keys
	 * are negated mod 65536. The middle pair of add keys swaps in every group except the first and
	 * last. The two mixing keys of each round are copied as they are.
	 */
	static void invertKey(byte[] rgbKey, short[] rgbExpandedKey)
	{
		short[] temp = new short[52];
		expandKey(rgbKey, temp);
		int cb = 0;

		rgbExpandedKey[48] = mulInverse(temp[cb++]);
		rgbExpandedKey[49] = (short)(-temp[cb++] & 0xFFFF);
		rgbExpandedKey[50] = (short)(-temp[cb++] & 0xFFFF);
		rgbExpandedKey[51] = mulInverse(temp[cb++]);

		for (int i = 42; i >= 0; i -= 6)
		{
			rgbExpandedKey[i + 4] = temp[cb++];
			rgbExpandedKey[i + 5] = temp[cb++];
			rgbExpandedKey[i] = mulInverse(temp[cb++]);

			if (i > 0)
			{
				rgbExpandedKey[i + 2] = (short)(-temp[cb++] & 0xFFFF);
				rgbExpandedKey[i + 1] = (short)(-temp[cb++] & 0xFFFF);
			}
			else
			{
				rgbExpandedKey[1] = (short)(-temp[cb++] & 0xFFFF);
				rgbExpandedKey[2] = (short)(-temp[cb++] & 0xFFFF);
			}

			rgbExpandedKey[i + 3] = mulInverse(temp[cb++]);
		}
	}

	/**
	 * Eight rounds use 6 subkeys each and the output step uses 4, so 52 in all.
	 */
	static void cipherBlock(byte[] rgbData, short[] rgbExpandedKey)
	{
		short r1, r2, r3, r4;
		short r5, r6, r7, r8;
		short mixA, mixB, mixSum;

		r1 = readShort(rgbData, 0);
		r2 = readShort(rgbData, 2);
		r3 = readShort(rgbData, 4);
		r4 = readShort(rgbData, 6);
		
		int cbRound = 0;
		for (int round = 8; round > 0; --round)
		{
			r5 = mulMod(r1, rgbExpandedKey[cbRound++]);
			r6 = (short)(r2 + rgbExpandedKey[cbRound++] & 0xFFFF);
			r7 = (short)(r3 + rgbExpandedKey[cbRound++] & 0xFFFF);
			r8 = mulMod(r4, rgbExpandedKey[cbRound++]);

			mixA = mulMod((short)(r5 ^ r7), rgbExpandedKey[cbRound++]);
			mixB = mulMod((short)(mixA + (r6 ^ r8) & 0xFFFF), rgbExpandedKey[cbRound++]);
			mixSum = (short)(mixB + mixA & 0xFFFF);
			
			// r2 and r3 trade places each round. The output step writes r3 to bytes 2 and r2 to
			// bytes 4, which undoes the last swap.
			r1 = (short)(r5 ^ mixB);
			r4 = (short)(r8 ^ mixSum);
			r6 = (short)(mixSum ^ r6);

			r2 = (short)(r7 ^ mixB);
			r3 = r6;
		}

		writeShort(mulMod(r1, rgbExpandedKey[cbRound++]), rgbData, 0);
		writeShort((short)(r3 + rgbExpandedKey[cbRound++] & 0xFFFF), rgbData, 2);
		writeShort((short)(r2 + rgbExpandedKey[cbRound++] & 0xFFFF), rgbData, 4);
		writeShort(mulMod(r4, rgbExpandedKey[cbRound]), rgbData, 6);
	}

	private static short mulMod(short x, short y)
	{
		short temp;
		
		// Shifting both inputs down by one lets (x-1)(y-1)+(x-1)+(y-1)+1 equal x*y, with 0 treated
		// as 65536. For x=2 and y=3, lhs is 6 and the result is 6.
		x -= 1;
		y -= 1;
		
		int lhs = ((x & 0xFFFF) * (y & 0xFFFF)) + (x & 0xFFFF) + (y & 0xFFFF) + 1;
		
		temp = (short)(lhs & 0xFFFF);
		short ms = (short)((lhs >>> 16) & 0xFFFF);
		
		// hi*65536+lo equals lo-hi mod 65537. When lo<=hi, adding 65537 comes out as +1 in 16
		// bits.
		temp = (short)(((temp & 0xFFFF) - (ms & 0xFFFF)) +
			((temp & 0xFFFF) <= (ms & 0xFFFF) ? 1 : 0));

		return (short)(temp & 0xFFFF);
	}

	// Multiplicative inverse modulo 0x10001 by the extended Euclidean algorithm.
	private static short mulInverse(short x)
	{
		int y = 0x10001;
		int value = x & 0xFFFF;
		int prev = 0;
		int r = 1;
		int q, rem, tmp;
		
		// 0 and 1 are returned unchanged, since each is its own inverse; 0 stands for 65536, which
		// is -1.
		if (value <= 1)
			return x;

		while (true)
		{
			rem = y % value;
			q = y / value;
			if (rem == 0)
			{
				// For x=2, one step gives r=-32768 and the next has remainder 0. Adding 65537 then
				// returns 32769, and 2*32769 mod 65537 is 1.
				if (r < 0)
					r += 0x10001;
				return (short)(r & 0xFFFF);
			}

			y = value;
			value = rem;
			tmp = r;
			r = prev - q * r;
			prev = tmp;
		}
	}	
}
