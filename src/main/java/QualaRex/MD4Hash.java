/*
 * Computes a 16-byte MD4-style digest. update collects input into 64-byte blocks and calls
 * transform on each full block. finish pads the last block, appends the bit length and returns the
 * four state words in little-endian order. The state, buffer, position and count persist across
 * calls, so reset must run before new data is hashed after finish, which zeroes the state.
 */
package QualaRex;

public class MD4Hash extends MessageDigestBase2
{
private int[] state=new int[4]; //state array
private byte[] buffer=new byte[64]; //buffer array
private int[] words=new int[16]; //words array
/**
 * Next free index in buffer, from 0 to 63; transform sets it back to 0.
 */
private int bufferPos2=0; //buffer position
/**
 * Total input bytes; finish multiplies it by 8 to get the length field.
 */
private long byteCount=0; //total byte count

public MD4Hash()
{super();
 // Length in bits, matching the 16 bytes that finish returns.
 digestLength=128;
 reset();
}

@Override
public void reset()
{//reset digest state
 bufferPos2=0; //reset buffer position
 byteCount=0; //reset byte count
 state[0]=0x67452301;
 state[1]=0xefcdab89;
 state[2]=0x98badcfe;
 state[3]=0x10325476;
}

@Override
protected void update(byte[] data,int offset,int length)
{//feed data into update buffer
 while ( length>0 )
 {int amount=Math.min(length,64-bufferPos2);
  System.arraycopy(data,offset,buffer,bufferPos2,amount); //copy data into buffer
  length-=amount;
  offset+=amount;
  byteCount+=amount; //increment total byte count
  bufferPos2+=amount;
  if ( bufferPos2==64 ) transform(); //process full buffer
 }
}

@Override
protected byte[] finish()
{//add some padding
 // update never leaves the buffer full, so there is always room for the 0x80 marker here.
 buffer[bufferPos2++]=(byte)128;
 // Positions 56 to 63 hold the length; e.g. 56 input bytes put the marker at 56, so this block is
 // zero-filled and hashed, and the length goes into a fresh block.
 if ( bufferPos2>56 ) //no room left for the length
 {while ( bufferPos2<64 )
  {buffer[bufferPos2]=(byte)0; //fill up remainder of buffer
   bufferPos2++;
  }
  transform(); //process buffered array
 }
 while ( bufferPos2<56 )
 {buffer[bufferPos2]=(byte)0; //fill up remainder of buffer
  bufferPos2++;
 }
 byteCount*=8; //convert byte count to bit count
 // Writes the bit count as eight little-endian bytes in two 32-bit passes; e.g. 3 input bytes give
 // 24 at position 56 and zeros after it.
 while ( bufferPos2<64 ) //write integer count into final chunk
 {buffer[bufferPos2++]=(byte)(byteCount&0xff);
  buffer[bufferPos2++]=(byte)(byteCount>>>8);
  buffer[bufferPos2++]=(byte)(byteCount>>>16);
  buffer[bufferPos2++]=(byte)(byteCount>>>24);
  byteCount>>>=32;
 }
 transform(); //final block
 digest=new byte[16]; //compile digest
 for ( int pos=0,i=0; i<4; i++ )
 {digest[pos++]=(byte)(state[i]&0xff);
  digest[pos++]=(byte)(state[i]>>>8);
  digest[pos++]=(byte)(state[i]>>>16);
  digest[pos++]=(byte)(state[i]>>>24);
  // With the state zeroed, the object needs reset before its next use.
  state[i]=0; //clear state
 }
 return digest;
}

private void transform()
{//process one 64-byte block in three rounds
 int C=state[0],D=state[1],E=state[2],F=state[3];
 // Packs four bytes little-endian into each word; the masks undo Java's sign extension of bytes.
 for ( int pos=0,quad=0; quad<16; )
 {words[quad++]=buffer[pos++]<<0&0xff|buffer[pos++]<<8&0xff00|buffer[pos++]<<16&0xff0000|buffer[pos++]<<24&0xff000000;
 }
 // Round one uses a choose function (bits of D pick E or F), takes the words in order and rotates
 // by 3, 7, 11 and 19.
 C+=((D&E)|(~D&F))+words[0]; C=C<<3|C>>>(32-3); F+=((C&D)|(~C&E))+words[1]; F=F<<7|F>>>(32-7); E+=((F&C)|(~F&D))+words[2]; E=E<<11|E>>>(32-11); D+=((E&F)|(~E&C))+words[3]; D=D<<19|D>>>(32-19);
 C+=((D&E)|(~D&F))+words[4]; C=C<<3|C>>>(32-3); F+=((C&D)|(~C&E))+words[5]; F=F<<7|F>>>(32-7); E+=((F&C)|(~F&D))+words[6]; E=E<<11|E>>>(32-11); D+=((E&F)|(~E&C))+words[7]; D=D<<19|D>>>(32-19);
 C+=((D&E)|(~D&F))+words[8]; C=C<<3|C>>>(32-3); F+=((C&D)|(~C&E))+words[9]; F=F<<7|F>>>(32-7); E+=((F&C)|(~F&D))+words[10]; E=E<<11|E>>>(32-11); D+=((E&F)|(~E&C))+words[11]; D=D<<19|D>>>(32-19);
 C+=((D&E)|(~D&F))+words[12]; C=C<<3|C>>>(32-3); F+=((C&D)|(~C&E))+words[13]; F=F<<7|F>>>(32-7); E+=((F&C)|(~F&D))+words[14]; E=E<<11|E>>>(32-11); D+=((E&F)|(~E&C))+words[15]; D=D<<19|D>>>(32-19);
 // Round two uses a majority function plus a constant, takes the words by column and rotates by 3,
 // 5, 9 and 13.
 C+=((D&E)|(D&F)|(E&F))+words[0]+1518500249; C=C<<3|C>>>(32-3); F+=((C&D)|(C&E)|(D&E))+words[4]+1518500249; F=F<<5|F>>>(32-5); E+=((F&C)|(F&D)|(C&D))+words[8]+1518500249; E=E<<9|E>>>(32-9); D+=((E&F)|(E&C)|(F&C))+words[12]+1518500249; D=D<<13|D>>>(32-13);
 C+=((D&E)|(D&F)|(E&F))+words[1]+1518500249; C=C<<3|C>>>(32-3); F+=((C&D)|(C&E)|(D&E))+words[5]+1518500249; F=F<<5|F>>>(32-5); E+=((F&C)|(F&D)|(C&D))+words[9]+1518500249; E=E<<9|E>>>(32-9); D+=((E&F)|(E&C)|(F&C))+words[13]+1518500249; D=D<<13|D>>>(32-13);
 C+=((D&E)|(D&F)|(E&F))+words[2]+1518500249; C=C<<3|C>>>(32-3); F+=((C&D)|(C&E)|(D&E))+words[6]+1518500249; F=F<<5|F>>>(32-5); E+=((F&C)|(F&D)|(C&D))+words[10]+1518500249; E=E<<9|E>>>(32-9); D+=((E&F)|(E&C)|(F&C))+words[14]+1518500249; D=D<<13|D>>>(32-13);
 C+=((D&E)|(D&F)|(E&F))+words[3]+1518500249; C=C<<3|C>>>(32-3); F+=((C&D)|(C&E)|(D&E))+words[7]+1518500249; F=F<<5|F>>>(32-5); E+=((F&C)|(F&D)|(C&D))+words[11]+1518500249; E=E<<9|E>>>(32-9); D+=((E&F)|(E&C)|(F&C))+words[15]+1518500249; D=D<<13|D>>>(32-13);
 // Round three XORs all three inputs, adds another constant, takes the words in bit-reversed index
 // order and rotates by 3, 9, 11 and 15.
 C+=(D^E^F)+words[0]+1859775393; C=C<<3|C>>>(32-3); F+=(C^D^E)+words[8]+1859775393; F=F<<9|F>>>(32-9); E+=(F^C^D)+words[4]+1859775393; E=E<<11|E>>>(32-11); D+=(E^F^C)+words[12]+1859775393; D=D<<15|D>>>(32-15);
 C+=(D^E^F)+words[2]+1859775393; C=C<<3|C>>>(32-3); F+=(C^D^E)+words[10]+1859775393; F=F<<9|F>>>(32-9); E+=(F^C^D)+words[6]+1859775393; E=E<<11|E>>>(32-11); D+=(E^F^C)+words[14]+1859775393; D=D<<15|D>>>(32-15);
 C+=(D^E^F)+words[1]+1859775393; C=C<<3|C>>>(32-3); F+=(C^D^E)+words[9]+1859775393; F=F<<9|F>>>(32-9); E+=(F^C^D)+words[5]+1859775393; E=E<<11|E>>>(32-11); D+=(E^F^C)+words[13]+1859775393; D=D<<15|D>>>(32-15);
 C+=(D^E^F)+words[3]+1859775393; C=C<<3|C>>>(32-3); F+=(C^D^E)+words[11]+1859775393; F=F<<9|F>>>(32-9); E+=(F^C^D)+words[7]+1859775393; E=E<<11|E>>>(32-11); D+=(E^F^C)+words[15]+1859775393; D=D<<15|D>>>(32-15);
 // int addition wraps modulo 2^32, which the digest relies on.
 state[0]+=C; state[1]+=D; state[2]+=E; state[3]+=F; //augment state
 // Lets update and finish fill the buffer again from the start.
 bufferPos2=0; //reset buffer position
}

}
