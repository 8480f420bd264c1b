package QualaRex;

class ResetTask extends BerDecoder {
   public ResetTask() {
      this.verifyTag = false;
   }

   @Override
   protected void onComplete() {
      this.adoptTag();
   }
}
