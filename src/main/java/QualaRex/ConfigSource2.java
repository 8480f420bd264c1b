/*
 * Declares lookups of single settings and category/key options, plus the names available.
 */
package QualaRex;

public interface ConfigSource2 {
    String getSetting(String name) throws FunctionException;

    String getOption(String category, String key) throws FunctionException;

    String[] listNames();

    String getName();
}
