package QualaRex;

//XORs a record in place with the next keystream bytes.
public class XorCipher extends SymmetricParams{
  
  /**
   * XORs the record in place with the next record.length keystream bytes, so applying it twice
   * with matching stream state restores the input.
   */
  static void xorWithKeystream(byte[] record, Rc4Cipher stream){
    byte[] decryptBytes = new byte[record.length];
    stream.encrypt(decryptBytes);
    for(int i=0; i < record.length; i++){
      record[i] ^= decryptBytes[i];
    }
  }

  static void xorStream(byte[] bytes, Rc4Cipher stream){
	  xorWithKeystream(bytes, stream);
  }

}
