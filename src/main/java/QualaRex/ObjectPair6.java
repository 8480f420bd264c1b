/*
 * Pairs two objects by passing both to the PairBase constructor.
 */
package QualaRex;

public class ObjectPair6 extends PairBase {

  public ObjectPair6 (Object x, Object y) {
    super(x, y);
  }

}
