package QualaRex;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Class ResponseWrapper wraps the HttpServletResponse object writing all output to the
 * servlet's response.
 */
class ResponseWrapper implements ResponseSink2
{

  private HttpServletResponse response;
  /**
   * Shared by all instances. Buffering counts as enabled only when the servlet buffer is larger
   * than 1024.
   */
  private static int bufferSize = 1024;
  private int statusCode = 200;
  private String statusMessage = "OK";

  /**
   * Constructs a new ResponseWrapper for an HttpServletResponse object.
   *
   * @param servletResponse The HttpServletResponse to wrap.
   */
  public ResponseWrapper(HttpServletResponse servletResponse)
  {
    response = servletResponse;
  }

  /**
   * Gets the underlying servlet response.
   *
   * @return The underlying servlet response.
   */
  HttpServletResponse getResponse()
  {
    return response;
  }

  /**
   * Adds a header to the response.
   *
   * @param key   The header name.
   * @param value The header value.
   */
  public void setAttribute(String key, String value)
  {
    // addHeader appends, so a repeated key yields several headers rather than replacing the first.
    response.addHeader(key, value);
  }

  /**
   * Does nothing.
   */
  public void flush()
  {
  }

  /**
   * Sets the response code.
   *
   * @param errorCode  The response code to set.
   * @param errorTitle The title of the error message.
   */
  public void setCode(int errorCode, String errorTitle)
  {
    response.setStatus(errorCode, errorTitle);
  }

  /**
   * Reads the status from the servlet response, not from statusCode.
   */
  public int getCode()
  {
    return response.getStatus();
  }

  /**
   * Adds a cookie to the response.
   *
   * @param key   The cookie name.
   * @param value The cookie value.
   */
  public void setNamespace(String key, String value)
  {
    Cookie cookie = new Cookie(key, value);
    response.addCookie(cookie);
  }

  /**
   * Indicates whether buffering is enabled, that is whether the buffer is larger than the default size.
   *
   * @return Whether buffering is enabled.
   */
  public boolean isOpen()
  {
    return response.getBufferSize() > bufferSize;
  }

  /**
   * Not supported for a servlet response.
   *
   * @return Always null.
   */
  public String getText()
  {
    return null;
  }

  /**
   * Enables or disables the buffer's collection of response data.
   *
   * @param enable Whether to enable or disable the buffer's collection of response data.
   */
  public void setEnabled(boolean enable)
  {
    if (enable && !isOpen())
    {
      // Enabling sets a 4096-byte buffer and disabling returns it to 1024. The Servlet API rejects
      // setBufferSize once content has been written.
      response.setBufferSize(bufferSize * 4);
    }
    if (!enable && isOpen())
    {
      response.setBufferSize(bufferSize);
    }
  }

  /**
   * Redirects the user to the specified location.
   *
   * @param location The URL of the target location.
   * @throws IOException Thrown if an I/O error occurs.
   */
  public void writeRaw(String location) throws IOException
  {
    // Sends a 302 with Location and Connection: close. No body is written.
    response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    response.setHeader("Location", location);
    response.setHeader("Connection", "close");
  }

  /**
   * Sets the HTTP status code.
   *
   * @param value The status code.
   */
  public void setLevel(int value)
  {
    // Remembered so writeText can reuse it. writeText uses the last value given here, 200 by
    // default, not one set through setCode.
    statusCode = value;
    response.setStatus(value);
  }

  /**
   * Gets the HTTP status code.
   *
   * @return The status code of the response.
   */
  public int getLevel()
  {
    return response.getStatus();
  }

  /**
   * Sets the status message, keeping the last status code set.
   *
   * @param value The status message.
   */
  public void writeText(String value)
  {
    response.setStatus(statusCode, value);
  }

  /**
   * Copies the contents of the named file to the response output.
   *
   * @param value The path of the file to send.
   * @throws IOException Thrown if the file cannot be read or the output cannot be written.
   */
  public void writeComment(String value) throws IOException
  {
    int count;
    // The file is copied in 4086-byte chunks. It is closed even when a write fails, while the
    // response output stream is left open.
    byte[] buffer = new byte[4086];
    int i = 0;

    FileInputStream input = new FileInputStream(value);
    try
    {
      while ((count = input.read(buffer)) > 0)
      {
        response.getOutputStream().write(buffer, 0, count);
      }
    }
    finally
    {
      input.close();
    }
  }
}
