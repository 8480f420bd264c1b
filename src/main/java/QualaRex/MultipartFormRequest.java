package QualaRex;

import java.io.File;
import java.util.Vector;

/**
 * For performing multipart/form-data POST requests.
 */
public class MultipartFormRequest extends BaseResponseHandler {

  /**
   * The current action being performed by the handler; 0 when idle.
   */
  private int       currentAction    = 0;
  /**
   * Vector of files to be uploaded via the request.
   */
  private Vector    fileVars   = new Vector();
  /**
   * Vector of form variables to be uploaded via the request.
   */
  private Vector    formVars  = new Vector();
  /**
   * Underlying MIME document.
   */
  protected MimeDocument  mimeDocument;
  /**
   * The listener to notify of progress status.  May be null.
   */
  private RequestEventListener  listener;

  // *** instance constructors *********************************************

  public MultipartFormRequest(Object owner, Object context) {
    super(owner, context);
    if (owner instanceof RequestEventListener)
      listener = (RequestEventListener)owner;
    // Set up the MIME document
    mimeDocument = new MimeDocument(null, context);
    mimeDocument.setWritePreamble(false);
    // -1 removes the part limit, so any number of form and file variables can be added.
    mimeDocument.setMaxParts(-1);
  }

  // *** requesthandler methods and properties *****************************

  /**
   * Drops the MIME document's parts, then releases the base handler.
   *
   * @param breakParsing  indicates if the break should terminate any current parsing
   */
  @Override
  public void closeControl(boolean breakParsing) {
    if (mimeDocument != null) {
      mimeDocument.reset();
    }
    super.closeControl(breakParsing);
  }

  // *** baseresponsehandler overrides *************************************

  /**
   * Returns or sets the value of the specified setting.
   * <p>
   * DontFoldHeaders is handled by the underlying MimeDocument; form and file
   * variable settings are handled here, all others by the base handler.
   *
   * @param nv  the name/value pair whose value is to be determined or set
   * @throws CodedException2 if the setting cannot be handled
   */
  @Override
  protected String accessProperty(ConfigEntry nv)
      throws CodedException2 {
    // Check for overridden settings
    if (nv.matchesName("DontFoldHeaders")) {
      return mimeDocument.config(new NameValuePair(nv.isValueless() ? nv.getName() : nv.getName() + "=" + nv.getValue()));
    } else if (nv.matchesName("FormVarContentType")) {
      // The index must already exist; ensureFormVar does not grow the list and throws code 202
      // when it is out of range.
      int fvi = nv.getIndex();
      if (nv.isValueless()) {
        return getFormVar(fvi).getContentTypeHeader();
      } else {
        getFormVar(fvi).setContentType(nv.getValue());
      }
    } else if (nv.matchesName("FileVarContentTransferEncoding")) {
      int fvi = nv.getIndex();
      if (nv.isValueless()) {
        return getFileVar(fvi).getTransferEncoding();
      } else {
        getFileVar(fvi).setTransferEncoding(nv.getValue());
      }
    } else
      return super.accessProperty(nv);

    return "";
  }

  // *** public methods ****************************************************

  /**
   * Adds the specified file to the list of files to be submitted with the
   * current request.
   *
   * @param formName  the form name of the file
   * @param filename  name of the file to be submitted with the request
   * @throws CodedException2
   */
  public void addFileVar(String formName, String filename)
      throws CodedException2 {
    fileVars.add(new FileVarProperties(formName, filename,
        null, null));
  }

  /**
   * Adds a form variable to the list of variables to be submitted with the
   * current request.
   *
   * @param name  name of the form variable
   * @param value  value of the form variable
   * @throws CodedException2
   */
  public void addFormVar(String name, String value)
      throws CodedException2 {
    formVars.add(new FormVarProperties(name, value));
  }

  // *** implementation of requesthandler overrides ***

  /**
   * Sends the request without building a multipart body.
   */
  public void send()
      throws CodedException2 {
    doAction(0);
  }

  /**
   * Clears the form variables and resets the request.
   *
   * @throws CodedException2
   */
  public void clear()
      throws CodedException2 {
    doAction(2);
  }

  /**
   * Posts the form and file variables as multipart/form-data.
   */
  public void post()
      throws CodedException2 {
    doAction(1);
  }

  /**
   * Posts the form and file variables as multipart/form-data to the
   * specified URL.
   */
  public void postTo(String url)
      throws CodedException2 {
    setUrl(url);
    doAction(1);
  }

  // *** form and file var access **************************************

  /**
   * Returns the form variable object at the specified index.
   * <p>
   * This is a helper method for the indexed form variable properies.
   *
   * @param formVarIndex  the index of the desired form variable
   * @throws CodedException2 if the specified index is invalid
   * @return FormVarProperties  the form variable object at the specified index
   */
  public FormVarProperties getFormVar(int formVarIndex) throws CodedException2 {
    ensureFormVar(formVarIndex);
    return (FormVarProperties)formVars.elementAt(formVarIndex);
  }

