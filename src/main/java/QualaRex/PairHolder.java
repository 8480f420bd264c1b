/*
 * Key-value pair that passes both objects straight to TextResponseHandler's constructor.
 */
package QualaRex;

public class PairHolder extends TextResponseHandler {
  public PairHolder(Object k, Object v) {
    super(k,v);
  }
}
