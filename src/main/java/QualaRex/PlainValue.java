/*
 * Declares no members; all behaviour is inherited from SelectQueryCommand.
 */
package QualaRex;

public class PlainValue extends SelectQueryCommand 
{
}