  /**
   * Makes sure that a form variable exists at the specified index.  Creates
   * one if necessary.  Throws an exception if the index is out
   * of range.
   *
   * @param formVarIndex  index of the form variable to check
   * @throws CodedException2 if index is out of range
   */
  void ensureFormVar(int formVarIndex) throws CodedException2 {
    if (formVarIndex < 0 ||
        formVarIndex >= formVars.size()) {
      throw new CodedException2(202,
                                            "Invalid FormVarIndex.");
    }
    // Holes left by Vector.setSize are filled lazily with defaults on first access.
    if (formVars.elementAt(formVarIndex) == null) {
      formVars.setElementAt(new FormVarProperties(), formVarIndex);
    }
  }

  /**
   * Returns the internal vector of form variables.  This vector is not
   * intended to be modified by the calling method.
   *
   * @return Vector of FormVarProperties objects representing the list of form variables
   */
  public Vector getFormVars() {
    return formVars;
  }

  /**
   * Returns the number of form variable indices available to the caller.
   * Indices 0 through count-1 exist.
   *
   * @return number of form variable indices available to the caller
   */
  public int getFormVarCount() {
    return formVars.size();
  }

  /**
   * Sets the size of the internal collection of form variables to the
   * specified number of items.
   *
   * @param formVarCount  desired number of form variable objects
   * @throws CodedException2 if the provided count is less than 0
   */
  private void truncateFormVars(int formVarCount) throws CodedException2 {
    if (formVarCount < 0) {
      throw new CodedException2(202,
                                            "Invalid FormVarCount.");
    }
    formVars.setSize(formVarCount);
  }

  /**
   * Returns the file var object at the specified index.
   * <p>
   * This is a helper method for the indexed file variable properies.
   *
   * @param fileVarIndex  the index of the desired file var
   * @throws CodedException2 if the specified index is invalid
   * @return FileVarProperties  the file var object at the specified index
   */
  public FileVarProperties getFileVar(int fileVarIndex) throws CodedException2 {
    ensureFileVar(fileVarIndex);
    return (FileVarProperties)fileVars.elementAt(fileVarIndex);
  }

  /**
   * Makes sure that a file var exists at the specified index.  Creates
   * one if necessary.  Throws an exception if the index is out
   * of range.
   *
   * @param fileVarIndex  index of the file var to check
   * @throws CodedException2 if index is out of range
   */
  void ensureFileVar(int fileVarIndex) throws CodedException2 {
    if (fileVarIndex < 0 ||
        fileVarIndex >= fileVars.size()) {
      throw new CodedException2(202,
                                            "Invalid FileVarIndex.");
    }
    if (fileVars.elementAt(fileVarIndex) == null) {
      fileVars.setElementAt(new FileVarProperties(), fileVarIndex);
    }
  }

  /**
   * Returns the internal vector of file vars.  This vector is not
   * intended to be modified by the calling method.
   *
   * @return Vector of FileVarProperties objects representing the list of file vars
   */
  public Vector getFileVars() {
    return fileVars;
  }

  /**
   * Returns the number of file var indices available to the caller.
   * Indices 0 through count-1 exist.
   *
   * @return number of file var indices available to the caller
   */
  public int getFileVarCount() {
    return fileVars.size();
  }

  /**
   * Grows the internal collection of file vars to the specified
   * number of items.
   *
   * @param fileVarCount  desired number of file var objects
   * @throws CodedException2 if the provided count is less than 0
   */
  private void growFileVars(int fileVarCount) throws CodedException2 {
    if (fileVarCount < 0) {
      throw new CodedException2(202,
                                            "Invalid FileVarCount.");
    }

    if (fileVarCount > fileVars.size()) {
      final int size = fileVars.size();
      for (int i = size; i < fileVarCount; i++) {
        fileVars.add(new FileVarProperties());
      }
    }
  }

  /**
   * Runs the specified action.
   *
   * @param action  requested action
   * @throws CodedException2
   */
  @Override
  public void doAction(int action)
      throws CodedException2 {
    performFormAction(action);
  }

