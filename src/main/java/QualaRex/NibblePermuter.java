/*
 * Reverses the bit order of the low 16 bits of an int, using a 16-entry table of nibbles with
 * their bits reversed; higher input bits are ignored.
 */
package QualaRex;

class NibblePermuter
{
	
	private static byte[] table = null;
	
	static
	{
		table = new byte[16];
		table[0] = 0;
		table[1] = 8;
		table[2] = 4;
		table[3] = 12;
	
		for (int i = 0; i < 4; i++)
		{
			table[4 + i] = (byte)((table[i] + 2) & 0x0F);
			table[8 + i] = (byte)((table[i] + 1) & 0x0F);
			table[12 + i] = (byte)((table[i] + 3) & 0x0F);
		}
	}
	
	public static short permute(int  nibbles) throws RuntimeException
	{
		// permute(0x0001) puts table[1] = 8 in the top nibble, giving 0x8000, which the short cast
		// makes negative.
		return((short)
				(table[nibbles & 0x0f] << 12 |
					(table[(nibbles >> 4) & 0x0f] << 8 |
					table[(nibbles >> 8) & 0x0f] << 4 |
					table[(nibbles >> 12) & 0x0f] & 0x0f)));
	}
}
