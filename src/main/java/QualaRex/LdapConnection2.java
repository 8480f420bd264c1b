/*
 * Implements an LDAP client on top of the inherited transfer connection. Public methods such as
 * bind, search and modify set fields and call execute, which runs one action at a time under lock
 * and binds first when not connected. sendMessage encodes a request from the current fields as a
 * BER message with the next message id, adds paging, sort and user request controls, and writes
 * it. When given a StateHolder, sendMessage also pumps events until that holder is marked dirty.
 * Incoming bytes reach notifyData, which buffers them, decodes each message, updates resultCode,
 * errorMessage, matchedDn, attributes and referrals, and notifies the EntryEventListener. Paged
 * searches continue from inside notifyData by resending the search with the returned cookie, and
 * SASL binds loop while the server answers with result code 14.
 */
package QualaRex;

import java.util.StringTokenizer;
import java.util.Vector;

public class LdapConnection2 extends HttpTransfer {
	/**
	 * OIDs are kept as byte arrays so they can be written as octet strings and compared with
	 * ByteArrayBuilder.bytesEqual against received values.
	 */
	private static final byte[] pagedResultsOid = StringCodec2.toBytes( "1.2.840.113556.1.4.319" );
	private static final byte[] sortRequestOid = StringCodec2.toBytes( "1.2.840.113556.1.4.473" );
	private static final byte[] startTlsOid = StringCodec2.toBytes( "1.3.6.1.4.1.1466.20037" );
	
	/**
	 * StartTLS progress: 0 for none, 1 while finish waits for the reply to the StartTLS request, 2
	 * after startSsl ran; notifyData sets it back to 0 when the server refuses.
	 */
	private int sslState = 0;
	/**
	 * Bytes of the current SASL step. prepareSaslToken replaces it with the client's next token,
	 * and notifyData overwrites it with the server's credentials when a bind answers 14, so each
	 * pass of the bind loop feeds the server reply into the next client token.
	 */
	private byte[] saslToken = null;
	/**
	 * Kept across bind steps so DIGEST mode can continue the same exchange with nextResponse.
	 */
	private DigestAuth2 digestClient = null;

	/**
	 * Versions 3 and above switch encodeString and decodeString to UTF-8, lower values use ASCII;
	 * the value is also written into each bind request.
	 */
	private int protocolVersion = 2;
	/**
	 * Nonzero while runAction executes an action; a second action is refused with error 334, and
	 * encodeModifications reads it to tell modify from add.
	 */
	private int activeAction = 0;

	/**
	 * Message id to abandon, read by the AbandonRequest encoding.
	 */
	private int abandonId = 0;
	/**
	 * Next outgoing message id; sendMessage uses and then increments it, so a StateHolder created
	 * before the send holds the id of that request.
	 */
	private int messageId = 1;	
	/**
	 * Cap on the total values parseAttributeList stores per entry, each extra value counting as
	 * its own attribute; -1 means no cap.
	 */
	private int maxAttributes = -1;

	/**
	 * Used both ways: before a request it holds the attributes to send, and each received search
	 * entry replaces it. A named attribute starts an entry and the unnamed ones after it carry its
	 * further values.
	 */
	private Vector attributes = new Vector();
	/**
	 * Needed because parseAttributeList replaces attributes with every received entry, so the
	 * requested names are gone when a later page is asked for.
	 */
	private Vector requestedAttributeNames = new Vector(); // attribute names re-sent with follow-up page requests.
	/**
	 * Referral URLs from the last result or search reference, filled by parseReferrals.
	 */
	private Vector referrals = new Vector();
	private boolean followReferrals = false;
	/**
	 * True only while notifyData sends a follow-up page request, telling the search encoding to
	 * take attribute names from requestedAttributeNames.
	 */
	private boolean rebindingForReferral = false;
	
	private String dn = "";
	/**
	 * compareAttribute and compareValue are reused by the modify-DN requests as the new RDN and
	 * the new superior DN; an empty compareValue leaves the superior out of the request.
	 */
	private String compareAttribute = "";
	/**
	 * Written as the boolean after the new RDN in a modify-DN request; modifyDn and
	 * modifyDnWithSuperior both set it to true.
	 */
	private boolean sendCredentials = true;
	private String compareValue = "";
	private String password = "";
	/**
	 * Result fields are cleared at the start of each action and filled by notifyData from the
	 * server's reply.
	 */
	private int resultCode = 0;
	private String errorMessage = "";
	private String matchedDn = "";
	
	/**
	 * Search parameters are written unchanged into each search request; scope 2 and zero limits
	 * are the defaults.
	 */
	private int derefPolicy = 0;
	private String filterString = "";
	private boolean returnValues = true;
	private int scope = 2;
	private int sizeLimit = 0;
	private int timeLimit = 0;
	
	/**
	 * Receive buffer: notifyData appends each chunk and decodes elements while hasNextElement
	 * reports one, leaving the rest for later chunks.
	 */
	private BerCodec pendingInput = new BerCodec(EMPTY_BYTES);
  
	private String sortKeyString = "";
	/**
	 * An empty codec (tag 0) means no sort control is sent; setSortKeys rebuilds it.
	 */
	private BerCodec sortControl = new BerCodec();
	private int pageSize = 0;
	/**
	 * Cookie from the last paged-results response control; empty for the first page and reset at
	 * the start of each action.
	 */
	private byte[] pagingCookie = EMPTY_BYTES;
	private BerCodec pagingControl = new BerCodec(); // cookie and size
	
	/**
	 * Used by requests and responses alike: extendedOperation and finish put the request name and
	 * value here before an extended request, and a received extended response overwrites them with
	 * its own name and value.
	 */
	private byte[] responseSaslData = EMPTY_BYTES;
	private byte[] responseSaslCredentials = EMPTY_BYTES;

	/**
	 * When set, notifyData stops at a message whose id differs from the awaited request or that
	 * arrives after that request was answered.
	 */
	private boolean ignoreUnidentifiedPackets = false;
	/**
	 * Response controls of the last message; cleared before each request and refilled by
	 * parseResponseControls.
	 */
	private Vector responseControlOids = new Vector();
	private Vector responseControlValues = new Vector();
	/**
	 * User request controls, added to every request with criticality false and set through the
	 * RequestControls property.
	 */
	private Vector requestControlOids = new Vector();
	private Vector requestControlValues = new Vector();
	private boolean pagedResultsPending=false;
	private boolean sortResultsPending=false;
	
