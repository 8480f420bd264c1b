package QualaRex;

/**
 * The base of the OFX operations (ContentUtil) under the name the HTTP connection calls its
 * server certificate check by: the sslcert and logfile inputs of the request decide.
 */
public class BaseCommand extends ContentUtil
{
	public static boolean verify(RequestContext request, byte[] certificate, boolean accepted) throws FunctionException
	{
		return write(request.getInput("sslcert"), request.getInput("logfile"), certificate, accepted);
	}
}
