package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * NTLM proxy authentication (FirewallControl's NTLM firewall): the responses of the authenticate
 * message, checked against the NTLMv1 example of the NTLM specification (password "Password",
 * server challenge 0123456789abcdef).
 */
class NtlmAuthTest {

    private static byte[] challengeMessage() {
        byte[] m = new byte[32];
        System.arraycopy(new byte[] { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0, 2 }, 0, m, 0, 9);
        byte[] serverChallenge = StringCodec2.fromHex("0123456789abcdef");
        System.arraycopy(serverChallenge, 0, m, 24, 8);
        return m;
    }

    /** The response field (LM at 12, NT at 20) of an authenticate message. */
    private static byte[] field(byte[] message, int at) {
        int length = (message[at] & 255) | (message[at + 1] & 255) << 8;
        int offset = (message[at + 4] & 255) | (message[at + 5] & 255) << 8;
        return StringCodec2.copyRange(message, offset, length);
    }

    @Test
    void ntlmV1ResponsesMatchTheSpecificationExample() {
        NtlmAuth auth = new NtlmAuth(false, false, false);
        auth.setUseNtlmV2(false);
        byte[] message = auth.createToken("NTLM", "User", "Domain", "Password", "proxy", challengeMessage(), null);
        assertEquals(3, message[8]);
        assertArrayEquals(StringCodec2.fromHex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), field(message, 20));
        assertArrayEquals(StringCodec2.fromHex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), field(message, 12));

        auth.setNoLmResponse(true);
        message = auth.createToken("NTLM", "User", "Domain", "Password", "proxy", challengeMessage(), null);
        assertEquals(0, field(message, 12).length);
    }
}