	/**
	 * Set when the target given to the constructor or to registerListeners implements
	 * EntryEventListener; with none, every notification is dropped.
	 */
	private EntryEventListener listener = null;
	private StateHolder state = null; // the reply awaited by the running action
	  /**
	   * Starts with flush-on-write on, because notifyData decodes nothing while it is off.
	   */
	  public LdapConnection2( Object target , Object cipherStream ) {
		super( target , cipherStream );
	  	
	  	if ( target instanceof EntryEventListener ) listener = (EntryEventListener)target;

	  	// The default port follows activeAuthMode: 636 when it is 1, otherwise 389. An
	  	// EncodingException from setRemotePort is ignored so construction still completes.
	  	try {
	  		// default ports based upon secure mode flag.
	  		int port = activeAuthMode == 1 ? 636 : 389;
	  		setRemotePort( port );
        } catch( EncodingException e ) { }
        
        setSocketTimeout( 60 );
        // BER messages arrive as raw bytes, not as lines, and are read as they come.
        setSingleLineMode( false );
        setFlushOnWrite( true );
        state2 = 389;
	  }
	@Override
	public void registerListeners( Object target ) {
		// Applies the same listener rule as the constructor before handing the target to the
		// superclass.
		if ( target instanceof EntryEventListener ) listener = (EntryEventListener)target;
		super.registerListeners( target );
	}
		
	/**
	 * Returns the first value of the first attribute with exactly this name, decoded by protocol
	 * version, or an empty string when none matches. Further values are stored as unnamed
	 * attributes and are not reached here.
	 */
	public String getAttributeValue( String aName ) {
		for ( int i=0; i<attributes.size(); i++ )
			if ( ((LdapAttribute2)attributes.elementAt(i)).getName().equals( aName ) )
				return decodeString( ((LdapAttribute2)attributes.elementAt(i)).getValue() );
		return "";
	}

	/**
	 * The abandon request has no reply, so sendMessage does not wait for one.
	 */
	public void abandon( int msgid ) throws ProtocolException2 {
		abandonId = msgid;
		execute( 9 );
	}
	public void add( ) throws ProtocolException2 { execute( 6 ); }
	public void bind() throws ProtocolException2 { execute( 1 ); }
	public void compare() throws ProtocolException2 { execute( 8 ); }
	public void delete() throws ProtocolException2 { execute( 7 ); }
	public void modify() throws ProtocolException2 { execute( 4 ); }
	/**
	 * Renames the entry at dn: the new RDN travels in compareAttribute, and clearing compareValue
	 * keeps the new-superior field out of the request.
	 */
	public void modifyDn( String newRdn ) throws ProtocolException2 {
		compareAttribute = newRdn;
		compareValue = "";
		sendCredentials = true;
		execute( 5 );
	}
	/**
	 * Moves the entry under superiorDn while keeping its current RDN, taken from dn by extractRdn.
	 * compareValue is cleared afterwards even on failure, so a later modifyDn does not carry the
	 * superior along.
	 */
	public void modifyDnWithSuperior( String superiorDn ) throws ProtocolException2 {
		compareValue = superiorDn;
		compareAttribute = extractRdn( dn );
		sendCredentials = true;
		try {
			execute( 5 );
		} finally {
			compareValue = "";
		}
	}
	/**
	 * Wraps the filter in parentheses unless it already starts with ( and ends with ); for example
	 * cn=a becomes (cn=a), while (cn=a) stays as it is. A null filter becomes empty.
	 */
	public void search( String theFilter ) throws ProtocolException2 {
		if ( theFilter == null ) { filterString = ""; }
		else if ( theFilter.startsWith( "(" ) && theFilter.endsWith( ")" ) ) { filterString = theFilter; }
		else { filterString = "(" + theFilter + ")"; }
		execute( 3 );
	}
	public void unbind( ) throws ProtocolException2 { execute( 2 ); }
	/**
	 * The OID and value go into the fields the extended request is encoded from; after the reply
	 * those fields hold the response name and value instead.
	 */
	public void extendedOperation( String oid, byte[] value ) throws ProtocolException2 {
		responseSaslData = StringCodec2.toBytes( oid );
		responseSaslCredentials = value;
		execute( 10 );
	}
	
	// properties and properties dispatcher
	public int getProtocolVersion() { return protocolVersion; }
	public void setProtocolVersion( int value ) { protocolVersion = value; }
	/**
	 * Valueless items read the property and return its text; items with a value set it and return
	 * an empty string. Names not handled here go to the superclass.
	 */
	@Override
	protected String accessProperty( ConfigEntry item ) throws ProtocolException2 {
		if ( item.matchesName( "IgnoreUnidentifiedPackets" ) ) {
			if ( item.isValueless() ) {
				return ""+ignoreUnidentifiedPackets;
			}
			else ignoreUnidentifiedPackets = item.getBoolean();
		}
		else if ( item.matchesName( "RequestControls" ) ) {
			if ( item.isValueless() ) {
				return formatControls( requestControlOids, requestControlValues );
			}
			else parseControls( item.getRawValue(), requestControlOids, requestControlValues );
		}
		else if ( item.matchesName( "ResponseControls" ) ) {
			if ( item.isValueless() ) {
				return formatControls( responseControlOids, responseControlValues );
			}
			else parseControls( item.getRawValue(), responseControlOids, responseControlValues );
		}
		else if ( item.matchesName("MaxAttributes" ) ) {
			if ( item.isValueless() ) { return ""+maxAttributes; }
			else { maxAttributes = item.getInt(); }
		}
		else if ( item.matchesName("AuthMechanism" ) || item.matchesName("AuthScheme" ) ) {
			// AuthMechanism and AuthScheme are two names for the same mode, which setMode clamps.
			if ( item.isValueless() ) return ""+getMode();
			else setMode( item.getInt() );
		}
		else if ( item.matchesName( "FriendlyGUID" ) ) {
			if ( item.isValueless() ) { return "" + isFriendlyGuid(); }
			else setFriendlyGuid( item.getBoolean() );
		}
		else if ( item.matchesName( "FriendlySID" ) ) {
			if ( item.isValueless() ) { return "" + isFriendlySid(); }
			else setFriendlySid( item.getBoolean() );
		}
		else { 
			return super.accessProperty( item );
		}
		return "";
	}
	/**
	 * notifyData returns without decoding while flush-on-write is off, so input arriving then
	 * stays buffered until this setter turns it back on and calls notifyData with no new bytes.
	 */
	@Override
	public void setFlushOnWrite( boolean value ) {
		super.setFlushOnWrite( value );
		if ( isFlushOnWrite() ) notifyData( EMPTY_BYTES, false ); // process any input that is already buffered.
	}
	
	/**
	 * True when no action is running.
	 */
	public boolean isIdle() { return activeAction == 0; }
	
	// overrides connection
	@Override
	void finish() throws ProtocolException2 {
		// Runs after the superclass connects. With activeAuthMode 2 it sends the StartTLS extended
		// request and then blocks, pumping events, until notifyData moves sslState off 1; a lost
		// connection during the wait ends in error 336.
		super.finish();
		if ( activeAuthMode == 2 ) {
			// for explicit SSL, send a StartTLS extended request.
			responseSaslData = startTlsOid;
			responseSaslCredentials = EMPTY_BYTES;
			// Set before sending so notifyData handles the extended response as the StartTLS reply
			// instead of reporting it to the listener.
			sslState = 1;
			setFlushOnWrite( true );
			try {
				sendRequest( 10 );
			} catch( EncodingException e ) {
				// An EncodingException with code 336 is rethrown with a message naming the
				// StartTLS step; other codes pass through unchanged.
				if ( e.getCode() == 336 ) throw new ProtocolException2( 336, "Explicit SSL Failed. Protocol Error." );
				else throw e;
			}
			
			// wait until the StartTLS exchange is complete.
			while( sslState == 1 ) {
				if ( !isConnected() ) {
					throw new ProtocolException2( 336, "Explicit SSL Failed. Protocol Error." );
				}
				processEvents();
			}
			// A refused StartTLS (sslState back to 0) is raised here, before the bind goes out.
			throwPendingException();
		}
	}
	@Override
	void resetState() { super.resetState(); secureState = 0; }

