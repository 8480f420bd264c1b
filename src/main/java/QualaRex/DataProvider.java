/*
 * Declares what a data provider supplies: loading and storing templates by virtual path, and
 * invoking a named function that returns a string. The function's input can be a string array, a
 * ColumnMetadata, or one value, each passed with a string array. ColumnMetadata values can also be
 * read and written by name.
 */
package QualaRex;

import java.io.IOException;

/**
 * Interface for communication with data providers.
 *
 */
public interface DataProvider
{
	void load(String templateVirtualPath) throws IOException;
	
	void store(String templateVirtualPath, String templateData, String userData) throws FunctionException;
	
	String invoke(String functionName, String[] functionArgs, String[] cols) throws FunctionException;
	
	String invoke(String functionName, ColumnMetadata dataStream, String[] cols) throws FunctionException;
	
	String invoke(String functionName, String value, String[] cols) throws FunctionException;
	
	ColumnMetadata getValue(String functionName) throws FunctionException;

	void setValue(String functionName, ColumnMetadata blobData) throws FunctionException;
}