  /**
   * Performs the specified action: 0 sends the request as is, 1 posts the
   * form and file variables as multipart/form-data, 2 clears the form
   * variables and resets the request.
   *
   * @param action  the action code to perform
   * @throws CodedException2
   */
  private void performFormAction(int action)
      throws CodedException2 {
    // Action 0 bypasses the busy check and the cleanup below, so it can run while a post or clear
    // is in progress.
    File mimeFile = null;

    if (action == 0) {
      sendRequest();
      return;
    }

    // Only one post or clear runs at a time; a second caller gets code 532 until the finally block
    // resets currentAction to 0.
    synchronized (lock) {

      switch (currentAction) {
        case 0:
          // this will get set back to 0 in a finally clause
          beginAction();
          currentAction = action;
          break;
        default:
          throw new CodedException2(532,
                                            "Busy performing current action.");
      }
    }
    try {
      switch (action) {
        case 1: {
          // Runs before the parts are listed, so the form and file variables below are appended to
          // the parts it leaves.
          mimeDocument.runAction(5);
          final int fvc = getFormVarCount();
          int fi = getFileVarCount();
          // Parts of the MIME document
          Vector fv = mimeDocument.getParts();
          // Fix up the form vars
          for (int i = 0; i < fvc; i++) {
            FormVarProperties fvp = getFormVar(i);
            fvp.setContentType(StringCodec2.toRawString(StringCodec2.encodeUtf8(fvp.getContentType())));
            if (fvp.isSimple()) {
              fvp.setHeaders("");
            }
            fvp.setEncoding(0);
            fvp.setEncodingName("");
            fv.add(fvp);
          }
          // Fix up the file vars
          for (int i = 0; i < fi; i++) {
            FileVarProperties fvp = getFileVar(i);
            if (fvp.getContentType().length() == 0) {
              // default mime type is application/octet-stream
              fvp.setContentType("application/octet-stream");
            }
            // With no transfer encoding set, encoding 4 is used; otherwise the name given is
            // passed through as it stands.
            if (fvp.getTransferEncoding().length() == 0) {
              fvp.setEncoding(4);
              fvp.setEncodingName("");
            } else {
              fvp.setEncodingName(fvp.getTransferEncoding());
            }
            fv.add(fvp);
          }
          // Are we actually sending anything?
          if (fvc + fi > 0) {
            // Create temporary file
            mimeFile = platform.createTempFile();
            // Set the output file
            mimeDocument.setRootBytes(StringCodec2.toRawBytes(mimeFile.toString()));

            // Render the file
            mimeDocument.runAction(3);

            // Set the content type
            setContentType("multipart/form-data; boundary=\"" + mimeDocument.getBoundary() + "\"");

            // Upload the temp file
            setInputFile(mimeFile.toString());
          }
          super.doAction(2);
          break;
        }
        case 2:
          truncateFormVars(0);
          fileVars.setSize(0);
          super.doAction(4);
          break;
        default:
          break;
      }
    } finally {
      // The temporary file is removed even when the post fails; a delete failure is reported as
      // code 304, not thrown.
      if (mimeFile != null) {
        try {
          mimeFile.delete();
        } catch (Exception ioex) {
          reportError(new EncodingException(304, "Could not delete temporary file \"" + mimeFile.getName() + "\"."));
        }
      }
      synchronized (lock) {
        try {
          if (isConnected()) {
            // A connection that is not kept alive is closed after the post; errors from that
            // disconnect are ignored.
            if (!isTcpKeepAlive()) {
              try {
                shutdownConnection();
              } catch (ProtocolException2 protoex) {
                // No problem
              }
            }
          }
        } finally {
          // Reset in an inner finally so a failure while closing the connection cannot leave the
          // handler permanently busy.
          currentAction = 0;
          lock.notifyAll();
        }
      }
    }
  }

  // *** event routing and error handling **********************************

  @Override
  public void onStatus(int code, String message) {
    if (listener != null) {
      listener.onStatus(code, message);
    }
  }

  @Override
  public void fireConnectionStatus(String name, int action, String status, String xml) {
    if (listener != null) {
      listener.onFieldChange(name, action, status);
    }
  }

  @Override
  public void notifyRequest(String prefixes, boolean[] prefixStatus) {
    if (listener != null) {
      listener.onFlags(prefixes, prefixStatus);
    }
  }

  @Override
  public void fireConnected(int code, String description) {
    super.fireConnected(code, description);
    if (listener != null) {
      listener.onError(code, description);
    }
  }

  @Override
  public void fireDisconnected(int code, String description) {
    if (listener != null) {
      listener.onWarning(code, description);
    }
  }

  @Override
  public void notifyHeaderLine(String type, String message) {
    // Headers and cookies reach the listener only while no error is pending.
    if (listener != null && pendingException == null) {
      listener.onMessage(type, message);
    }
  }

  @Override
  public void notifyCookie(String email, String name, String filename, String mimetype, String content, boolean asHtml) {
    if (listener != null && pendingException == null) {
      listener.onRecord(email, name, filename, mimetype, content, asHtml);
    }
  }

  @Override
  public void fireTransferStart(int stream) {
    if (listener != null) {
      // Stream 0 reports overall progress as a percentage; other streams get count, data and end
      // events.
      if (stream == 0) {
        listener.onPercent(0);
      } else {
        listener.onCount(stream);
      }
    }
  }

  @Override
  public void onChunk(int stream, long offset, byte[] data) {
    if (listener != null) {
      final int percent = chunks[stream].updatePercent(offset);
      if (stream == 0) {
        listener.onPercent(percent);
      } else {
        listener.onData(stream, offset, percent, data);
      }
    }
  }

  @Override
  public void onProgress(int stream) {
    if (listener != null) {
      if (stream == 0) {
        listener.onPercent(100);
      } else {
        listener.onTransferEnd(stream);
      }
    }
  }
}
