/*
 * Pair type that passes both objects straight to PairBase.
 */
package QualaRex;

public class ObjectPair7 extends PairBase {
   public ObjectPair7(Object first, Object second) {
      super(first, second);
   }
}
