/*
 * Declares a value lookup by name and index, and narrowing to a named scope.
 */
package QualaRex;

interface ConfigSource
{
   MethodLookup lookupValue(String string, int i) throws FunctionException;
   
   ConfigSource scope(String string) throws FunctionException;
}