	// action handling
	public void execute( int action ) throws ProtocolException2 {
		// Action 0 disconnects instead of running. Any other value goes to runAction, where a
		// value without a case still gets the busy check, the bind-when-disconnected step and the
		// reset of the result fields.
		if ( action == 0 ) { onDisconnect(); return; }
		runAction( action );
	}
	private void runAction( final int action ) throws ProtocolException2 {
		// lock the connection. nothing can use the connection while each action is executing.
		synchronized( lock ) {
			// The busy check and the claim of activeAction happen under lock, so two threads
			// cannot both start an action; the request itself is sent outside the lock.
			if ( activeAction != 0 ) throw new ProtocolException2( 334, "Busy performing current action." );
			
			resetState();
			if ( timeoutStamp == 0 ) { resetState(); }
			
			// bind first when not connected, unless this is a bind or an unbind.
			if ( !isConnected() && action != 1 && action != 2 ) runAction( 1 );
			// The nested runAction(1) runs the whole bind while this thread still holds lock,
			// which Java monitors allow. activeAction is still 0 then, and the bind's finally
			// resets it before the requested action claims it here.
			activeAction = action;
		}
		
		// reset work/temp values for next action
		errorMessage = "";
		matchedDn = "";
		resultCode = 0;
		// The cookie is cleared so each new search starts at the first page, and
		// buildPagingControl rebuilds the control with that empty cookie.
		pagingCookie = EMPTY_BYTES;
		buildPagingControl();

		try {
			switch( action ) {
				case 1: {
					// bind is allowed to execute inside of another action (see above), so allow this to stack as well:
					boolean oldFlushed = isFlushOnWrite();
					// finish completes the connection first, including StartTLS when
					// activeAuthMode is 2.
					try {
						// make sure connected...
						if ( !isConnected() ) finish();
						// Flush-on-write is forced on during the bind so replies are decoded while
						// it waits, and the caller's setting is restored afterwards.
						setFlushOnWrite( true );
						
						// repeat while the server reports a SASL bind in progress (14).
						saslToken = null;
						// saslToken starts null so the first prepareSaslToken begins a fresh
						// exchange. Each pass sends one BindRequest, and a reply of 14 stores the
						// server's token for the next pass; for example, DIGEST mode sends a first
						// step, gets 14 with a challenge, then sends its digest response and stops
						// on any other code.
						do {
							prepareSaslToken();
							sendRequest( action );
						} while ( isConnected() && resultCode == 14 );
					} finally { setFlushOnWrite( oldFlushed ); }
					break;
				}
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10: {
					sendRequest( action );
					break;
				}
				case 2: {
					// Unbind is only sent on a live connection; otherwise the action does nothing.
					if ( isConnected() ) {
						sendRequest( action );
						openConnection( false ); // close the connection after unbinding.
					}
					break;
				}
				default: {
					break;
				}
			}
		} finally {
			synchronized( lock ) {
				try {
					// A failure recorded while the action ran is thrown here. activeAction is
					// cleared in the inner finally even when that throws, so the next action is
					// not refused as busy.
					if ( pendingError != null ) {
						// error 201 also closes the connection.
						if ( pendingError.getCode() == 201 ) {
							try {
		              doConnect( false , true );
			          } catch ( ProtocolException2 e ) { }
						}
						throwPendingException();
					}
				} finally {
				 	activeAction = 0;
				 	if ( timeoutStamp != 0 ) {
				 		cleanup();
				 	}
				}
			}
		}
	}
	
