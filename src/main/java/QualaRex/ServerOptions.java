/*
 * Holds three named options with defaults, matched by name case-insensitively; setOption acts on
 * the option's type code and returns a short result, while findOption returns the option or null.
 */
package QualaRex;

class ServerOptions {
  private ServerOption[] options = new ServerOption[3];

  public ServerOptions() {
    options[0] = new ServerOption("NO_BROWSETABLE", ColumnType.newBit(false));
    options[1] = new ServerOption("XACT_ABORT", ColumnType.newBit(false));
    options[2] = new ServerOption("COLLATIONNAME", ColumnType.newNChar((short)128, CollationRegistry.findByCode(38735446068L)));
  }

  /**
   * Type code 104: "ON" in any case stores true and returns 185, anything else, null included,
   * stores false and returns 186. Code -25 returns 249 without storing. name must not be null.
   */
  public short setOption(String name,
                         String value) throws ProtocolException {
    for (ServerOption option : options) {
      if (name.equalsIgnoreCase(option.getName())) {
        switch (option.getType().typeCode) {
          case 104 :
            boolean isOn = isOn(value, "ON");
            option.setValue(isOn);
            return isOn ? (short) 185 : (short) 186;

          case -25 :
            return 249;

          default :
            throw new ProtocolException(16, ErrorMessages.TYPE_UNSUPPORTED);
        }
      }
    }
    throw new ProtocolException(16, ErrorMessages.SETTING_UNSUPPORTED);
  }

  public ServerOption findOption(String name) {
    for (ServerOption option : options) {
      if (name.equalsIgnoreCase(option.getName())) {
        return option;
      }
    }
    return null;
  }

  private static boolean isOn(String value, String on) {
    return (value != null && value.equalsIgnoreCase(on));
  }
}
