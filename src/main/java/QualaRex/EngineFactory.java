/*
 * Factory whose create method returns a new OperationSourceAdapter on each call.
 */
package QualaRex;

class EngineFactory extends HandlerFactory {
   @Override
   public QueryFilterValidator create() {
      return new OperationSourceAdapter();
   }
}