	/**
	 * Builds the client token for the next bind step from the mode and saslToken. The server's
	 * bytes go in as a base64 challenge, which is empty on the first step, and the client's base64
	 * answer is decoded back into saslToken. Modes without a case, such as simple bind 0, leave it
	 * null, so the bind carries no SASL token.
	 */
	private void prepareSaslToken() throws ProtocolException2 {
		String challenge = StringCodec2.toBase64( saslToken == null ? EMPTY_BYTES : saslToken );
		String xuid = "u:" + getDn();
		String clientToken = null;
		switch ( getMode() ) {
			case 1: { // digest
				// The first step creates a new digest client, and later steps reuse it so the same
				// exchange continues with the server's next challenge.
				if ( saslToken == null ) {
					digestClient = new DigestAuth2();
					digestClient.setMode( 1 );
					digestClient.setChallenge( challenge );
					clientToken = digestClient.createResponse( getDn(), getPassword(), xuid );
				}
				else {
					digestClient.setChallenge( challenge );
					clientToken = digestClient.nextResponse();
				}
				break;
			}
			case 2:
			case 3:
			case 6: {
				String spn = getKerberosSpn();
				// Without a configured SPN, one is formed as LDAP/ followed by the remote host
				// name.
				if ( spn == null || spn.length() == 0 ) spn = "LDAP/"+getRemoteHost();
				
				// Mode 2 asks for NTLM, and modes 3 and 6 ask for Kerberos.
				clientToken = buildNtlmAuth( getMode() == 2 ? "NTLM" : "Kerberos", getDn(), getPassword(), spn, challenge );
				break;
			}
			default: { break; }
		}
		if ( clientToken != null ) saslToken = StringCodec2.fromBase64( clientToken );
		else saslToken = null;
	}
	/**
	 * A StateHolder tied to the current message id is created only when timeoutStamp is nonzero;
	 * with null, sendMessage returns right after writing. The holder is also kept in state so
	 * notifyData can match replies to it.
	 */
	private void sendRequest( int action ) throws ProtocolException2 {
		state = timeoutStamp != 0 ? new StateHolder( messageId ) : null;
		sendMessage( action, state );
	}
	/**
	 * Encodes one LDAPMessage from the connection's fields: the message id, the operation chosen
	 * by action, then any controls, all wrapped in a sequence. The response-control lists are
	 * cleared first so they describe only the reply to this request.
	 */
	private void sendMessage( int action, StateHolder stateToUpdate ) throws ProtocolException2 {
		responseControlOids.setSize( 0 );
		responseControlValues.setSize( 0 );
		BerCodec response = new BerCodec();
		
		BerCodec tmpRequestTag = new BerCodec();
		BerCodec requestControls = new BerCodec();
		
		// write request.
			response.writeInteger( messageId++ );
			switch( action ) {
				// bind
				case 1: {
					tmpRequestTag.writeInteger( protocolVersion );
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					// Mode 0 sends the password as simple credentials; any other mode sends a SASL
					// block with a mechanism name and, when present, the current token.
					if ( getMode() == 0 ) {
						tmpRequestTag.writeRawBytes( encodeString( password ), 0x80 ); // simple authentication
					}
					else {
						BerCodec saslCredentials = new BerCodec();
						String authScheme = null;
						// setMode limits modes to 0 to 3 and 6, and this switch covers each
						// nonzero one.
						switch( getMode() ) {
							case 1: authScheme = "DIGEST-MD5"; break;
							case 2:	authScheme = "GSS-SPNEGO"; break;
							case 3: authScheme = "GSS-SPNEGO"; break;
							case 6: authScheme = "GSS-SPNEGO"; break;
						}
						saslCredentials.writeOctetString( encodeString( authScheme ));
						if ( saslToken != null ) saslCredentials.writeOctetString( saslToken );
						tmpRequestTag.writeRawBytes( saslCredentials.toBytes(), 0xA3 ); // SASL credentials
					}
					tmpRequestTag.setTag( 0x60 ); // BindRequest
					break;
				}
				// unbind.
				case 2: {
					tmpRequestTag.writeNullTagged( 0x42 ); // UnbindRequest
					break;
				}
				// search
				case 3: {
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					tmpRequestTag.writeEnumerated( scope );
					tmpRequestTag.writeEnumerated( derefPolicy );
					tmpRequestTag.writeInteger( sizeLimit );
					tmpRequestTag.writeInteger( timeLimit );
					// The types-only flag is the inverse of returnValues.
					tmpRequestTag.writeBoolean( !returnValues );
					// The filter string is encoded by protocol version and turned into its BER
					// form by FilterParser2.
					tmpRequestTag.writeSubBlock( new FilterParser2( encodeString( filterString ), 0 ).getFilter() ); // filter

					int i;
					// Follow-up pages reuse the names saved with the first page, because
					// attributes then holds received entry attributes. On a first request with
					// paging on, the names are saved for those follow-ups.
					if ( rebindingForReferral ) {
						for ( i = 0; i < requestedAttributeNames.size(); i++ ) {
							requestControls.writeOctetString( encodeString( (String)requestedAttributeNames.get( i ) ) );
						}
					}
					else {
						for ( i=0; i<getAttributeCount(); i++ )
							requestControls.writeOctetString( encodeString( getAttribute( i ).getName() ) );
						if ( pageSize > 0 ) {
							requestedAttributeNames.clear();
							for ( i=0; i<getAttributeCount(); i++ )
								requestedAttributeNames.add( getAttribute( i ).getName() );
						}
					}

					requestControls.setTagSequence(); // attributes are arranged in sequence.
					tmpRequestTag.writeSubBlock( requestControls ); // attributes
					tmpRequestTag.setTag( 0x63 ); // SearchRequest
					break;
				}
				// modify
				case 4: {
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					// true makes each entry carry its modification type; add passes false.
					tmpRequestTag.writeSubBlock( encodeModifications( true ) );
					tmpRequestTag.setTag( 0x66 ); // ModifyRequest
					break;
				}
				case 5: {
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					tmpRequestTag.writeOctetString( encodeString( compareAttribute ) );
					// The boolean after the new RDN comes from sendCredentials.
					tmpRequestTag.writeBoolean( sendCredentials );
					if ( compareValue.length() != 0 ) {
						tmpRequestTag.writeRawBytes( encodeString( compareValue ) , 0x80 ); // new superior
					}
					tmpRequestTag.setTag( 0x6C ); // ModifyDNRequest
					break;
				}
				// delete
				case 7: {
					// Delete has no inner structure: the DN bytes themselves form the tagged
					// operation.
					tmpRequestTag.writeRawBytes( encodeString( dn ), 0x4A ); // DelRequest
					break;
				}
				// compare
				case 8: {
					// Compare asserts the name and value of the first attribute; with no
					// attributes, getAttribute throws error 202.
					requestControls.writeOctetString( encodeString( getAttribute( 0 ).getName() ) );
					requestControls.writeOctetString( getAttribute( 0 ).getValue() );
					requestControls.setTagSequence(); // attribute value assertion
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					tmpRequestTag.writeSubBlock( requestControls );
					tmpRequestTag.setTag( 0x6E ); // CompareRequest
					break;
				}
				// add
				case 6: {
					tmpRequestTag.writeOctetString( encodeString( dn ) );
					tmpRequestTag.writeSubBlock( encodeModifications( false ) );
					tmpRequestTag.setTag( 0x68 ); // AddRequest
					break;
				}
				case 9: {
					// The id to abandon is the whole operation, written as a tagged integer.
					tmpRequestTag.writeIntegerTagged( abandonId, 0x50 ); // AbandonRequest
					break;
				}
				// extended request
				case 10: {
					// The request name is always written; the value is written only when it is
					// non-empty.
					tmpRequestTag.setTag( 0x77 ); // ExtendedRequest
					tmpRequestTag.writeRawBytes( responseSaslData, 0x80 ); // request name
					if ( responseSaslCredentials != null && responseSaslCredentials.length > 0 ){ // value.
						tmpRequestTag.writeRawBytes( responseSaslCredentials, 0x81 );
					}
					break;
				}
			}
			response.writeSubBlock( tmpRequestTag );
			
			// paging and sort controls only go with search requests.
			BerCodec finalControls = null;
			// Both controls are written when either one has been built, which shows as a nonzero
			// tag.
			if ( action == 3 ) {
				if ( pagingControl.getTag() != 0 || sortControl.getTag() != 0 ) {
					finalControls = new BerCodec();
					finalControls.writeSubBlock( pagingControl );
					finalControls.writeSubBlock( sortControl );
				}
			}
			// copy controls into output set.
			if ( requestControlOids.size() > 0 ) {
				if ( finalControls == null ) finalControls = new BerCodec();
				for ( int x=0; x<requestControlOids.size(); x++ ) {
					BerCodec controlItem = new BerCodec();
					controlItem.writeOctetString( (byte[])requestControlOids.elementAt( x ) ); // oid
					controlItem.writeBoolean( false ); // critical flag
					byte[] controlValue = (byte[])requestControlValues.elementAt( x ); // value
					if ( controlValue.length > 0 ) controlItem.writeOctetString( controlValue );
					controlItem.setTagSequence();
					finalControls.writeSubBlock( controlItem );
				}
			}
			if ( finalControls != null ) { // add controls to request.
				finalControls.setTag( 0xA0 );
				response.writeSubBlock( finalControls );
			}
			
			response.setTagSequence();
			writeBytes( response.toBytes() );
		// Unbind and abandon have no response, so they never wait.
		if ( action != 2 && action != 9 && stateToUpdate != null ) {
			// Blocks here, pumping events, until notifyData marks the holder dirty; a connection
			// lost meanwhile ends in error 336.
			while( !stateToUpdate.dirty ) {
				if ( !isConnected() ) {
					throw new ProtocolException2( 336, "Protocol error." );
				}
				processEvents();
			}
		}
	}
	
// internal helpers
	private BerCodec encodeModifications( boolean indexAttributes ) throws ProtocolException2 {
		// Builds the attribute list of an add or the change list of a modify from attributes. The
		// loop runs one step past the end so the final entry is flushed. For example, mail=a,
		// unnamed b and cn=c give two entries: mail with values a and b, and cn with c.
		BerCodec requestControls = new BerCodec();
		BerCodec modVector = null;
		BerCodec modValues = null;
		int lastModType = -1; // only used if indexAttributes is true.
		for ( int i=0; i<= getAttributeCount(); i++ ) {
			// an attribute with a name starts a new entry; the previous entry is written out first.
			// attributes without a name add further values to the current entry.
			if (( i == getAttributeCount() ) || ( getAttribute( i ).getName().length() > 0 ) ) {
				if ( modValues != null ) {
					modValues.setTagSet();
					modVector.writeSubBlock( modValues );
					modVector.setTagSequence(); // modify entry has values in sequence
					
					// On modify, each entry is wrapped with the type of the attribute that named
					// it; on add, lastModType stays -1 and the entry is written bare.
					if ( lastModType != -1 ) {
						BerCodec tmpReturn = new BerCodec();
						tmpReturn.writeIntegerTagged( lastModType, 0x0A ); // modification operation
						tmpReturn.writeSubBlock( modVector );
						tmpReturn.setTagSequence();
						requestControls.writeSubBlock( tmpReturn );
					}
					else {
						requestControls.writeSubBlock( modVector );
					}
				}
				
				modVector = new BerCodec();
				modValues = new BerCodec();
				
				if ( i < getAttributeCount() ) {
					modVector.writeOctetString( encodeString( getAttribute( i ).getName() ) );
					lastModType = ( indexAttributes ? getAttribute( i ).getType() : -1 );
				}
			}
			
			if ( i < getAttributeCount() ) {
				byte[] writeValue = getAttribute( i ).getValue();
				// on modify, an empty value of a delete modification (1) is left out.
				if ( activeAction != 4 || lastModType != 1 || writeValue != null && writeValue.length > 0 ) {
					modValues.writeOctetString( writeValue );
				}
			}
		}
		requestControls.setTagSequence(); // attrs are in sequence
		return requestControls;
	}
	// returns the first RDN of a DN, up to the first unquoted comma after its '='.
	private String extractRdn( String value ) throws ProtocolException2 {
		// Example: cn="Doe, J",ou=People gives cn="Doe, J", since a comma inside quotes is kept.
		// Characters before the first = are copied without checks, and a DN without a comma is
		// returned whole.
		String tmpReturn = "";
		boolean needKey = true, noQuotes = true;
		for ( int i=0; i<value.length(); i++ ) {
			char xchar = value.charAt( i );
			if ( needKey ) {
				if ( xchar == '=' ) needKey = false;
				tmpReturn += xchar;
			}
			else if ( !noQuotes ) {
				if ( xchar == '"' ) noQuotes = true;
				tmpReturn += xchar;
			}
			else if ( xchar == '"' ) {
				noQuotes = false;
				tmpReturn += xchar;
			}
			else if ( xchar == ',' ) {
				needKey = true;
				break;
			}
			else {
				tmpReturn += xchar;
			}
		}
		return tmpReturn;
	}
	/**
	 * Fills attributes from a received entry in the same shape the request side uses: the first
	 * value of each attribute carries its name, and further values are added unnamed. An attribute
	 * with no values gets an empty value. maxAttributes counts every stored value, so with a cap
	 * of 2, mail {a,b,c} keeps mail=a and an unnamed b.
	 */
	private void parseAttributeList( BerCodec parsedResponse ) throws ProtocolException2 {
		attributes = new Vector();
		int i = 0;

		while( true ) {
			BerCodec attrSet = parsedResponse.tryReadChild( i, 0x1BF );
			if ( attrSet == null ) break;
			
			BerCodec valueSet = attrSet.readChildAt( 1 );
			byte[] aValue = EMPTY_BYTES; // attribute with no values.
			try {
				aValue = valueSet.readBytesAt( 0 );
			} catch( EncodingException e ) {
				
			}
			if ( maxAttributes == -1 || attributes.size() < maxAttributes )
				attributes.add( new LdapAttribute2( this, decodeString( attrSet.readBytesAt( 0 ) ), aValue, 0 ) );
			int z=1;

			while( true ) {
				byte[] xvalue = valueSet.tryReadBytes( z++, 0x1BF );
				if ( xvalue == null ) break;
				if ( maxAttributes == -1 || attributes.size() < maxAttributes )
					attributes.add( new LdapAttribute2( this, "", xvalue, 0 ) );
			}
			i++;
		}
	}
	/**
	 * An index out of range raises error 202 through checkAttributeIndex.
	 */
	public LdapAttribute2 getAttribute( int index ) throws ProtocolException2 {
		checkAttributeIndex( index );
		return (LdapAttribute2)attributes.elementAt( index );
	}
	void checkAttributeIndex( int index ) throws ProtocolException2 {
		if ( index < 0 || index >= attributes.size() ) 
			throw new ProtocolException2( 202, "Invalid LDAPAttributeIndex." );
	}
	public Vector getAttributes() { return attributes; }
	public int getAttributeCount() { return attributes.size(); }
	public Vector getReferrals() { return referrals; }
	public String getDn() { return dn; }
	/**
	 * Null inputs are stored as empty strings, so these string fields never hold null.
	 */
	public void setDn( String value ) { dn = value != null ? value : ""; }
	public boolean isSendCredentials() { return sendCredentials; }
	public void setSendCredentials( boolean value ) { sendCredentials = value; }
	
