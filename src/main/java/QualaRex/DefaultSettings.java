/*
 * Concrete subclass of SettingsBase that declares no members of its own.
 */
package QualaRex;

public class DefaultSettings
  extends SettingsBase
{
}
