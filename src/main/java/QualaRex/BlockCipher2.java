/*
 * Implements a 64-bit block cipher on 16-bit words: expandKey stretches a key into 52 subkeys,
 * buildDecryptKey turns that schedule into its inverse, and cipherBlock runs eight rounds plus an
 * output step over one 8-byte block in place. Rounds mix XOR, addition modulo 65536 and
 * multiplication modulo 65537 with 0 standing for 65536, which multiplyModulo and inverseModulo
 * supply. The caller picks the direction by passing either the expanded schedule or the one from
 * buildDecryptKey.
 */
package QualaRex;

public class BlockCipher2 extends AesCipherSpec5
{
  private static short readShort( byte[] bytes, int offset )
  {
     // Reads two bytes big-endian, masking each so sign extension cannot leak in; bytes 0x12, 0xF0
     // give 0x12F0.
     return ( short )( ( ( bytes[ offset ] << 8 ) & 0xFF00 ) | ( bytes[ offset + 1 ] & 0xFF ) );
  }

  private static void writeShort( short aShort, byte[] bytes, int offset )
  {
     bytes[ offset ] = ( byte )( aShort >>> 8 );
     bytes[ offset + 1 ] = ( byte )( aShort );
  }

  static void expandKey( byte[] key, short[] buffer )
  {
    for ( int indexOut = 0; indexOut < buffer.length; indexOut++ )
    {
      // The first key.length/2 words come straight from the key, and later words reach up to 15
      // positions back, so the key must supply at least eight words.
      if ( indexOut < key.length / 2 )
      {
        buffer[ indexOut ] = readShort( key, indexOut * 2 );
      }
      else
      {
        // Takes the low 7 bits of one earlier word shifted up 9 and the high 9 bits of another
        // shifted down 7; word 8 uses buffer[1] and buffer[2], while word 15 wraps to buffer[0]
        // and buffer[1].
        short word = ( short )(
                ( buffer[ ( indexOut + 1 ) % 8 != 0 ? indexOut - 7 : indexOut - 15 ] & 0xFFFF ) << 9 |
                ( buffer[ ( indexOut + 2 ) % 8 < 2 ? indexOut - 14 : indexOut - 6 ] & 0xFFFF ) >>> 7 );

        buffer[ indexOut ] = ( short )( word & 0xFFFF );
      }
    }
  }