	public int getMessageId() { return messageId; }
	public void setMessageId( int value ) { messageId = value; }
	
	public String getPassword() { return password; }
	public void setPassword( String value ) { password = value != null ? value : ""; }

	// the members ConnectionOptions calls under its own names
	boolean initializing = false; // set while ConnectionOptions applies its defaults
	public void setDebug( boolean value ) { setSendCredentials( value ); }
	public String sendSocks5ConnectBlank() { return dn; }
	public String finishConnect() { return password; }
	public String getEncoding() { return getCharset(); }
	public boolean isFollowReferrals() { return followReferrals; }
	public void setFollowReferrals( boolean value ) { followReferrals = value; }
	public String getFilter() { return filterString; }
	public void setFilter( String value ) { filterString = value != null ? value : ""; }
	public void setPort( int value ) throws ProtocolException2 { setRemotePort( value ); }
	public int getTimeoutSeconds() { return getSocketTimeout(); }
	public void setTimeoutSeconds( int value ) { setSocketTimeout( value ); }
	public String getValue( String setting ) throws ProtocolException2 { return config( setting ); }
	public void flush() throws ProtocolException2 { execute( 4 ); } // the modify request, the one action nothing else starts
	public void clearRequestControls() { requestControlOids.setSize( 0 ); requestControlValues.setSize( 0 ); }
	public void release() throws ProtocolException2 { execute( 0 ); } // breaks off the running action
	public void shutdown() throws ProtocolException2 { shutdownConnection(); }
	
