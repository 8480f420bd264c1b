/*
 * Joins Queryable and ConnectionListener into one type with no members of its own.
 */
package QualaRex;


public interface QueryConnectionListener extends Queryable, ConnectionListener
{
}
