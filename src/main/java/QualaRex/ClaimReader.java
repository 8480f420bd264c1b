/*
 * Contract for reading a string value by a FunctionCall key and for checking whether such a value
 * exists.
 */
package QualaRex;

public interface ClaimReader
{
   String readValue(FunctionCall key) throws Exception;
   boolean hasValue(FunctionCall key) throws Exception;
}
