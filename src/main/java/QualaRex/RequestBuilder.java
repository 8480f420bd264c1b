package QualaRex;

/**
 * Builds the request items (_params, _input ...) of a context from the web resource requested.
 */
interface RequestBuilder
{
	AttributeItem buildRequest(RequestContext context, ResourceSource2 resource) throws FunctionException;
}
