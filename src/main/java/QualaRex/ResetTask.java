/*
 * Decoder variant that turns off tag verification and adopts the tag when decoding completes.
 */
package QualaRex;

class ResetTask extends BerDecoder2 {
   public ResetTask() {
      this.setVerifyTag(false);
   }

   @Override
   protected void onComplete() {
      this.adoptTag();
   }
}
