/*
 * Holds a list of named, typed parameters in insertion order. A name can be added only once, and a
 * value can be set only on a name that was already added.
 */
package QualaRex;

import java.util.Vector;

class ParameterList {
  private Vector<ServerOption> parameters = new Vector<>();

  public void addParameter(String name, ColumnType type) throws ProtocolException3 {
    // Duplicates are judged by hasName, the same test that findParameter uses, so adding a name
    // already present throws error 15.
    if (this.findParameter(name) != null) {
      throw new ProtocolException3(15, ErrorMessages.variableAlreadyDeclared(name));
    } else {
      ServerOption parameter = new ServerOption(name, type);
      this.parameters.add(parameter);
    }
  }

  public void setParameter(String name, Object value) throws ProtocolException3 {
    ServerOption parameter = this.findParameter(name);
    if (parameter == null) {
      throw new ProtocolException3(15, ErrorMessages.variableNotFound(name));
    } else {
      parameter.setValue(value);
    }
  }

  /**
   * Scans linearly and returns the first parameter whose hasName matches, or null when none does.
   */
  public ServerOption findParameter(String name) {
    for (ServerOption parameter : this.parameters) {
      if (parameter.hasName(name)) {
        return parameter;
      }
    }

    return null;
  }
}
