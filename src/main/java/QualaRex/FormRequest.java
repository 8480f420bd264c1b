/*
 * Sends the collected form variables over HTTP in one of three encodings and relays base class
 * events to an optional listener. Variables are added with addFormVar and the encoding is chosen
 * with setEncodingType. submit, executeTo and reset run through performFormAction, which marks
 * itself busy under lock so two such actions can't overlap. Submit builds the body or query from
 * the variables and hands the request to the base class perform. Reset clears the variables and
 * restores the URL-encoded type.
 */
package QualaRex;

import java.util.Vector;

/**
 * Performs HTTP Form Request
 */
public class FormRequest extends BaseResponseHandler
{
  /**
   * Action code in progress, 0 when idle; it is read and written only inside synchronized (lock).
   */
  private int pending;
  /**
   * 0 sends a URL-encoded body, 1 a multipart body and 2 a query string on the URL.
   */
  private int encodingType;
  private Vector formVars;
  private MimeDocument encoder;
  /**
   * Null when the listener passed in is not an HttpEventListener; the relay methods below then
   * skip the listener call.
   */
  private HttpEventListener listener;

  public FormRequest(Object listener, Object binder)
  {
    super(listener, binder);
    
    this.encoder = null;
    this.formVars = new Vector();
    this.encodingType = 0;
    this.pending = 0;
    this.listener = null;
    
    if (listener instanceof HttpEventListener)
    {
      this.listener = (HttpEventListener)listener;
    }
    
    this.encoder = new MimeDocument(null, binder);
    this.encoder.setMaxParts(-1);
  }

  /**
   * Drops the multipart encoder's parts first, then lets the base class release the request itself.
   */
  @Override
  public void closeControl(boolean notifyClient)
  {
    if (this.encoder != null)
    {
      this.encoder.reset();
    }
    
    super.closeControl(notifyClient);
  }
  
  public void addFormVar(String sName, String sValue) throws CodedException2
  {
    formVars.add(new FormVarProperties(sName, sValue));
  }

  /**
   * Action 0 skips the busy check and the form encoding and calls sendRequest directly.
   */
  public void execute() throws CodedException2
  {
    perform(0);
  }

  public void reset() throws CodedException2
  {
    perform(2);
  }

  public void submit() throws CodedException2
  {
    perform(1);
  }

  /**
   * The URL is changed before submitting, and the new URL stays set after the call.
   */
  public void executeTo(String sURL) throws CodedException2
  {
    setUrl(sURL);
    perform(1);
  }

  /**
   * Builds name=value pairs joined by '&', each side form URL encoded in UTF-8; for example a=1 and
   * b=2 give "a=1&b=2", and an empty list gives "".
   */
  private String buildFormBody() throws CodedException2
  {
    StringBuffer sbQuery = new StringBuffer();
    FormVarProperties formVar;
    
    for (int i=0; i<getFormVarCount(); i++)
    {
      formVar = getFormVar(i);
      
      sbQuery.append(StringUtil.urlEncode(formVar.getName()));
      sbQuery.append('=');
      sbQuery.append(StringUtil.urlEncode(formVar.getValue()));
      
      if (i<getFormVarCount()-1)
      {
        sbQuery.append('&');
      }
    }
    
    return sbQuery.toString();
  }

  @Override
  public void perform(int action) throws CodedException2
  {
    performFormAction(action);
  }

  @Override
  protected String accessProperty(ConfigEntry nvp) throws CodedException2
  {
    if (nvp.matchesName("usePlatformURLEncoder"))
    {
      // This property never reaches the base class: it reads as "false" when the entry carries no
      // value and as "" otherwise.
      return (nvp.isValueless() ? "false" : "");
    }
    
    return super.accessProperty(nvp);
  }
  
