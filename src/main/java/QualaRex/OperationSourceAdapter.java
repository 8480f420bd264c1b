/*
 * Delegates column listing and column resolution to a private OfxDateParameterResolver created
 * with each adapter.
 */
package QualaRex;

import java.util.List;

public class OperationSourceAdapter extends QueryFilterValidator {

  @Override
  public List<String> getColumnNames () {
    return (operations.getColumnNames ());
  }

  @Override
  public String resolveColumn (String name, TableLookup lookup) throws FunctionException {
    return operations.resolveColumn (name, lookup);
  }

  private QueryPropertyResolver operations = new OfxDateParameterResolver ();

}
