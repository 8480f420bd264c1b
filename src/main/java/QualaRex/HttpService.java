package QualaRex;

/**
 * The HTTP service a script host offers its operations under the name "http.service".
 */
public interface HttpService
{
}
