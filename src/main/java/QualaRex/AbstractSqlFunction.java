/*
 * Abstract subclass of CipherSpec2 that declares no members of its own.
 */
package QualaRex;

public abstract class AbstractSqlFunction extends CipherSpec2
{
}