  private void performFormAction(int action) throws CodedException2
  {
    if (action == 0)
    {
      sendRequest();
      return;
    }
    
    // A second action while one is pending fails at once with code 143 instead of waiting;
    // beginAction runs under the same lock before the action is recorded.
    synchronized (lock)
    {
      if (this.pending != 0)
      {
        throw new CodedException2(143, "Busy performing other action.");
      }
      beginAction();
      this.pending = action;
    }
    
    try
    {
      if (action == 2)
      {
        // Reset empties the variable list and the encoder, then sets type 0, which also restores
        // the URL-encoded content type.
        this.formVars.clear();
        this.encoder.runAction(5);
        super.perform(4);
        setEncodingType(0);
      }
      else
      {
        switch (this.encodingType)
        {
          case 0:
            setPostData(StringCodec2.encodeUtf8(buildFormBody()));
            super.perform(2);
            break;
  
          case 1:
            // Copy each form variable into the mime
            // document part list and encode it as mime.
            String formVarValue;
            this.encoder.runAction(5);
            
            Vector parts = this.encoder.getParts();
            
            for (int i=0; i<getFormVarCount(); i++)
            {
               
              FormVarProperties formVar = getFormVar(i);
              
              // A separate part carries the UTF-8 encoded value, so the stored form variable keeps
              // its original value after the submit.
              formVarValue = StringCodec2.toRawString(StringCodec2.encodeUtf8(formVar.getValue()));

              FormVarProperties part = new FormVarProperties(formVar.getName(), formVarValue);

              // Set part type to 0 for a regular form var
              part.setPartType(0);
              
              // Set content-disposition header
              part.setHeaders("Content-Disposition: form-data; name=\"" + formVar.getName() + "\"" + "\r\n");

              parts.add(part);
            }
            
            this.encoder.runAction(4);
            
            setContentType("multipart/form-data; boundary=\"" + this.encoder.getBoundary() + "\"");

            setPostData(this.encoder.getRootBytes());
            super.perform(2);
            break;
  
          case 2:
            // The query is added to the URL only for this request, and finally restores the base
            // URL even when perform throws, so repeated submits don't stack queries; with base
            // "/p" and a=1 the request goes to "/p?a=1".
            String baseUrl = getUrl();
            setUrl(baseUrl + "?" + buildFormBody());
            try
            {
              super.perform(1);
            }
            finally
            {
              setUrl(baseUrl);
            }
            break;
        }
      }
    }
    finally
    {
      // pending is cleared in finally, so a failed action does not leave the object busy.
      synchronized (lock)
      {
        this.pending = 0;
      }
    }
  }

  public void setEncodingType(int encType) throws CodedException2
  {
    this.encodingType = encType;
    
    // An unknown type is stored but leaves the content type unchanged, and a later submit then
    // matches no case and sends nothing.
    switch (this.encodingType)
    {
      case 0:
        setContentType("application/x-www-form-urlencoded");
        break;
        
      case 1:
        setContentType("multipart/form-data");
        break;
        
      case 2:
        setContentType("");
        break;
    }
  }

  public int getEncodingType()
  {
    return this.encodingType;
  }

  public FormVarProperties getFormVar(int index) throws CodedException2
  {
    ensureFormVar(index);
    return (FormVarProperties)formVars.elementAt(index);
  }

  /**
   * Throws code 202 for an index outside the list and fills a null slot with an empty variable, so
   * getFormVar never returns null.
   */
  void ensureFormVar(int index) throws CodedException2
  {
    if (index < 0 || index >= this.formVars.size())
    {
      throw new CodedException2(202, "Invalid FormVarIndex.");
    }
    
    if (this.formVars.elementAt(index) == null)
    {
       this.formVars.setElementAt(new FormVarProperties(), index);
    }
  }

  public Vector getFormVars()
  {
    return this.formVars;
  }

  public int getFormVarCount()
  {
    return this.formVars.size();
  }

  @Override
  public void onStatus(int iStatusCode, String sMessage)
  {
    if (this.listener != null)
    {
      this.listener.onStatus(iStatusCode, sMessage);
    }
  }

  @Override
  public void fireConnectionStatus(String sSection, int iStatusCode, String sMessage, String sEncoding)
  {
    if (this.listener != null)
    {
      this.listener.onDataItem(sSection, iStatusCode, sMessage);
    }
  }

  @Override
  public void notifyRequest(String sSection, boolean[] flags)
  {
    if (this.listener != null)
    {
      this.listener.onFlags(sSection, flags);
    }
  }

  @Override
  public void fireConnected(int iActionCode, String sMessage)
  {
    // The base class is notified before the listener.
    super.fireConnected(iActionCode, sMessage);
    
    if (this.listener != null)
    {
      this.listener.onMessage(iActionCode, sMessage);
    }
  }

  @Override
  public void notifyHeaderLine(String sName, String sValue)
  {
    // Headers and cookies are forwarded only while no error is pending.
    if ((this.listener != null) && (this.pendingException == null))
    {
      this.listener.onNamedValue(sName, sValue);
    }
  }

  @Override
  public void notifyCookie(String sName, String sNestingLevel, String sDataSets, String sPath, String setToMerge, boolean bIsMergeTemplate)
  {
    if ((this.listener != null) && (this.pendingException == null))
    {
      this.listener.onNamedRecord(sName, sNestingLevel, sDataSets, sPath, setToMerge, bIsMergeTemplate);
    }
  }

  @Override
  public void fireTransferStart(int offset)
  {
    if (this.listener != null)
    {
      this.listener.onBegin(offset);
    }
  }

  @Override
  public void onChunk(int flags, long offset, byte[] fragment)
  {
    if (this.listener != null)
    {
      // flags also indexes this.chunks, so it must be a valid stream index.
      this.listener.onChunk(flags, offset, this.chunks[flags].updatePercent(offset), fragment);
    }
  }

  @Override
  public void onProgress(int flags)
  {
    if (this.listener != null)
    {
      this.listener.onEnd(flags);
    }
  }

  @Override
  public void fireDisconnected(int iActionCode, String sMessage)
  {
    if (this.listener != null)
    {
      this.listener.onTextItem(iActionCode, sMessage);
    }
  }
}
