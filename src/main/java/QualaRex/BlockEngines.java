package QualaRex;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.CAST5Engine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.engines.TEAEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * Block primitives of the cipher engines, handed on to the Bouncy Castle engines. A key
 * schedule array holds the key itself: [0] the direction it was expanded for (0 either,
 * ENCRYPT or DECRYPT), [1] the key length in bytes, then the key bytes, four to an int.
 */
final class BlockEngines
{
	static final int ENCRYPT = 1;
	static final int DECRYPT = 2;

	private BlockEngines()
	{
	}

	/** Stores length key bytes from offset into the schedule for the given direction. */
	static void pack(byte[] key, int offset, int length, int direction, int[] schedule)
	{
		if (schedule == null)
			return;
		java.util.Arrays.fill(schedule, 0);
		schedule[0] = direction;
		schedule[1] = length;
		for (int i = 0; i < length; i++)
			schedule[2 + i / 4] |= (key[offset + i] & 0xff) << (8 * (3 - i % 4));
	}

	/** Returns a schedule of the smallest size that holds the key. */
	static int[] pack(byte[] key, int offset, int length)
	{
		int[] schedule = new int[2 + (length + 3) / 4];
		pack(key, offset, length, 0, schedule);
		return schedule;
	}

	static byte[] key(int[] schedule)
	{
		byte[] key = new byte[schedule[1]];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte)(schedule[2 + i / 4] >>> (8 * (3 - i % 4)));
		return key;
	}

	/** The direction a schedule was expanded for, or the given one when it was not fixed. */
	static boolean encrypts(int[] schedule, boolean encrypt)
	{
		return schedule[0] == 0 ? encrypt : schedule[0] == ENCRYPT;
	}

	/** Transforms one block in place at offset with the named algorithm. */
	static void process(String algorithm, int[] schedule, boolean encrypt, byte[] block, int offset)
	{
		BlockCipher engine;
		byte[] key = key(schedule);
		switch (algorithm)
		{
		case "AES": engine = new AESEngine(); break;
		case "DES": engine = new DESEngine(); break;
		case "RC2": engine = new RC2Engine(); break;
		case "RC5": engine = new RC532Engine(); break;
		case "CAST5": engine = new CAST5Engine(); break;
		case "Blowfish": engine = new BlowfishEngine(); break;
		case "Twofish": engine = new TwofishEngine(); break;
		case "IDEA": engine = new IDEAEngine(); break;
		case "TEA": engine = new TEAEngine(); break;
		case "XTEA": engine = new XTEAEngine(); break;
		default: throw new IllegalArgumentException("Block algorithm " + algorithm + " is not supported.");
		}
		// RC2's effective key size is the key length, as in the symmetric algorithm classes.
		engine.init(encrypt, algorithm.equals("RC2") ? new RC2Parameters(key, key.length * 8) : new KeyParameter(key));
		engine.processBlock(block, offset, block, offset);
	}

	/** DES on two little-endian 32-bit words, the form the triple DES routines hold a block in. */
	static void processWords(int[] words, int[] schedule, boolean encrypt)
	{
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++)
			block[i] = (byte)(words[i / 4] >>> (8 * (i % 4)));
		process("DES", schedule, encrypt, block, 0);
		for (int w = 0; w < 2; w++)
			words[w] = (block[4 * w] & 0xff) | (block[4 * w + 1] & 0xff) << 8
				| (block[4 * w + 2] & 0xff) << 16 | (block[4 * w + 3] & 0xff) << 24;
	}
}