	/**
	 * Values other than 6 that fall outside 0 to 3 become 0; for example 5 becomes 0, while 2 and
	 * 6 pass through.
	 */
	@Override
	public void setMode( int value ) {
		if ( value != 6 ) {
			if (( value < 0 ) || ( value >= 4 ) ) value = 0;
		}
		super.setMode( value );
	}
	
	public int getResultCode() { return resultCode; }
	public String getErrorMessage() { return errorMessage; }
	public String getMatchedDn() { return matchedDn; }
	
	public int getDerefPolicy() { return derefPolicy; }
	public void setDerefPolicy( int value ) { derefPolicy = value; }
	
	public boolean isReturnValues() { return returnValues; }
	public void setReturnValues( boolean value ) { returnValues = value; }
	
	public int getScope() { return scope; }
	public void setScope( int value ) { scope = value; }
	
	public int getSizeLimit() { return sizeLimit; }
	public void setSizeLimit( int value ) { sizeLimit = value; }
	
	public int getTimeLimit() { return timeLimit; }
	public void setTimeLimit( int value ) { timeLimit = value; }

	public String getHost() { return getRemoteHost(); }
	
	public void connect( String host ) throws ProtocolException2 { setRemoteHost( host ); }
	public int getPort() { return getRemotePort(); }
	public void setTimeout( int value ) throws ProtocolException2 { setRemotePort( value ); }

	/**
	 * Reads whitespace-separated tokens in pairs: an OID, then its value decoded through a
	 * CipherStream set to format 8. A trailing OID with no token after it gets an empty value.
	 * Both vectors are emptied first, so the string replaces any earlier controls.
	 */
	public void parseControls( String str, Vector oids, Vector values ) throws ProtocolException2 {
		StringTokenizer entryTokens = new StringTokenizer( str );
		CipherStream cs = new CipherStream( null, lock );
		cs.setFormat( 8 );
		oids.setSize( 0 );
		values.setSize( 0 );
		while ( entryTokens.hasMoreTokens() ) {
			String entryOid = entryTokens.nextToken();
			byte[] entryValue = EMPTY_BYTES;
			if ( entryTokens.hasMoreTokens() ) {
				cs.setEncodedInput( StringCodec2.toBytes( entryTokens.nextToken() ) );
				cs.transform( 1 );
				entryValue = cs.getDecodedOutput();
			}
			oids.addElement( StringCodec2.toBytes( entryOid ) );
			values.addElement( entryValue );
		}
	}

	/**
	 * Writes the same layout in reverse: each OID, a space and its value encoded through the same
	 * CipherStream format, with an empty value written as -, and entries separated by spaces.
	 */
	public String formatControls( Vector oids, Vector values ) throws ProtocolException2 {
		StringBuffer tmpReturn = new StringBuffer();
		CipherStream cs = new CipherStream( null, lock );
		cs.setFormat( 8 );
		for ( int i=0; i<oids.size(); i++ ) {
			cs.setPlainInput( (byte[])values.elementAt( i ) );
			cs.transform( 2 );
			if ( i > 0 ) tmpReturn.append( ' ' );
			tmpReturn.append( StringCodec2.bytesToString( (byte[])oids.elementAt( i ) ) );
			tmpReturn.append( ' ' );
			byte[] itemValue = cs.getEncodedOutput();
			tmpReturn.append( itemValue.length > 0 ? StringCodec2.bytesToString( itemValue ) : "-" );
		}
		return tmpReturn.toString();
	}

	public String getSortKeys() { return sortKeyString; }
	/**
	 * Each token is one key: a leading - sets reverse order, and text after / becomes the ordering
	 * rule. For example, -sn/rule1 gives key sn, rule rule1 and reverse true. An empty or null
	 * string leaves sortControl empty, so searches carry no sort control.
	 */
	public void setSortKeys( String value ) throws ProtocolException2 {
		sortControl = new BerCodec();

		sortKeyString = StringCodec2.nullToEmpty( value ).trim();
		if ( sortKeyString.length() == 0 ) return;
		
		StringTokenizer mainTokens = new StringTokenizer( StringCodec2.nullToEmpty( sortKeyString ).trim() );
		BerCodec requestControlsKeys = new BerCodec();
		String key, orderingRule;
		while ( mainTokens.hasMoreTokens() ) {
			orderingRule = null;
			key = mainTokens.nextToken();
			boolean reverseOrder = key.startsWith( "-" );
			if ( reverseOrder ) { key = key.substring( 1 ); }
			int xz = key.indexOf( "/" );
			if( xz != -1 ) {
				orderingRule = key.substring( xz+1 );
				key = key.substring( 0, xz );
			}
			BerCodec requestControlsKey = new BerCodec();
			requestControlsKey.writeOctetString( StringCodec2.toBytes( key ) ); // AttributeType
			if ( orderingRule != null ) requestControlsKey.writeRawBytes( StringCodec2.toBytes( orderingRule ), 0x80 ); // orderingrule
			requestControlsKey.writeBooleanTagged( reverseOrder, 0x81 ); // reverse order
			requestControlsKey.setTagSequence(); // each key is a sequence of type, ordering rule and reverse flag
			requestControlsKeys.writeSubBlock( requestControlsKey );
		}
		requestControlsKeys.setTagSequence();
		
		sortControl.writeOctetString( sortRequestOid );
		sortControl.writeBoolean( false );
		sortControl.writeOctetString( requestControlsKeys.toBytes() );
		sortControl.setTagSequence(); // control oid, criticality and sort keys
	}
	/**
	 * Rebuilds the paging control from pageSize and the current cookie. A page size of 0 leaves
	 * the control empty with tag 0, which turns paging off both in requests and in notifyData's
	 * follow-up step.
	 */
	void buildPagingControl() throws ProtocolException2 {
		pagingControl = new BerCodec();
		
		if ( pageSize == 0 ) return;

		BerCodec pagingValue = new BerCodec();
		pagingValue.writeInteger( pageSize );
		pagingValue.writeOctetString( pagingCookie ); // paging cookie
		pagingValue.setTagSequence(); // PageSize and content in sequence...
		pagingControl.writeOctetString( pagedResultsOid );
		pagingControl.writeBoolean( false ); // criticality flag
		pagingControl.writeOctetString( pagingValue.toBytes() );
		pagingControl.setTagSequence(); // paging control encoded as oid, criticality flag, and contents, in a sequence.
	}
	public int getPageSize() { return pageSize; }
	/**
	 * A new page size also clears the cookie, so paging restarts from the first page.
	 */
	public void setPageSize( int value ) throws ProtocolException2 {
		pageSize = value;
		pagingCookie = EMPTY_BYTES;
		buildPagingControl();
	}
	
