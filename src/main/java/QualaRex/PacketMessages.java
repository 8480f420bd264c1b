/*
 * Holds fixed error text for packet checks; invalidSizeMessage(16, 8) gives "Invalid packet size,
 * expects '16' but it's '8'."
 */
package QualaRex;

class PacketMessages {
    public static String expectSynMessage 
        = "Expects SYN packet.";

    public static String invalidSizeMessage( int expects, int actual ) {
        return "Invalid packet size, expects '" + expects 
            + "' but it's '" + actual + "'.";
    }
}
