package QualaRex;

/**
 * Callbacks that receive a response body, content type and status, or an error.
 */
public interface ResponseHandler {
  void onResponse(byte[] body, String contentType, int status);

  void onError(int code, String message);
}