	/**
	 * Gives a bracketed text for a result code, used by notifyData when the server's diagnostic
	 * message is empty; unknown codes give an empty string.
	 */
	static String resultCodeText( int code ) {
		switch( code ) {
			case 0:
				return "[ok]";
			case 1:
				return "[operations error]";
			case 2:
				return "[protocol error]";
			case 3:
				return "[time limit exceeded]";
			case 4:
				return "[size limit exceeded]";
			case 5:
				return "[false]";
			case 6:
				return "[true]";
			case 7:
				return "[auth method not supported]";
			case 8:
				return "[strong auth required]";
			case 0x0010: {
				return "[no such attribute]";
			}
			case 0x0011: {
				return "[undefined attribute type]";
			}
			case 0x0012: {
				return "[inappropriate matching]";
			}
			case 0x0013: {
				return "[constraint violation]";
			}
			case 0x0014: {
				return "[attribute or value exists]";
			}
			case 0x0015: {
				return "[invalid attribute syntax]";
			}
			case 0x0020: {
				return "[no such object]";
			}
			case 0x0021: {
				return "[alias problem]";
			}
			case 0x0022: {
				return "[invalid dn syntax]";
			}
			case 0x0023: {
				return "[is leaf]";
			}
			case 0x0024: {
				return "[alias dereferencing problem]";
			}
			case 0x0030: {
				return "[inappropriate authentication]";
			}
			case 0x0031: {
				return "[invalid credentials]";
			}
			case 0x0032: {
				return "[insufficient access rights]";
			}
			case 0x0033: {
				return "[busy]";
			}
			case 0x0034: {
				return "[unavailable]";
			}
			case 0x0035: {
				return "[unwilling to perform]";
			}
			case 0x0036: {
				return "[loop detect]";
			}
			case 0x0040: {
				return "[naming violation]";
			}
			case 0x0041: {
				return "[object class violation]";
			}
			case 0x0042: {
				return "[not allowed on non leaf]";
			}
			case 0x0043: {
				return "[not allowed on rdn]";
			}
			case 0x0044: {
				return "[entry already exists]";
			}
			case 0x0045: {
				return "[object class mods prohibited]";
			}
			case 0x0050: {
				return "[other]";
			}
			default:
		}
		return "";
	}
	
	/**
	 * Walks the controls sequence until reading the next child fails. For each control, element 0
	 * is the OID; element 1 is skipped when it is a boolean (tag 1), and the element after it is
	 * the value, empty when absent. A paged-results value is unpacked and its second element
	 * becomes pagingCookie, which notifyData reads to decide on another page. An EncodingException
	 * inside one control is caught so later controls are still read.
	 */
	void parseResponseControls( BerCodec list ) {
		int i = 0;
		while( true ) {
			try {
				BerCodec xresponseControlsItem = list.readChildAt( i );
				
				byte[] xresponseControlsOid = xresponseControlsItem.readBytesAt( 0 );
				byte[] xresponseControlsValue;
				BerCodec tmpReturn = null;
				int xpos = 1;
				
				// skip the criticality flag when present.
				try {
					tmpReturn = xresponseControlsItem.readChildAt( xpos );
				} catch( EncodingException e ) { }
				if ( tmpReturn != null ) {
					if ( tmpReturn.getTag() == 1 ) {
						try { tmpReturn = xresponseControlsItem.readChildAt( ++xpos ); } catch( EncodingException e ) { }
					}
				}
				xresponseControlsValue = tmpReturn != null ? xresponseControlsItem.readBytesAt( xpos ) : EMPTY_BYTES;
				try {
					if ( ByteArrayBuilder.bytesEqual( xresponseControlsOid, pagedResultsOid ) ) {
						tmpReturn.compactToContent();
						pagingCookie = tmpReturn.readBytesAt( 1 );
						
						// paged results controls are only reported when no paging control of our own is set.
						if ( pagingControl.getTag() == 0 ) {
							responseControlOids.addElement( xresponseControlsOid );
							responseControlValues.addElement( xresponseControlsValue );
						}
					}
					else {
						responseControlOids.addElement( xresponseControlsOid );
						responseControlValues.addElement( xresponseControlsValue );
					}
				} catch( EncodingException e ) { }
				i++;
			} catch( EncodingException e ) { break; }
		}
	}

	// collects referral URLs; those of search result references (115) are also reported.
	private void parseReferrals( int action, BerCodec resp, int msgid ) {
		// Reads strings from successive elements until one fails to decode, which ends the list.
		// Results pass action 101, so their referrals are only collected. Search references also
		// notify the listener, and with followReferrals they also report a search entry named by
		// the URL.
		try {
			referrals.clear();
			int x = 0;
			while( true ) {
				String entryName = decodeString( resp.readBytesAt( x++ ) );
				referrals.add( new StringValue( entryName ) );
				if ( action == 115 ) {
					notifySearchReference( msgid, entryName );
					if ( followReferrals ) notifySearchEntry( msgid, entryName );
				}
			}
		} catch( EncodingException e ) { }
	}
	
	//  protocol encoding
	private String decodeString( byte[] byteString ) {
		if ( protocolVersion >= 3 ) return StringCodec2.decodeUtf8( byteString );
		else return StringCodec2.bytesToAscii( byteString );
	}
	private byte[] encodeString( String requestedString ) {
		if ( protocolVersion >= 3 ) return StringCodec2.encodeUtf8( requestedString );
		else return StringCodec2.asciiBytes( requestedString );
	}
	public boolean isFriendlyGuid(){return pagedResultsPending;}
	public void setFriendlyGuid(boolean val){pagedResultsPending=val;}
	public boolean isFriendlySid(){return sortResultsPending;}
	public void setFriendlySid(boolean val){sortResultsPending=val;}
	
