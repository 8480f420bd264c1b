/*
 * A key/value pair that passes both objects to PairBase and adds nothing else.
 */
package QualaRex;

public class ObjectPair2 extends PairBase {
   public ObjectPair2(Object key, Object val) {
      super(key, val);
   }
}
