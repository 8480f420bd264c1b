/*
 * Keeps three 32-bit state words, reset to fixed constants by initialize and then stirred by every
 * byte passed to feed, and derives key bytes from the third word.
 */
package QualaRex;

class KeyStream
{
    private int stateA = 0;

    private int stateB = 0;

    private int stateC = 0;

    public KeyStream()
    {
    }

    public KeyStream(byte[] password)
    {
        initialize(password);
    }

    public void initialize(byte[] password)
    {
        stateA = 0x12345678;
        stateB = 0x23456789;
        stateC = 0x34567890;

        absorb(password);
    }

    public void absorb(byte[] password)
    {
        for (int i = 0; i < password.length; i++)
        {
            feed(password[i]);
        }
    }
    
    public void feed(byte input)
    {
        this.stateA = ByteMixer.mix(this.stateA, input);
        this.stateB += this.stateA & 0xFF;
        this.stateB = (this.stateB * 0x08088405) + 1;
        this.stateC = ByteMixer.mix(this.stateC, (byte) (this.stateB >> 24));
    }

    public byte nextKeyByte()
    {
        // Reads state only, so repeated calls return the same byte until feed changes stateC.
        int temp = (stateC & 0xFFFF) | 2;
        return (byte) ((temp * (temp ^ 1)) >> 8);
    }
}
