/*
 * Reads four byte strings in a fixed order as unsigned integers: modulus, public exponent, private
 * exponent and prime1. Any decoding failure becomes error 280, and the password is stored only
 * after all four succeed.
 */
package QualaRex;

import java.math.BigInteger;

/**
 * RSA private key info object.
 */

class RsaPrivateKeyParams extends KeyBase
{
	public RsaPrivateKeyParams(RecordOutput values, String password)
	{

		try {
			
		byte[] data = values.readBytes();

		this.modulus = new BigInteger(1, data);

		data = values.readBytes();
		this.publicExponent = new BigInteger(1, data);

		data = values.readBytes();
		this.privateExponent = new BigInteger(1, data);

		data = values.readBytes();
		this.prime1 = new BigInteger(1, data);

		}catch(Exception e){
			throw new ErrorUtil(280, "Error decoding key: password was incorrect.");
		}

		this.setPassword(password);
		
	}


}
