package QualaRex;

import java.math.BigInteger;

class EncryptedKeyLoader extends KeyLoader
{
	// Reads the key values from the key hash and session info buffers
	public EncryptedKeyLoader ( PacketBuffer2 keyHash, PacketBuffer2 sessionInfo, String password)
	{
		try
		{
			// The four blocks are read from keyHash in a fixed order, followed by one block from
			// sessionInfo. Each block is read as a non-negative value.
			p = new BigInteger(1,keyHash.readBlock());
			q = new BigInteger(1,keyHash.readBlock());
			g = new BigInteger(1,keyHash.readBlock());
			publicY = new BigInteger(1,keyHash.readBlock());
			privateX = new BigInteger(1,sessionInfo.readBlock());
		}
		catch ( Exception e )
		{
			// Any read failure, such as a short buffer, is reported as error 280, an incorrect
			// password.
			throw new EncodingException(280, "Error decoding key: password was incorrect.");
		}
		
		//Password is set here
		buildKeys(password);
	}
}
