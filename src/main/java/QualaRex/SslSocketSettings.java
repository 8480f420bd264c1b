/*
 * Declares a public type that adds no members to AdoGetTablesCommand.
 */
package QualaRex;

public class SslSocketSettings extends AdoGetTablesCommand {
}
