package QualaRex;

class ResetTask extends AbstractTlv {
   public ResetTask() {
      this.verifyTag = false;
   }

   @Override
   protected void onComplete() {
      this.adoptTag();
   }
}
