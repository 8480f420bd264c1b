/*
 * Implements an LDAP client on top of the inherited ProtocolClient connection. Public actions such
 * as bind, search, modify or extended set request fields and call sendRequest, which runs
 * doOperation. doOperation rejects overlapping actions through actionState, binds first when a
 * non-bind action finds no connection, and repeats bind rounds while the server answers
 * SASL-in-progress. buildAndSend BER-encodes one LDAPMessage with optional controls, writes it
 * and, when a PendingRequest exists, pumps processEvents until notifyData marks that request done.
 * notifyData parses buffered replies into the result fields and attributes, sends follow-up pages
 * of a paged search itself, and forwards events to the TokenCallback listener.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

public class LdapConnection extends ProtocolClient
{
   // Control and extended operation OIDs
   private final static byte[] PAGING_OID = StringCodec2.toBytes("1.2.840.113556.1.4.319");
   /**
    * Sort is sent from setSortControl's encoding; STARTTLS_OID is the extended request name used
    * by closeConnection and checked against the extendedResp name in notifyData.
    */
   private final static byte[] SORT_OID   = StringCodec2.toBytes("1.2.840.113556.1.4.473");
   private final static byte[] STARTTLS_OID = StringCodec2.toBytes("1.3.6.1.4.1.1466.20037");
   
   // Secure connection states
   private static final int SSL_NONE              = 0;
   /**
    * sslState moves from SSL_NONE to SSL_EXTENDED_OPERATION while the StartTLS reply is awaited,
    * then to SSL_SECURE_OPERATION when notifyData starts TLS, or back to SSL_NONE when the server
    * refuses.
    */
   private static final int SSL_EXTENDED_OPERATION= 1;
   private static final int SSL_SECURE_OPERATION  = 2;
   private int sslState = SSL_NONE;
   
   // Authentication data
   private byte[] saslCredentials = null;
   private DigestAuth2 digestAuth = null;
   
   // Operational parameters
   private int protocolVersion    = 2 ;
   /**
    * 0 means idle; otherwise the running action code, where 1 bind, 2 unbind, 3 search, 4 modify,
    * 5 modify DN, 6 add, 7 delete, 8 compare, 9 abandon and 10 extended, as the switches in
    * doOperation and buildAndSend use them.
    */
   private int actionState        = 0 ;
   private int abandonId          = 0 ;
   /**
    * Message id of the next request; buildAndSend writes it and then advances it by one.
    */
   private int messageId          = 1 ;
   private int maxAttributes      = -1;     // retrieve all by default
   /**
    * Serves both as input (attributes to add, modify or compare) and as output, since parseEntries
    * replaces it with the attributes of each received search entry; an entry with an empty name
    * holds a further value of the named entry before it.
    */
   private Vector<LdapAttribute2> attributes = new Vector<LdapAttribute2>() ;
   /**
    * Names of the requested attributes saved while paging, because attributes is overwritten by
    * entry data before the next page is requested.
    */
   private Vector<String>        attributeNames = new Vector<String>() ;
   private Vector<Referral>      references = new Vector<Referral>() ;
   private boolean notifyEntries  = false;
   /**
    * True only while notifyData sends a follow-up page, so buildAndSend reads attributeNames
    * instead of attributes.
    */
   private boolean reconnecting   = false;
   // input parameters
   private String dn              = "";
   private String newRdn          = "";
   private boolean deleteOldRdn   = true;
   private String newSuperior     = "";
   private String password        = "";
   // output parameters
   private int resultCode         = 0;
   private String errorMessage    = "";
   private String matchedDn       = "";
   // search criteria
   private int derefAliases       = 0; // never dereference aliases
   private String filter          = "";
   private boolean returnAttributeValues = true;
   /**
    * LDAP scope enumeration: 0 base object, 1 one level, 2 whole subtree, the default here.
    */
   private int    scope           = 2;
   private int    sizeLimit       = 0;
   private int    timeLimit       = 0;
   // internal
   private BerCodec responseParser = new BerCodec(EMPTY_BYTES);
   // controls
   private String rawControls     = "";
   private BerCodec sortControl   = new BerCodec();
   private int pageSize           = 0;
   /**
    * Cookie of the current paged search; empty asks the server for the first page.
    */
   private byte[] pagingCookie    = EMPTY_BYTES;
   private BerCodec pagingControl = new BerCodec();
   private byte[] extendedOid     = EMPTY_BYTES;
   private byte[] extendedValue   = EMPTY_BYTES;
   // advanced flags
   private boolean ignoreUnidentified = false;
   /**
    * Response and request controls are kept as parallel OID and value lists, so index i of one
    * list belongs to index i of the other.
    */
   private Vector<byte[]> responseControlOids   = new Vector<byte[]>();
   private Vector<byte[]> responseControlValues = new Vector<byte[]>();
   private Vector<byte[]> requestControlOids    = new Vector<byte[]>();
   private Vector<byte[]> requestControlValues  = new Vector<byte[]>();
   private boolean friendlyGuid      = false;
   private boolean friendlySid       = false;
   // internal
   private TokenCallback listener = null;
   /**
    * Created per request only when timeoutStamp is non-zero; its value is the awaited message id
    * and its flag is set by notifyData when the reply arrives.
    */
   private PendingRequest pendingRequest = null; // the reply awaited by the running action

   /**
    * Chooses port 636 when activeAuthMode is 1 and 389 otherwise; an EncodingException from
    * setRemotePort is ignored.
    */
   public LdapConnection(Object callback, Object owner)
   {
      super(callback, owner);
      // The listener is kept only when the callback implements TokenCallback; each fire and on
      // method below checks for null, so other callbacks receive none of these events.
      if (callback instanceof TokenCallback)
         this.listener = (TokenCallback)callback;
      try
      {
         int port = 389;
         if (activeAuthMode == 1)
            port = 636;
         setRemotePort(port);
      }
      catch (EncodingException e)
      {
      }
      setSocketTimeout(60);
      // BER messages arrive as raw bytes, not as lines, and are read as they come.
      setSingleLineMode(false);
      setFlushOnWrite(true);
      modeFlag = 389;
   } // c'tor
   
   @Override
   public void registerListeners(Object callback)
   {
      if (callback instanceof TokenCallback)
         this.listener = (TokenCallback)callback;
      super.registerListeners(callback);
   } // registerListeners

   /**
    * Returns the first value of the first attribute whose name matches exactly and
    * case-sensitively, decoded per protocol version; further values have empty names and are not
    * matched, and an unknown name yields "".
    */
   public String getAttributeValue(String name)
   {
      String value = "";
      
      for (int i=0; i<attributes.size(); i++)
         if (attributes.elementAt(i).getName().equals(name))
         {
            value = decodeString(attributes.elementAt(i).getValue());
            break;
         }
      
      return value;
   } // getAttributeValue
   
   // ---------------------------------------------------------------------
   // actions
   // ---------------------------------------------------------------------
   
   public void abandon(int msgId) throws CodedException2
   {
      // Read by buildAndSend case 9; the abandon request gets no reply, so this call returns once
      // the message is written.
      abandonId = msgId;
      sendRequest(9);
   }

   public void add() throws CodedException2
   {
      sendRequest(6);
   }

   public void bind() throws CodedException2
   {
      sendRequest(1);
   }
   
   public void compare() throws CodedException2
   {
      sendRequest(8);
   }
   
   public void delete() throws CodedException2
   {
      sendRequest(7);
   }
   
   public void modify() throws CodedException2
   {
      sendRequest(4);
   }
   
   /**
    * Clears newSuperior and forces deleteOldRdn so the modify-DN request only renames the entry in
    * place and drops the old RDN value.
    */
   public void rename(String newRdn) throws CodedException2
   {
      this.newRdn = newRdn;
      newSuperior = "";
      deleteOldRdn = true;
      sendRequest(5);
   }

   /**
    * Keeps the entry's own RDN by taking it from the current DN; for example dn "cn=a,ou=b" yields
    * newRdn "cn=a" and the entry moves under newSuperior.
    */
   public void moveEntry(String newSuperior) throws CodedException2
   {
      this.newSuperior = newSuperior;
      newRdn = extractFirstParam(dn);
      deleteOldRdn = true;
      try
      {
         sendRequest(5);
      }
      finally
      {
         // Cleared even on failure so a later modify-DN request sent through sendRequest(5) does
         // not carry this move target.
         this.newSuperior = "";
      }
   }
   
   /**
    * Adds enclosing parentheses when missing, so "cn=a" becomes "(cn=a)" while "(cn=a)" is kept;
    * null becomes an empty filter string.
    */
   public void search(String filter) throws CodedException2
   {
      if (filter == null)
         this.filter = "";
      else if (filter.startsWith("(") && filter.endsWith(")"))
         this.filter = filter;
      else
         this.filter = "(" + filter + ")";
      
      sendRequest(3);
   }
   
   public void unbind() throws CodedException2
   {
      sendRequest(2);
   }
   
   /**
    * The OID text is stored as bytes for the [0] requestName; a null or empty value leaves the [1]
    * requestValue out of the request.
    */
   public void extended(String oid, byte[] value) throws CodedException2
   {
      extendedOid = StringCodec2.toBytes(oid);
      extendedValue = value;
      sendRequest(10);
   }
   
   // ---------------------------------------------------------------------
   // protocol
   // ---------------------------------------------------------------------
   
   public int getProtocolVersion()
   {
      return protocolVersion;
   }
   
   public void setProtocolVersion(int protocolVersion)
   {
      this.protocolVersion = protocolVersion;
   }
   
   // ---------------------------------------------------------------------
   // propertyBag
   // ---------------------------------------------------------------------
   
   @Override
   protected String accessProperty(ConfigEntry nvp) throws CodedException2
   {
      // Each branch returns the current value when the entry carries no value and otherwise stores
      // the new one; stores fall through to return "", and unknown names go to the superclass.
      if (nvp.matchesName("IgnoreUnidentifiedPackets"))
      {
         if (nvp.isValueless())
            return "" + ignoreUnidentified;
         else
         {
            ignoreUnidentified = nvp.getBoolean();
         }
      } // IgnoreUnidentifiedPackets
      else if (nvp.matchesName("RequestControls"))
      {
         // Controls are shown and set as space-separated pairs of OID and base64 value, converted
         // by formatControls and parseControlSpec.
         if (nvp.isValueless())
            return formatControls(requestControlOids, requestControlValues);
         else
            parseControlSpec(nvp.getRawValue(), requestControlOids, requestControlValues);
      } // RequestControls
      else if (nvp.matchesName("ResponseControls"))
      {
         if (nvp.isValueless())
            return formatControls(responseControlOids, responseControlValues);
         else
            parseControlSpec(nvp.getRawValue(), responseControlOids, responseControlValues);
      } // ResponseControls
      else if (nvp.matchesName("MaxAttributes"))
      {
         if (nvp.isValueless())
            return "" + maxAttributes;
         else
         {
            maxAttributes = nvp.getInt();
         }
      } // MaxAttributes
      else if (nvp.matchesName("AuthMechanism") || nvp.matchesName("AuthScheme"))
      {
         // Both names read and write the value kept by getTimeout and setTimeout, which
         // buildAndSend and updateSaslToken use to pick the bind method: 0 simple, 1 DIGEST-MD5, 2
         // NTLM, 3 and 6 Kerberos.
         if (nvp.isValueless())
            return "" + getTimeout();
         else
            setTimeout(nvp.getInt());
      }
      else if (nvp.matchesName("FriendlyGUID"))
      {
         if (nvp.isValueless())
            return "" + isFriendlyGuid();
         else
            setFriendlyGuid(nvp.getBoolean());
      }
      else if (nvp.matchesName("FriendlySID"))
      {
         if (nvp.isValueless())
            return "" + isFriendlySid();
         else
            setFriendlySid(nvp.getBoolean());
      } // FriendlySID
      else
         return super.accessProperty(nvp);
      return "" ;
   } // readProperty
   
   // ---------------------------------------------------------------------
   // ProtocolClient overrides
   // ---------------------------------------------------------------------
   
   @Override
   public void setFlushOnWrite(boolean flag)
   {
      // Calling notifyData with no new bytes while connected parses any complete messages already
      // waiting in responseParser.
      super.setFlushOnWrite(flag);
      if (isConnected())
         notifyData(EMPTY_BYTES, false);
   }
   
   public boolean isIdle()
   {
      // True only between actions; doOperation resets actionState to 0 in its finally block.
      return (actionState == 0);
   } // isIdle
   
   @Override
   void closeConnection() throws CodedException2
   {
      // doOperation's bind calls this when no connection exists; the superclass work runs first,
      // and StartTLS follows only when activeAuthMode is 2.
      super.closeConnection();
      
      // upgrade the plain connection through the StartTLS extended operation
      if (activeAuthMode == 2)
      {
         extendedOid = STARTTLS_OID;
         extendedValue = EMPTY_BYTES;
         sslState = SSL_EXTENDED_OPERATION;
         // Secure mode is set before sending, and the overridden setFlushOnWrite replays the receive
         // path on an empty buffer when already connected.
         setFlushOnWrite(true);
         try
         {
            // A 336 error raised while sending is rethrown with a fixed message; other error codes
            // pass through unchanged.
            sendOperation(10);
         }
         catch (CodedException2 ex)
         {
            if (ex.getErrorCode() == 336)
               throw new CodedException2(336, "Explicit SSL Failed. Protocol Error.");
            else
               throw ex;
         }
         // Loops until the extendedResp for StartTLS arrives; notifyData either starts TLS and sets
         // SSL_SECURE_OPERATION or records an error and sets SSL_NONE, and a lost connection here
         // is reported as error 336.
         while (sslState == SSL_EXTENDED_OPERATION)
         {
            if (!isConnected())
               throw new CodedException2(336, "Explicit SSL Failed. Protocol Error.");
            processEvents();
         }
         // A refused StartTLS is raised here, before the bind goes out.
         throwPendingException();
      } // if StartTLS
   } // closeConnection
   
   @Override
   void resetState()
   {
      super.resetState();
      secureState = 0;
   } // resetState

   // ---------------------------------------------------------------------
   // sending messages
   // ---------------------------------------------------------------------
   
   public void sendRequest(int actionState) throws CodedException2
   {
      // Public entry point; the action code follows the numbering of actionState.
      doOperation(actionState);
   }
   
   private void doOperation(int action) throws CodedException2
   {
      // Action 0 does not send anything and only calls onDisconnect.
      if (action == 0)
         onDisconnect();
      else
      {
         synchronized (lock)
         {
            // A second action while one is running fails with 334 instead of interleaving messages
            // on the connection.
            if (this.actionState != 0)
               throw new CodedException2(334, "Busy performing current action.");
   
            resetState();
            
            if (timeoutStamp == 0)
               resetState();
   
            // am I connected ?
            if (!isConnected())
            {
               // Binds before any action other than bind or unbind when not connected; actionState
               // is still 0 here, so the nested call passes the busy check, and its finally block
               // returns actionState to 0 before the outer action is recorded.
               if (action != 1 && action != 2)
                  doOperation(1);
            }
         
            this.actionState = action;
         } // synchronized
         
         // initialize result members     
         matchedDn = "";
         errorMessage = "";
         resultCode = 0;
         // Each new action restarts paging at the first page; with pageSize 0 the rebuilt control
         // stays empty and is not sent.
         pagingCookie = EMPTY_BYTES;
         buildPagingControl();

         try
         {
            switch (action)
            {
               case 1:
               {
                  // The earlier flush-on-write setting is restored in the finally block even when
                  // the bind fails.
                  boolean oldSecure = isFlushOnWrite();
                  try
                  {
                     // connect first when there is no connection yet
                     if (!isConnected())
                        closeConnection();
                     // Reading is forced on for the bind exchange and restored to the earlier
                     // setting in the finally block.
                     setFlushOnWrite(true);
   
                     // null marks the first SASL round, which makes updateSaslToken start a new
                     // DIGEST-MD5 exchange.
                     saslCredentials = null;
                     // Each round turns the challenge that notifyData stored in saslCredentials
                     // into the next token; the loop ends when the result is anything but 14 or
                     // the connection is lost.
                     do
                     {
                        updateSaslToken();
                        sendOperation(action);
                     } while (isConnected() && resultCode == 14 /*SASL bind in progress*/);
                  }
                  finally
                  {
                     setFlushOnWrite(oldSecure);
                  }
               }	
               break;
            
               case 2:
                  //unbind
                  if (isConnected())
                  {
                     // The unbind request gets no reply, so buildAndSend returns right after
                     // writing it.
                     sendOperation(action);
                     openConnection(false);
                  }
                  break;
                  
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
               case 10:	
                  sendOperation(action);
                  break;
            }
         }
         finally
         {
            synchronized (lock)
            {
               try
               {
                  // Errors recorded by notifyData through setException surface here; for code 201
                  // doConnect(false, true) runs first with its EncodingException ignored, and the
                  // error is then thrown.
                  if (pendingException != null)
                  {
                     if (pendingException.getCode() == 201)
                     {
                        try
                        {
                           doConnect(false, true);
                        }
                        catch (EncodingException ponder)
                        {}
                     }
                     throwPendingException();
                  }
               }
               finally
               {
                  // Reset in an inner finally so that a thrown error still leaves the connection
                  // idle for the next action.
                  actionState = 0;
                  if (timeoutStamp != 0)
                     cleanup();
               }
            }
         } // finally
      }
   } // doOperation

   /**
    * Produces the credentials for the next bind round from the server's last challenge and stores
    * them in saslCredentials; with mode 0 (simple bind) no token is built and saslCredentials
    * becomes null.
    */
   private void updateSaslToken() throws CodedException2
   {
      String incomingToken = StringCodec2.fromBytes(saslCredentials == null? EMPTY_BYTES: saslCredentials);
      String uidResponse   = "u:" + getDn();
      String outgoingToken = null;
      switch (getTimeout())
      {
         case 2:
         case 3:
         case 6:
         {
            // Mode 2 uses the "NTLM" package, while modes 3 and 6 use "Kerberos"; all three go to
            // the server under the GSS-SPNEGO mechanism name.
            String securityPackage = (getTimeout() == 2)? "NTLM": "Kerberos";
            String targetName = getKerberosSpn();
            // Without a configured SPN the target is built from the host, so host h gives
            // "LDAP/h".
            if (targetName == null || targetName.length() == 0)
               targetName = "LDAP/" + getRemoteHost();
            outgoingToken = buildNtlmAuth(securityPackage, getDn(), getPassword(), targetName, incomingToken);
         }
         break;
         case 1:
            // The first round creates a fresh DigestAuth2 from the challenge and computes the
            // response with DN, password and the "u:"-prefixed DN; later rounds feed the new
            // challenge to the same object.
            if (saslCredentials == null)
            {
               digestAuth = new DigestAuth2();
               digestAuth.setMode(1);
               digestAuth.setChallenge(incomingToken);
               outgoingToken = digestAuth.createResponse(getDn(), getPassword(), uidResponse);
            }
            else
            {
               digestAuth.setChallenge(incomingToken);
               outgoingToken = digestAuth.nextResponse();
            }
         break;
      }
      // Tokens travel as base64 text and are decoded here into the raw bytes that buildAndSend
      // writes as SASL credentials.
      if (outgoingToken != null)
         saslCredentials = StringCodec2.fromBase64(outgoingToken);
      else
         saslCredentials = null;
   } // updateSaslToken

   private void sendOperation(int action) throws CodedException2
   {
      // The id is read before buildAndSend advances messageId, so the PendingRequest matches the
      // id written into this message.
      pendingRequest = timeoutStamp != 0? new PendingRequest(messageId): null;
      buildAndSend(action, pendingRequest);
   }

   /**
    * Encodes one LDAPMessage as SEQUENCE { messageID, protocolOp, optional [0] controls }, writes
    * it, and waits for the reply unless the action has none or no request is passed.
    */
   private void buildAndSend(int action, PendingRequest request) throws CodedException2
   {
      // Response controls belong to a single reply, so those of the previous message are dropped
      // here.
      responseControlOids.setSize(0);
      responseControlValues.setSize(0);

      BerCodec messageData = new BerCodec();
      BerCodec op          = new BerCodec();
      BerCodec attrs  = new BerCodec();
 
      // Post-increment: with messageId 5 this message carries id 5 and the next one gets 6.
      messageData.writeInteger(messageId++);
      
      switch (action)
      {
         case 1:
            op.writeInteger(protocolVersion);
            op.writeOctetString(encodeString(dn));
            // Mode 0 sends the password as the [0] simple choice; the other modes send a [3] SASL
            // sequence holding the mechanism name and, when present, the credentials.
            if (getTimeout() == 0)
               op.writeTagged(encodeString(password), 0x80 /*simple*/);
            else
            {
               BerCodec saslBuffer = new BerCodec();
               String mech = null;
               switch (getTimeout())
               {
                  case 1: mech = "DIGEST-MD5"; break;
                  case 2:
                  case 3:
                  case 6: mech = "GSS-SPNEGO"; break;
               }
               saslBuffer.writeOctetString(encodeString(mech));
               if (saslCredentials != null)
                  saslBuffer.writeOctetString(saslCredentials);
               op.writeRawBytes(saslBuffer.toByteArray(), 0xA3);
            }
            // 0x60 is the application-constructed tag 0 of a BindRequest.
            op.setTag(0x60 /*bindRequest*/);
            break;
            
         case 2:
            // UnbindRequest is the primitive application tag 2 with NULL content.
            op.writeNullTagged(0x42 /*unbindRequest*/);
            break;
             
         case 3:
            // Fields follow the SearchRequest order: base DN, scope, derefAliases, sizeLimit,
            // timeLimit, typesOnly, filter, attribute list.
            op.writeOctetString(encodeString(dn));
            op.writeEnumerated(scope);
            op.writeEnumerated(derefAliases);
            op.writeInteger(sizeLimit);
            op.writeInteger(timeLimit);
            op.writeBoolean(!returnAttributeValues);       // typesOnly
            // FilterParser turns the parenthesised filter text into its BER filter element.
            op.writeSubBlock(new FilterParser(encodeString(filter), 0).getFilter());
            // On a follow-up page the attributes list holds entry data, so the names saved for the
            // first page are sent again instead.
            if (reconnecting)
            {
               for (int i=0; i<attributeNames.size(); i++)
                  attrs.writeOctetString(encodeString(attributeNames.get(i)));
            }
            else
            {
               for (int i=0; i<getAttributeCount(); i++)
                  attrs.writeOctetString(encodeString(getAttribute(i).getName()));
               // Names are saved only when paging is on, since only then does notifyData send
               // follow-up searches.
               if (pageSize > 0)
               {
                  attributeNames.clear();
                  for (int i=0; i<getAttributeCount(); i++)
                     attributeNames.add(getAttribute(i).getName());
               }
            }
            attrs.setTagSequence();
            op.writeSubBlock(attrs);
            op.setTag(0x63 /*searchRequest*/);
         break;
         
         case 4:
            op.writeOctetString(encodeString(dn));
            // Modify groups the attributes into change records that carry each attribute's
            // operation type; add below passes false and sends plain attributes.
            op.writeSubBlock(encodeAttributes(true));
            op.setTag(0x66 /*modifyRequest*/);
            break;
         
         case 5:
            op.writeOctetString(encodeString(dn));
            op.writeOctetString(encodeString(newRdn));
            op.writeBoolean(deleteOldRdn);
            // newSuperior goes out as the [0] field only when non-empty, so rename leaves the
            // entry under its current parent.
            if (newSuperior.length() != 0)
               op.writeTagged(encodeString(newSuperior), 0x80);
            op.setTag(0x6C /*modifyDNRequest*/);
            break;
         
         case 6:
            op.writeOctetString(encodeString(dn));
            op.writeSubBlock(encodeAttributes(false));
            op.setTag(0x68 /*addRequest*/);
            break;
         
         case 7:
            // DelRequest is a primitive application 10 element whose content is the DN itself.
            op.writeTagged(encodeString(dn), 0x4A /*delRequest*/);
            break;

         case 8:
            // The first attribute's name and value form the compare assertion; an empty list makes
            // getAttribute throw 202 before anything is sent.
            attrs.writeOctetString(encodeString(getAttribute(0).getName()));
            attrs.writeOctetString(getAttribute(0).getValue());
            attrs.setTagSequence();
            op.writeOctetString(encodeString(dn));
            op.writeSubBlock(attrs);
            op.setTag(0x6E /*compareRequest*/);
            break;
         
         case 9:
            // AbandonRequest is the primitive application 16 integer holding the id of the message
            // to abandon.
            op.writeIntegerTagged(abandonId, 0x50);
            break;
         
         case 10:
            // ExtendedRequest: [0] requestName is always written, [1] requestValue only when there
            // is one.
            op.setTag(0x77 /*extendedRequest*/);
            op.writeTagged(extendedOid, 0x80);
            if (extendedValue != null && extendedValue.length > 0)
               op.writeTagged(extendedValue, 0x81);
            break;
      }
      messageData.writeSubBlock(op);
      
      BerCodec controls = null;
      // Send the controls.
      if (action == 3 && (pagingControl.getTag() != 0 || sortControl.getTag() != 0))
      {
         controls = new BerCodec();
         controls.writeSubBlock(pagingControl);
         controls.writeSubBlock(sortControl);
      }
      
      if (requestControlOids.size() > 0)
      {
         if (controls == null)
            controls = new BerCodec();
         // User-defined request controls go on every message type, always marked non-critical,
         // with the value omitted when empty.
         for (int i=0; i<requestControlOids.size(); i++)
         {
            BerCodec control = new BerCodec();
            control.writeOctetString(requestControlOids.elementAt(i));
            control.writeBoolean(false);
            byte[] bytes = requestControlValues.elementAt(i);
            if (bytes.length > 0)
               control.writeOctetString(bytes);
            control.setTagSequence();
            controls.writeSubBlock(control);
         }
      }
      
      if (controls != null)
      {
         // Controls form the [0] context-constructed element after the protocol operation.
         controls.setTag(0xA0);
         messageData.writeSubBlock(controls);
      }
         
      messageData.setTagSequence();
      writeBytes(messageData.toByteArray());
      // Unbind and abandon have no response, and with no pending request there is nothing to wait on.
      if (action == 2 || action == 9 || request == null)
         return;
               
      // Incoming data is pumped until notifyData marks this request complete; a lost connection
      // fails with 336.
      while (!request.flag)
      {
         if (!isConnected())
            throw new CodedException2(336, "Protocol error.");
      
         processEvents();
      }
   } // buildAndSend
   
   /**
    * Groups the flat attributes list into BER attributes: a named entry starts a new attribute and
    * each empty-named entry after it adds a value, so [mail a, "" b, cn c] gives mail{a,b} and
    * cn{c}.
    */
   private BerCodec encodeAttributes(boolean useAttrFlag) throws CodedException2
   {
      BerCodec attrs  = new BerCodec();
      BerCodec AttributeBuffer   = null;
      BerCodec vals   = null;
      int       action = -1;
      
      // separate into attributes
      for (int i=0; i<=getAttributeCount(); i++)
      {
         if (i==getAttributeCount() || getAttribute(i).getName().length() > 0)
         {
            if (vals != null)
            {
               vals.setTagSet();
               AttributeBuffer.writeSubBlock(vals);
               AttributeBuffer.setTagSequence();
               // With useAttrFlag each attribute is wrapped as SEQUENCE { operation, attribute }
               // using the type of the group's named entry; otherwise action stays -1 and the
               // attribute is written as it is.
               if (action != -1)
               {
                  BerCodec op = new BerCodec();
                  // The operation type is written with tag 10, the universal ENUMERATED tag.
                  op.writeIntegerTagged(action, 10 /* ENUMERATED */);
                  op.writeSubBlock(AttributeBuffer);
                  op.setTagSequence();
                  attrs.writeSubBlock(op);
               }
               else
                  attrs.writeSubBlock(AttributeBuffer);
            }

            AttributeBuffer = new BerCodec();
            vals   = new BerCodec();
            if (i<getAttributeCount())
            {
               AttributeBuffer.writeOctetString(encodeString(getAttribute(i).getName()));
               action = useAttrFlag? getAttribute(i).getType(): -1;
            }
         }
         if (i<getAttributeCount())
         {
            byte[] mods = getAttribute(i).getValue();
            // In a modify, a delete operation with an empty value adds no value, leaving an empty
            // value set, which in LDAP removes the whole attribute.
            if (actionState == 4 && action == 1 /*delete*/ && (mods == null || mods.length == 0))
               continue;
            vals.writeOctetString(mods);
         }
      }
         
      attrs.setTagSequence();
      return attrs;
   } // encodeAttributes
   
   /**
    * Returns the DN up to its first comma outside double quotes after the first '=';
    * 'cn="a,b",ou=c' gives 'cn="a,b"', and a DN without such a comma is returned whole.
    */
   private String extractFirstParam(String attrs) throws CodedException2
   {
      String rawData = "";
      boolean bFindEquals = true;
      boolean bQuote     = false;
      for (int i=0; i<attrs.length(); i++)
      {
         char c = attrs.charAt(i);
         
         if (bFindEquals)
         {
            if (c == '=')
               bFindEquals = false;
            rawData += c;
         }
         else if (bQuote)
         {
            if (c =='\"')
               bQuote = false;
            rawData += c;
         }
         else
         {
            if (c =='\"')
            {
               bQuote = true;
               rawData += c;
            }
            else
            if (c == ',')
               break;
            else
               rawData += c;
         }
      }
      
      return rawData;
   } // extractFirstParam
   
   // ---------------------------------------------------------------------
   // processing responses
   // ---------------------------------------------------------------------

   private void parseEntries(BerCodec entryList) throws CodedException2
   {
      attributes = new Vector<LdapAttribute2>();
      
      for (int i=0; ; i++)
      {
         // The loop ends at the first index where tryReadChild returns null.
         BerCodec entry = entryList.tryReadChild(i, 447);
         if (entry == null)
            break;
         
         BerCodec values = entry.readChildAt(1);
         byte[] firstValue = EMPTY_BYTES;
         // An attribute with an empty value set is still stored, with an empty first value.
         try { firstValue = values.readBytesAt(0); } catch (EncodingException ignore) { }
         // maxAttributes caps the number of stored values across the entry, with -1 meaning no
         // limit; with 2 and an entry cn{a,b}, sn{c}, only cn a and "" b are stored.
         if ((maxAttributes == -1) || (attributes.size() < maxAttributes))
            attributes.add(new LdapAttribute2(this, decodeString(entry.readBytesAt(0)), firstValue, 0));
         
         for (int j=1; ; j++)
         {
            byte[] value = values.tryReadBytes(j, 447);
            if (value == null)
               break;
            // Further values are stored with an empty name, the same layout encodeAttributes reads
            // for add and modify.
            if ((maxAttributes == -1) || (attributes.size() < maxAttributes))
               attributes.add(new LdapAttribute2(this, "", value, 0));
         }
      }
   } // parseEntries
   
   public LdapAttribute2 getAttribute(int index) throws CodedException2
   {
      checkAttributeIndex(index);
      return attributes.elementAt(index);
   } // getAttribute
   
   void checkAttributeIndex(int index) throws CodedException2
   {
      // Valid indexes are 0 to size-1; anything else, including any index on an empty list, raises
      // 202.
      if (index < 0 || index >= attributes.size())
         throw new CodedException2(202, "Invalid LDAPAttributeIndex.");
   } // checkAttributeIndex
   
   public Vector<LdapAttribute2> getAttributes()
   {
      return attributes;
   } // getAttributes
   
   public int getAttributeCount()
   {
      return attributes.size();
   } // getAttributeCount
   
   public Vector<Referral> getReferences()
   {
      return references;
   } // getReferences
   
   // ---------------------------------------------------------------------
   // parameters
   // ---------------------------------------------------------------------
   
   public String getDn()
   {
      return dn;
   }

   public void setDn(String dn)
   {
      // null is stored as "", so encodeString and extractFirstParam always get a string.
      this.dn = dn != null?dn:"";
   } // setDn

   public boolean isDeleteOldRdn()
   {
      return deleteOldRdn;
   }

   public void setDeleteOldRdn(boolean delete)
   {
      this.deleteOldRdn = delete;
   }

   public int getMessageId()
   {
      return messageId;
   }

   public void setMessageId(int messageId)
   {
      this.messageId = messageId;
   }

   public String getPassword()
   {
      return password;
   }

   public void setPassword(String password)
   {
      this.password = password != null? password: "";
   } // setPassword

   /**
    * After clamping, for example 4 and -1 become 0 while 6 is kept as it is.
    */
   @Override
   public void setTimeout(int defaultTimeout)
   {
      // values outside 0..3 fall back to 0, except 6
      if (defaultTimeout != 6 && (defaultTimeout < 0 || defaultTimeout >= 4))
         defaultTimeout = 0;
      
      super.setTimeout(defaultTimeout);
   }

   // ---------------------------------------------------------------------
   // results
   // ---------------------------------------------------------------------
   
   public int getResultCode()
   {
      return resultCode;
   }
   
   public String getErrorMessage()
   {
      return errorMessage;
   }

   public String getMatchedDn()
   {
      return matchedDn;
   }
   
   // ---------------------------------------------------------------------
   // search specific
   // ---------------------------------------------------------------------

   public int getDerefAliases()
   {
      return derefAliases;
   } // getDerefAliases

   public void setDerefAliases(int derefAliases)
   {
      this.derefAliases = derefAliases;
   } // setDerefAliases

   public boolean isReturnAttributeValues()
   {
      return returnAttributeValues;
   } // isReturnAttributeValues

   public void setReturnAttributeValues(boolean returnAttributeValues)
   {
      this.returnAttributeValues = returnAttributeValues;
   } // setReturnAttributeValues

   public int getScope()
   {
      return scope;
   } // getScope

   public void setScope(int scope)
   {
      this.scope = scope;
   } // setScope

   public int getSizeLimit()
   {
      return sizeLimit;
   } // getSizeLimit

   public void setSizeLimit(int sizeLimit)
   {
      this.sizeLimit = sizeLimit;
   } // setSizeLimit

   public int getTimeLimit()
   {
      return timeLimit;
   }// getTimeLimit

   public void setTimeLimit(int timeLimit)
   {
      this.timeLimit = timeLimit;
   } // setTimeLimit

   // ---------------------------------------------------------------------
   // Backward-compatibility
   // ---------------------------------------------------------------------
   public String getHost()
   {
      return getRemoteHost();
   }

   /**
    * No connection is opened here; doOperation binds when the next action finds no connection.
    */
   public void connect(String host) throws CodedException2
   {
      setRemoteHost(host);
   }

   public int getVersion()
   {
      return getRemotePort();
   }
   
   public void setConnectTimeout(int milliseconds) throws CodedException2
   {
      setRemotePort(milliseconds);
   } // setConnectTimeout
   
   // ---------------------------------------------------------------------
   // controls
   // ---------------------------------------------------------------------
   public void parseControlSpec(String rawControls, Vector<byte[]> controlOids, Vector<byte[]> controlValues) throws CodedException2
   {
      StringTokenizer st = new StringTokenizer(rawControls);
      Base64Encoder encoder   = new Base64Encoder(null, lock);
      encoder.setFormat(8);
      
      controlOids.setSize(0);
      controlValues.setSize(0);
      
      while(st.hasMoreTokens())
      {
         String s = st.nextToken();
         byte[] value = EMPTY_BYTES;
         if (st.hasMoreTokens())
         {
            encoder.setEncodedData(StringCodec2.toBytes(st.nextToken()));
            encoder.process(1);
            value = encoder.getDecodedData();
         }
         controlOids.addElement(StringCodec2.toBytes(s));
         controlValues.addElement(value);
      }
   } // parseControlSpec
   
   /**
    * Builds the text read back by accessProperty, for example "o1 <base64> o2 -" where the second
    * control has no value.
    */
   public String formatControls(Vector<byte[]> controlOids, Vector<byte[]> controlValues) throws CodedException2
   {
      StringBuffer controlFlags = new StringBuffer();
      Base64Encoder encoder   = new Base64Encoder(null, lock);
      encoder.setFormat(8);
      for (int i=0; i < controlOids.size(); i++)
      {
         encoder.setDecodedData(controlValues.elementAt(i));
         encoder.process(2);
         if (i > 0)
            controlFlags.append(' ');
         controlFlags.append(StringUtil.bytesToString(controlOids.elementAt(i)));
         controlFlags.append(' ');
         byte[] encodedValue = encoder.getEncodedData();
         // An empty value is written as "-". Pairs are separated by a space.
         controlFlags.append(encodedValue.length > 0? StringUtil.bytesToString(encodedValue): "-");
      }
      return controlFlags.toString();
   } // formatControls

   // sort
   
   public String getRawControls()
   {
      return rawControls;
   } // getRawControls
   
   /**
    * Parses space-separated keys of the form [-]attribute[/rule], for example "-cn/r sn": cn
    * sorted in reverse with ordering rule r, then sn ascending; an empty string leaves the control
    * untagged so no sort control is sent.
    */
   public void setSortControl(String rawControls) throws CodedException2
   {
      sortControl = new BerCodec();
      this.rawControls      = StringCodec2.normalize(rawControls);
      if (this.rawControls.length() == 0)
         return;
      StringTokenizer st = new StringTokenizer(StringCodec2.normalize(this.rawControls));
      BerCodec SortKeySequence = new BerCodec();
      while(st.hasMoreTokens())
      {
         String mr      = null;
         
         String key = st.nextToken();
         
         boolean bReverseOrder = key.startsWith("-");
         if (bReverseOrder)
             key = key.substring(1);
         
         int slash = key.indexOf("/");
         if (slash != -1)
         {
            mr  = key.substring(slash + 1);
            key = key.substring(0, slash);
         }
         
         BerCodec SortKey = new BerCodec();
         SortKey.writeOctetString(StringCodec2.toBytes(key));
         if (mr != null)  // matchingRule
            SortKey.writeTagged(StringCodec2.toBytes(mr), 0x80); // orderingRule [0]
         // reverseOrder is written as [1] for every key, including false.
         SortKey.writeBooleanTagged(bReverseOrder, 1|0x80); // reverseOrder [1]
         SortKey.setTagSequence();
         SortKeySequence.writeSubBlock(SortKey);
      }
      SortKeySequence.setTagSequence();
      // The control value is the encoded SortKeyList wrapped in an OCTET STRING, and the control
      // is marked non-critical.
      sortControl.writeOctetString(SORT_OID);
      sortControl.writeBoolean(false);
      sortControl.writeOctetString(SortKeySequence.toByteArray());
      sortControl.setTagSequence();
   } // setSortControl
   
   // paging
   
   void buildPagingControl() throws CodedException2
   {
      pagingControl = new BerCodec();
      if (pageSize == 0)
         return;

      // The value is SEQUENCE { size, cookie }, where an empty cookie starts from the first page.
      BerCodec SortKeySequence = new BerCodec();
      SortKeySequence.writeInteger(pageSize);
      SortKeySequence.writeOctetString(pagingCookie);
      SortKeySequence.setTagSequence();
      
      pagingControl.writeOctetString(PAGING_OID);
      pagingControl.writeBoolean(false);
      pagingControl.writeOctetString(SortKeySequence.toByteArray());
      pagingControl.setTagSequence();
   } // buildPagingControl
   
   
   public int getPageSize()
   {
      return pageSize;
   }

   public void setPageSize(int pageSize) throws CodedException2
   {
      this.pageSize = pageSize;
      // Changing the page size restarts paging, because a cookie from a previous search does not
      // apply.
      pagingCookie = EMPTY_BYTES;
      buildPagingControl();
   } // setPageSize

   // ---------------------------------------------------------------------
   // errors
   //---------------------------------------------------------------------
   static String describeResultCode(int errorCode)
   {
      switch (errorCode)
      {
         case 0: return "[ok]";
         
         case 1: return "[operations error]";
         case 2: return "[protocol error]";
         case 3: return "[time limit exceeded]";
         case 4: return "[size limit exceeded]";
         case 5: return "[false]";
         case 6: return "[true]";
         case 7: return "[auth method not supported]";
         case 8: return "[strong auth required]";
         
         case 16: return "[no such attribute]";
         case 17: return "[undefined attribute type]";
         case 18: return "[inappropriate matching]";
         case 19: return "[constraint violation]";
         case 20: return "[attribute or value exists]";
         case 21: return "[invalid attribute syntax]";
         
         case 32: return "[no such object]";
         case 33: return "[alias problem]";
         case 34: return "[invalid dn syntax]";
         case 35: return "[is leaf]";
         case 36: return "[alias dereferencing problem]";
         
         case 48: return "[inappropriate authentication]";
         case 49: return "[invalid credentials]";
         case 50: return "[insufficient access rights]";
         case 51: return "[busy]";
         case 52: return "[unavailable]";
         case 53: return "[unwilling to perform]";
         case 54: return "[loop detect]";
         
         case 64: return "[naming violation]";
         case 65: return "[object class violation]";
         case 66: return "[not allowed on non leaf]";
         case 67: return "[not allowed on rdn]";
         case 68: return "[entry already exists]";
         case 69: return "[object class mods prohibited]";
         
         case 80: return "[other]";
      }
      
      return "";
   }

   /**
    * Reads controls until an index fails: OID at 0, an optional BOOLEAN criticality, then an
    * optional value; a paging response feeds pagingCookie, and every other control is recorded as
    * a response control.
    */
   void parseResponseControls(BerCodec controls)
   {
      BerCodec control;
      BerCodec valueElem = null;
      byte[] oid;
      byte[] value;
      
      for (int controlIndex=0; ; controlIndex++)
      {
         // initialize value variables
         valueElem  = null;
         
         try
         {
            control = controls.readChildAt(controlIndex);
            oid = control.readBytesAt(0);
            int valueIndex = 1;
            try
            {
               valueElem = control.readChildAt(valueIndex);
            }
            catch (EncodingException ignore)
            {
            }
            // Tag 1 is the universal BOOLEAN, so the value moves one position when criticality is
            // present.
            if (valueElem != null && valueElem.getTag() == 1 /*BOOLEAN criticality*/)
            {
               try
               {
                  valueElem = control.readChildAt(++valueIndex);
               }
               catch (EncodingException ignore)
               {
                  // criticality without a value
                  valueElem = null;
               }
            }
            value = valueElem != null? control.readBytesAt(valueIndex): EMPTY_BYTES;
         }
         catch (EncodingException ignore)
         {
            break;
         }
         
         try
         {
            if (ByteArrayBuilder.bytesEqual(oid, PAGING_OID))
            {
               // The cookie is read from index 1 of the value's SEQUENCE { size, cookie }.
               valueElem.compactToContent();
               pagingCookie = valueElem.readBytesAt(1);
               // When this client drives paging, the paging response is consumed internally and
               // not reported among the response controls.
               if (pagingControl.getTag() == 0)
               {
                  responseControlOids.addElement(oid);
                  responseControlValues.addElement(value);
               }
            }
            else
            {
               responseControlOids.addElement(oid);
               responseControlValues.addElement(value);
            }
         }
         catch (EncodingException ignore)
         {
         }
      } // for (int controlIndex ...
   } // parseResponseControls

   /**
    * Replaces references with the URLs read from the element, stopping at the first index that
    * fails to read; only search references (115) are also passed to the listener.
    */
   private void parseReferral(int responseType, BerCodec referrals, int msgid)
   {
      try
      {
         references.clear();
         for (int i=0; ; i++)
         {
            String url = decodeString(referrals.readBytesAt(i));
            references.add(new Referral(url));
            if (responseType == 115 /*searchResRef*/)
            {
               onCdata(msgid, url);
               if (notifyEntries)
                  onText(msgid, url);
            }
         }
      }
      catch (EncodingException ignore)
      {
      }
   } // parseReferral

   private String decodeString(byte[] binary)
   {
      // Version 3 and later use UTF-8, lower versions ASCII, matching encodeString, so text
      // round-trips the same way in both directions.
      return protocolVersion >= 3? StringCodec2.decodeUtf8(binary): StringCodec2.bytesToAscii(binary);
   }

   private byte[] encodeString(String text)
   {
      return protocolVersion >= 3? StringCodec2.encodeUtf8(text): StringCodec2.asciiBytes(text);
   }

   
   // ---------------------------------------------------------------------
   // advanced flags
   // ---------------------------------------------------------------------
   public boolean isFriendlyGuid()
   {
      return friendlyGuid;
   } // isFriendlyGuid
   
   public void setFriendlyGuid(boolean friendlyGuid)
   {
      this.friendlyGuid = friendlyGuid;
   } // setFriendlyGuid

   public boolean isFriendlySid()
   {
      return friendlySid;
   } // isFriendlySid
   
   public void setFriendlySid(boolean friendlySid)
   {
      this.friendlySid = friendlySid;
   } // setFriendlySid

   // ---------------------------------------------------------------------
   // incoming messages
   // ---------------------------------------------------------------------
   
   @Override
   public void notifyData(byte[] binary, boolean closing)
   {
      responseParser.appendBytes(binary);
      try
      {
         while (responseParser.hasNextElement())
         {
            if (!isConnected())
               return;
            BerCodec data = responseParser.readChild();
            
            int msgid = data.readIntAt(0);
            
            // With ignoreUnidentified, any message whose id is not the awaited one, or that
            // arrives after the request is complete, stops processing of this batch.
            if (ignoreUnidentified && pendingRequest != null && (pendingRequest.value != msgid || pendingRequest.flag))
               return;

            BerCodec messageBuffer = data.readChildAt(1);
   
            int messageTag   = messageBuffer.getTag();
            // Tags are the decimal form of the application-constructed reply tags, for example 97
            // = 0x61 bindResponse and 101 = 0x65 searchResDone.
            switch (messageTag)
            {
               case 97:  // bindResponse
               case 101: // searchResDone
               case 103: // modifyResponse
               case 105: // addResponse
               case 107: // delResponse
               case 109: // modDNResponse
               case 111: // compareResponse
                  resultCode = messageBuffer.readIntAt(0);
                  matchedDn     = decodeString(messageBuffer.readBytesAt(1));
                  errorMessage  = decodeString(messageBuffer.readBytesAt(2));
                  if (errorMessage.length() == 0)
                     errorMessage = describeResultCode(resultCode);
                  // Result 14 carries the server's SASL challenge at index 3; the request is
                  // marked done so the bind loop in doOperation can send the next round.
                  if (resultCode == 14 /*SASL bind in progress*/)
                  {
                     saslCredentials = messageBuffer.readBytesAt(3);
                     if (pendingRequest != null)
                        pendingRequest.flag = true;
                     break;
                  }
                  // Referrals are optional at index 3, so a missing element is ignored.
                  try { parseReferral(101, messageBuffer.readChildAt(3), msgid); } catch (Exception ignore) { }
                  // searchResDone is reported only in the second switch, after its controls show
                  // whether more pages follow.
                  if (messageTag != 101)
                  {
                     onResult(msgid, matchedDn, resultCode, errorMessage);
                     references = new Vector<Referral>();
                     if (pendingRequest != null)
                        pendingRequest.flag = true;
                  }
                  break;
   
               // matchedDn is reused for the entry DN, and the parsed attributes can be read
               // through getAttribute while the listener's onText runs, until the next entry
               // replaces them.
               case 100: // searchResEntry
                  matchedDn = decodeString(messageBuffer.readBytesAt(0));
                  parseEntries(messageBuffer.readChildAt(1));
                  onText(msgid, matchedDn);
                  break; 
               
               case 115: // searchResRef
                  parseReferral(115, messageBuffer, msgid);
                  break;
                  
               case 120: // extendedResp
                  resultCode = messageBuffer.readIntAt(0);
                  matchedDn     = decodeString(messageBuffer.readBytesAt(1));
                  errorMessage  = decodeString(messageBuffer.readBytesAt(2));
                  if (errorMessage.length() == 0)
                     errorMessage = describeResultCode(resultCode);
                  try
                  {
                     // responseName and responseValue are optional and are read by position; when
                     // missing they become empty.
                     extendedOid = messageBuffer.readBytesAt(3);
                  }
                  catch (EncodingException ignore)
                  {
                     extendedOid   = EMPTY_BYTES;
                  }
                  try
                  {
                     extendedValue = messageBuffer.readBytesAt(4);
                  }
                  catch (EncodingException ignore)
                  {
                     extendedValue = EMPTY_BYTES;
                  }
                  
                  // The reply to StartTLS is handled here rather than reported to the listener.
                  if (sslState == SSL_EXTENDED_OPERATION)
                  {
                     // A response name other than the StartTLS OID gives 336; an empty name is
                     // accepted.
                     if (extendedOid.length !=0 && !ByteArrayBuilder.bytesEqual(extendedOid, STARTTLS_OID))
                        setException(new CodedException2(336, "Protocol error."));
                     else if (resultCode != 0)
                     {
                        String errorText = "Cannot establish secure connection. Server error code ["+resultCode+"]";
                        setException(new CodedException2(336, errorText));
                     }
                     else
                     {
                        // start TLS handshake
                        startSsl();
                        sslState = SSL_SECURE_OPERATION;
                     }
                     // A refused StartTLS ends the StartTLS state, so a later extendedResp is
                     // reported as its own.
                     if (sslState == SSL_EXTENDED_OPERATION)
                        sslState = SSL_NONE;
                     // Clears the StartTLS fields so they are not read as the result of a later
                     // extended request.
                     extendedOid = extendedValue = EMPTY_BYTES;
                  }
                  else
                     onExtendedResult(msgid, matchedDn, resultCode, errorMessage, StringCodec2.toText(extendedOid), extendedValue);
                  if (pendingRequest != null)
                     pendingRequest.flag = true;
                  break;
   
               // An unknown reply tag records 336 in resultCode, sets the pending exception and
               // aborts with it.
               default:
                  resultCode = 336;
                  errorMessage = "unknown response type: " + messageBuffer.getTag() + ".";
                  setException(new CodedException2(336, "LDAP protocol error. "+errorMessage));
                  abortWith(pendingException);
                  break;
            }
            
            // process controls regardless the result code
            switch (messageTag)
            {
               case 97:
               case 103:
               case 105:
               case 107:
               case 109:
               case 111:
                  try
                  {
                     parseResponseControls(data.readChildAt(2));
                  }
                  catch (EncodingException ignore)
                  {
                  }
                  break;
               case 101:
                  // Reset before parsing, so a non-empty cookie afterwards means the server
                  // reported more pages.
                  pagingCookie = EMPTY_BYTES;
                  try { parseResponseControls(data.readChildAt(2)); } catch (EncodingException ignore) { }
                  if (pagingCookie.length > 0)
                  {
                     // The listener may set stopPaging[0] to true to end paging after this page.
                     boolean[] stopPaging = {false};
                     onResultFlag(msgid, matchedDn, resultCode, errorMessage, stopPaging);
                     if (pagingControl.getTag() != 0 && !stopPaging[0])
                     {
                        // request the next page
                        buildPagingControl();
                        try
                        {
                           reconnecting = true;
                           // Sent with a null request so this call returns right after sending;
                           // the outer pending request, moved to the follow-up's message id,
                           // still waits for the next page's searchResDone.
                           if (pendingRequest != null)
                              pendingRequest.value = messageId;
                           buildAndSend(3, null);
                        }
                        finally
                        {
                           reconnecting = false;
                        }
                        break;
                     }
                     // When paging is not driven here or the listener stopped it, the request
                     // completes without onFailure being called.
                     if (pendingRequest != null)
                        pendingRequest.flag = true;
                     break;
                  } // if (pagingCookie.length > 0)
                  // onFailure passes the final searchResDone result to the listener's onEndPair,
                  // for success and error alike.
                  onFailure(msgid, matchedDn, resultCode, errorMessage);
                  // Rebuilds the control with the now empty cookie, so the next search starts at
                  // the first page.
                  buildPagingControl();
                  references = new Vector<Referral>();
                  if (pendingRequest != null)
                     pendingRequest.flag = true;
                  break;
            }
         }
      }
      catch (EncodingException ex)
      {
         // A malformed message aborts the connection with the encoding error.
         abortWith(ex);
      }
      // Drops the parsed bytes and keeps any partial message for the next call.
      responseParser.discardConsumed();
   } // notifyData

   
   // ---------------------------------------------------------------------
   // callback
   // ---------------------------------------------------------------------

   @Override
   public void fireConnected(int messageID, String name)
   {
      // Each callback forwards to the matching TokenCallback method only when a listener was
      // registered.
      if (listener != null)
         listener.onStart(messageID, name);
   } // fireConnected

   @Override
   public void fireConnectionStatus(String path, int len, String name, String value)
   {
      // Only path, len and name are forwarded; value is not passed on.
      if (listener != null)
         listener.onNamedValue(path, len, name);
   } // fireConnectionStatus

   @Override
   public void fireDisconnected(int messageID, String name)
   {
      if (listener != null)
         listener.onEnd(messageID, name);
   } // fireDisconnected

   @Override
   public void onStatus(int messageID, String name)
   {
      if (listener != null)
         listener.onSkip(messageID, name);
   } // onStatus

   public void onResult(int messageID, String matchedDN, int resultCode, String errorMessage)
   {
      if (listener != null)
         listener.onStartPair(messageID, matchedDN, resultCode, errorMessage);
   }
   
   public void onText(int len, String text)
   {
      if (listener != null)
         listener.onText(len, text);
   }
   
   public void onCdata(int len, String text)
   {
      if (listener != null)
         listener.onCdata(len, text);
   }

   public void onFailure(int messageID, String matchedDN, int resultCode, String errorMessage)
   {
      if (listener != null)
         listener.onEndPair(messageID, matchedDN, resultCode, errorMessage);
   }
   
   /**
    * The retry array is passed through so the listener can stop paging by setting element 0 to
    * true.
    */
   public void onResultFlag(int messageID, String matchedDN, int resultCode, String errorMessage, boolean[] retry)
   {
      if (listener != null)
         listener.onStartFlagged(messageID, matchedDN, resultCode, errorMessage, retry);
   }
   
   /**
    * The OID bytes are turned into text before being passed to the listener's onBinary.
    */
   public void onExtendedResult(int messageID, String matchedDN, int resultCode, String errorMessage, String oid, byte[] value)
   {
      if (listener != null)
         listener.onBinary(messageID, matchedDN, resultCode, errorMessage, oid, value);
   } // onExtendedResult
}
