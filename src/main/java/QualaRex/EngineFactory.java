package QualaRex;

class EngineFactory extends HandlerFactory {
   @Override
   public OperationSource create() {
      return new OperationSourceAdapter();
   }
}
