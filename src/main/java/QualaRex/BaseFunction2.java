package QualaRex;

/**
 * Base of the handlers of the rsb: keywords that are kept only to reject old scripts: the parser
 * builds one from the element and runs it like any other tag handler.
 */
abstract class BaseFunction2 implements ResponseHandler3
{
}