	/**
	 * Buffers incoming bytes and handles each message that can be decoded: element 0 is the
	 * message id, and element 1 is the operation whose tag picks the case. The first switch
	 * updates the result fields and notifies the listener; the second reads response controls and,
	 * for tag 101, decides on paging. A decoding error aborts through abortWith.
	 */
	@Override
	public void notifyData( byte[] data, boolean patchCount ) {
		pendingInput.appendBytes( data );
		try {
			while( pendingInput.hasNextElement() ) {
				if ( !isFlushOnWrite() ) return;

				BerCodec mainResponse = pendingInput.readChild();
				int msgid = mainResponse.readIntAt( 0 );
				
				// stop at packets that do not belong to the pending request.
				if ( ignoreUnidentifiedPackets && state != null ) {
					if ( state.levelNumber != msgid || state.dirty ) return;
				}

				BerCodec resp = mainResponse.readChildAt( 1 ); // protocol operation
				int p = resp.getTag();
				switch( p ) {
					case 97:
					case 101:
					case 103:
					case 105:
					case 107: 
					case 109:
					case 111: {
						// Each result type takes resultCode, matchedDn and the diagnostic message
						// from elements 0 to 2; an empty message is replaced by resultCodeText.
						resultCode = resp.readIntAt( 0 );
						matchedDn = decodeString( resp.readBytesAt( 1 ) );
						errorMessage = decodeString( resp.readBytesAt( 2 ) );
						if ( errorMessage.length() == 0 ) errorMessage = resultCodeText( resultCode );
						
						// SASL bind in progress: keep the server's credentials for the next bind step.
						if ( resultCode == 14 ) {
							// Marking the state dirty ends the bind's wait, so its loop sends the
							// next step with this token.
							saslToken = resp.readBytesAt( 3 );
							if ( state != null ) state.dirty = true;
						}
						else {						
							try {
								// referral field of the result, if any.
								parseReferrals( 101, resp.readChildAt( 3 ), msgid );
							}
							catch ( Exception e ) { }
							
							// Tag 101 is reported later, after its controls are read. Other
							// results are reported now, and the referrals list is replaced after
							// the listener call, so getReferrals returns them during that
							// callback.
							if ( p != 101 ) { 
								notifyResult( msgid, matchedDn, resultCode, errorMessage );
								referrals = new Vector();
								if ( state != null ) state.dirty = true;
							}
						}
						break;
					}
					// search result entry.
					case 100: {
						// matchedDn holds the entry's DN and its attributes replace attributes
						// before the listener is told of the entry.
						matchedDn = decodeString( resp.readBytesAt( 0 ) );
						parseAttributeList( resp.readChildAt( 1 ) );
						notifySearchEntry( msgid, matchedDn );
						break;
					}
					// search result reference.
					case 115: {
						parseReferrals( 115, resp, msgid );
						break;
					}
					// extended response.
					case 120: {
						resultCode = resp.readIntAt( 0 );
						matchedDn = decodeString( resp.readBytesAt( 1 ) );
						errorMessage = decodeString( resp.readBytesAt( 2 ) );
						if ( errorMessage.length() == 0 ) {
							errorMessage = resultCodeText( resultCode );
						}
						// response name and value.
						try {
							responseSaslData = resp.readBytesAt( 3 );
						} catch( EncodingException e ) {
							responseSaslData = EMPTY_BYTES;
						}

						try {
							responseSaslCredentials = resp.readBytesAt( 4 );
						} catch( EncodingException e ) {
							responseSaslCredentials = EMPTY_BYTES;
						}
						
						// While StartTLS is pending, the reply is handled here instead of being
						// reported. A different response name or a nonzero code records a 336
						// failure; success starts TLS and sets sslState to 2, which ends finish's
						// wait.
						if ( sslState == 1 ) {
							if ( responseSaslData.length != 0 && !ByteArrayBuilder.bytesEqual( responseSaslData, startTlsOid ) )
								notifyFailure( new ProtocolException2( 336 , "Protocol error." ) );
							else if ( resultCode != 0 ) {
								String s = "Cannot establish secure connection. Server error code ["+resultCode+ "]";
								notifyFailure( new ProtocolException2( 336 , s ) );
							}
							else {
								startSsl();
								sslState = 2;
							}
							// A refused StartTLS ends the StartTLS state, so a later extended
							// response is reported as its own.
							if ( sslState == 1 ) sslState = 0;
							// clear the StartTLS response.
							responseSaslData = responseSaslCredentials = EMPTY_BYTES;
						}
						else {
							notifyExtendedResult(
								msgid, matchedDn, resultCode, errorMessage,
								StringCodec2.toText( responseSaslData ), responseSaslCredentials
							);
						}
						// Every extended response ends the wait of the request that sent it.
						if ( state != null ) state.dirty = true;
						break;
					}
					default: {
						// An unknown operation tag fails the whole receive: the code and message
						// are set, the failure is reported, and the connection is aborted.
						errorMessage = "unknown response type: " + resp.getTag() + ".";						
						resultCode = 336;
						notifyFailure( new ProtocolException2( 336 , "LDAP protocol error. " + errorMessage ) );
						abortWith( pendingError );
						break;
					}
				}
				switch( p ) {
					case 97:
					case 103:
					case 105:
					case 107: 
					case 109:
					case 111: {
						try {
							parseResponseControls( mainResponse.readChildAt( 2 ) );
						} catch( EncodingException e ) { }
						break;
					}
					// The cookie is cleared before the controls are read, so a reply without a
					// paged-results control ends paging.
					case 101:{
						pagingCookie = EMPTY_BYTES;
						try {
							parseResponseControls( mainResponse.readChildAt( 2 ) );
						} catch( EncodingException e ) { }
						if ( pagingCookie.length > 0 ) { // more pages?
							// The listener may set nnb[0] to true to stop; otherwise, with paging
							// on, the next page is requested from here with the new cookie.
							// Example: with pageSize 100, each reply carrying a non-empty cookie
							// triggers another search for up to 100 more entries, until a cookie
							// comes back empty and notifySearchComplete runs.
							boolean[] nnb = { false };
							notifyOperationResult( msgid, matchedDn, resultCode, errorMessage, nnb );
							if ( pagingControl.getTag() != 0 && !nnb[0] ) {
								buildPagingControl();
								try {
									rebindingForReferral = true;
									// The pending state waits for the follow-up's message id.
									if ( state != null ) state.levelNumber = messageId;
									// Sent without a holder so this call returns at once instead
									// of waiting inside notifyData; the caller's holder, now set
									// to the new id, is marked dirty by that request's reply.
									sendMessage( 3, (StateHolder)null );
								} finally {
									rebindingForReferral = false;
								}
							}
							else { 
								if ( state != null ) state.dirty = true;
							}
						}
						else {
							notifySearchComplete( msgid, matchedDn, resultCode, errorMessage );
							// Rebuilding with the emptied cookie leaves the paging control ready
							// for a fresh first page.
							buildPagingControl();
							referrals = new Vector();
							if ( state != null ) state.dirty = true;
						}
						break;
					}
				}
			}
		} catch( EncodingException e ) { abortWith( e ); }
		// Drops the bytes already decoded so the buffer keeps only what is not yet consumed.
		pendingInput.discardConsumed();
	}

	@Override
	public void fireConnected( int msgid, String text ) {
		// These fire and notify methods forward to the listener's callbacks when one is
		// registered; with none, the event is dropped.
		if ( listener != null ) listener.onMessage( msgid, text );
	}

	@Override
	public void fireConnectionStatus( String line, int code, String reason, String extra ) {
		if ( listener != null ) listener.onNotice( line, code, reason );
	}

	@Override
	public void fireDisconnected( int msgid, String text ) {
		if ( listener != null ) listener.onWarning( msgid, text );
	}

	@Override
	public void onStatus( int msgid, String text ) {
		if ( listener != null ) listener.onError( msgid, text );
	}

	public void notifyResult( int msgid, String entryDn, int code, String message ) {
		if ( listener != null ) listener.onItem( msgid, entryDn, code, message );
	}
	
	public void notifySearchEntry( int msgid, String entryDn ) {
		if ( listener != null ) listener.onStart( msgid, entryDn );
	}
	
	public void notifySearchReference( int msgid, String url ) {
		if ( listener != null ) listener.onEnd( msgid, url );
	}

	public void notifySearchComplete( int msgid, String entryDn, int code, String message ) {
		if ( listener != null ) listener.onItemError( msgid, entryDn, code, message );
	}
	
	public void notifyOperationResult( int msgid, String entryDn, int code, String message, boolean[] nnb ) {
		if ( listener != null ) listener.onItemFlags( msgid, entryDn, code, message, nnb );
	}

	public void notifyExtendedResult( int msgid, String entryDn, int code, String message, String name, byte[] value ) {
		if ( listener != null ) listener.onRecord( msgid, entryDn, code, message, name, value );
	}
}
