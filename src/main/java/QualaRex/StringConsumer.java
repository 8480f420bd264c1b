package QualaRex;

/**
 * A functor which takes a string.
 */
public interface StringConsumer {
    /**
     * Receives one string; the interface sets no rule about null.
     */
    void accept(String s);
}
