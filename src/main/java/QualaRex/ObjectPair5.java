/*
 * Public subtype of HttpClient3 whose single constructor passes both arguments unchanged to the
 * superclass.
 */
package QualaRex;

public class ObjectPair5 extends  HttpClient3 {

  public ObjectPair5(Object target, Object settings) {
    super(target, settings);
  }

}
