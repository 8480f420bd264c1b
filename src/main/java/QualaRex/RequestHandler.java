package QualaRex;


public interface RequestHandler
{

	void handle (SchemaAccessor rc) throws FunctionException;
}