  static void buildDecryptKey( byte[] key, short[] dest )
  {
     short aBuffer[] = new short[ 52 ];
     BlockCipher2.expandKey( key, aBuffer );
     int index = 0;

     // The last four decryption subkeys invert the first four: multiplicative inverses for
     // multiply keys, negatives modulo 65536 for add keys.
     dest[ 48 ] = inverseModulo( aBuffer[ index++ ] );
     dest[ 49 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
     dest[ 50 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
     dest[ 51 ] = inverseModulo( aBuffer[ index++ ] );

     // Each pass fills one six-word round slot from the back, copying the two later keys unchanged
     // and swapping the two add keys except in slot 0.
     for ( int destIndex = 42; destIndex >= 0; destIndex -= 6 )
     {
       dest[ destIndex + 4 ] = aBuffer[ index++ ];
       dest[ destIndex + 5 ] = aBuffer[ index++ ];
       dest[ destIndex + 0 ] = inverseModulo( aBuffer[ index++ ] );

       if ( destIndex > 0 )
       {
          dest[ destIndex + 2 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
          dest[ destIndex + 1 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
       }
       else
       {
          dest[ 1 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
          dest[ 2 ] = ( short )( -aBuffer[ index++ ] & 0xFFFF );
       }

       dest[ destIndex + 3 ] = inverseModulo( aBuffer[ index++ ] );
     }
  }

  static void cipherBlock( byte[] plainData, short[] aKey )
  {
     int keyIndex = 0;
     short value1 = BlockCipher2.readShort( plainData, 0 );
     short value2 = BlockCipher2.readShort( plainData, 2 );
     short value3 = BlockCipher2.readShort( plainData, 4 );
     short value4 = BlockCipher2.readShort( plainData, 6 );

     // Each round consumes six subkeys, so keyIndex is 48 at the output step.
     for (int count = 8; count > 0; count--)
     {
       short product = BlockCipher2.multiplyModulo( value1, aKey[ keyIndex++ ] );
       // Addition binds tighter than &, so this is addition modulo 65536.
       short mod1 = ( short )( value2 + aKey[ keyIndex++ ] & 0xFFFF );
       short mod2 = ( short )( value3 + aKey[ keyIndex++ ] & 0xFFFF );
       short mod3 = BlockCipher2.multiplyModulo( value4, aKey[ keyIndex++ ] );
       short product2 = BlockCipher2.multiplyModulo( ( short )( product ^ mod2 ), aKey[ keyIndex++ ] );
       short product3 = BlockCipher2.multiplyModulo( ( short )( product2 + ( mod1 ^ mod3 ) & 0xFFFF ), aKey[ keyIndex++ ] );
       short sum1 = ( short )( product3 + product2 & 0xFFFF );
       value1 = ( short )( product ^ product3 );
       value4 = ( short )( mod3 ^ sum1 );
       short sum2 = ( short )( sum1 ^ mod1 );
       value2 = ( short )( mod2 ^ product3 );
       // The middle words leave each round swapped.
       value3 = sum2;
     }

     // Uses subkeys 48 to 51; writing value3 before value2 undoes the last round's swap.
     value1 = BlockCipher2.multiplyModulo( value1, aKey[ keyIndex++ ] );
     value3 += aKey[ keyIndex++ ] & 0xFFFF;
     value2 += aKey[ keyIndex++ ] & 0xFFFF;
     value4 = BlockCipher2.multiplyModulo( value4, aKey[ keyIndex ] );
     BlockCipher2.writeShort( value1, plainData, 0 );
     BlockCipher2.writeShort( value3, plainData, 2 );
     BlockCipher2.writeShort( value2, plainData, 4 );
     BlockCipher2.writeShort( value4, plainData, 6 );
  }

  private static short multiplyModulo( short a, short b )
  {
    // With 0 standing for 65536, (a-1)(b-1)+(a-1)+(b-1)+1 equals a*b; the low 32 bits of that are
    // read unsigned through >>>.
    a = ( short )( ( a & 0xFFFF ) - 1 & 0xFFFF );
    b = ( short )( ( b & 0xFFFF ) - 1 & 0xFFFF );
    int tmp = ( a & 0xFFFF ) * ( b & 0xFFFF );
    tmp += ( a & 0xFFFF ) + ( b & 0xFFFF ) + 1;
    short low = ( short )( tmp & 0xFFFF );
    short high = ( short )( ( tmp >>> 16 ) & 0xFFFF );
    // Since 65536 ≡ -1 modulo 65537, the result is low minus high, plus 65537 when low <= high;
    // a=0, b=2 gives tmp 0x20000, low 0, high 2, result 65535.
    int subTot = ( low & 0xFFFF ) <= ( high & 0xFFFF ) ? 1 : 0;
    int outTot = ( low & 0xFFFF ) - ( high & 0xFFFF ) + subTot;
    return ( short )( outTot & 0xFFFF );
  }

  private static short inverseModulo( short s )
  {
     int u = 65537;
     int index;
     int v = s & 0xFFFF;
     int t = 0;
     int s1 = 1;

     // 0, standing for 65536, and 1 are their own inverses.
     if ( v <= 1 ) { return s; }
     // Extended Euclid with index as a scratch slot: v=2 gives s1 = -32768, lifted to 32769, and
     // 2*32769 mod 65537 = 1.
     while (true)
     {
       index = u % v;
       int quotient = u / v;

       if ( index == 0 )
       {
          if (s1 < 0) { s1 += 65537; }
          return ( short )( s1 & 0xFFFF );
       }

       u = v;
       v = index;
       index = s1;
       s1 = t - quotient * s1;
       t = index;
     }
  }
}
