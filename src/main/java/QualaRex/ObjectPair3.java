/*
 * Holds two objects by passing both to the PairBase constructor.
 */
package QualaRex;

public class ObjectPair3 extends PairBase {

    public ObjectPair3(Object value1, Object value2) {
        super(value1, value2);
    }
}
