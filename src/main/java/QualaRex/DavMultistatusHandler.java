/*
 * Walks a DAV:multistatus document as a state machine and reports what it finds into a DavSession.
 * The states are 0 (outside), 1 (in multistatus), 2 (in response), 3 (in propstat) and 4 (in
 * prop). A depth counter lets elements that are not tracked be skipped until they close. In
 * resource-list mode it collects five DAV properties for each propstat and calls addResource.
 * Otherwise each child of prop becomes a DavResource holding its name, namespace, attributes and
 * inner raw XML. The propstat status is then stamped onto those resources, and the response text
 * echoed through writeChar goes to addResponse.
 */
package QualaRex;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
This class parses the DAV:multistatus response.
*/
class DavMultistatusHandler extends HtmlParser
	{
	private int state = 0;
	/**
	 * In states 0 to 3 this counts open elements that are being skipped or read as text. In state
	 * 4 it counts nesting inside prop, so 0 means directly inside prop.
	 */
	private int depth;
	/**
	 * Holds the property count from when the current propstat opened, and -1 outside a propstat.
	 */
	private int propstatStart = -1;
	/**
	HREF of the response currently being parsed.
	*/
	private StringBuffer hrefText = new StringBuffer();
	/**
	Status field of the response currently being parsed.
	*/
	private StringBuffer statusText = new StringBuffer();
	/**
	Response description of the response currently being parsed.
	*/
	private StringBuffer descriptionText = new StringBuffer();
	/**
	Pointer to the buffer for what gets written in.
	*/
	private StringBuffer currentText;
	/**
	Raw XML of the property element currently being parsed.
	*/
	private StringBuffer rawXml;
	/**
	 * Set only while inside a response; it collects that response's text for addResponse.
	 */
	private ByteArrayBuilder writer;
	/**
	 * Runs parallel to prefixUris, so index x here maps to index x there; the prefix-mapping
	 * callbacks keep both in step.
	 */
	private Vector prefixNames = new Vector();
	private Vector prefixUris = new Vector();
	private DavSession session;
	/**
	 * Snapshot of the last element's attributes taken by buildAttributes, read when a property
	 * element closes.
	 */
	private Vector attributes = new Vector();

	DavMultistatusHandler( DavSession session, Object bindingContext )
		{
		super( null, bindingContext );
		this.session = session;
		setHtmlMode( false );
		// Namespace awareness supplies namespaceUri separately, so a full name such as "DAV:" +
		// "href" can be compared as "DAV:href".
		setNamespaceAware( true );
		}

	@Override
	protected void writeChar( char c ) throws EncodingException
		{
		// Every character the parser emits is copied into the raw property capture and the
		// response capture when these are active.
		if( rawXml != null )
			{
			rawXml.append( c );
			}
		if( writer != null )
			{
			writer.appendChar( c );
			}
		super.writeChar(c);
		}

	/**
	 * Writes declarations for every prefix in scope, then the current element's attributes, and
	 * also snapshots those attributes into the attributes field.
	 */
	private String buildAttributes()
		{
		StringBuffer sb = new StringBuffer();
		for( int x = 0 ; x < prefixNames.size() ; x++ )
			{
			try
				{
				sb.append( " xmlns:" ).append( ( String ) prefixNames.elementAt( x ) ).append( "=\"" ).append( ( String ) prefixUris.elementAt( x ) ).append( "\"" );
				}
			catch( Exception e )
				{
				;
				}
			}
		for( int x = 0 ; x < currentAttributes.size() ; x++ )
			{
			XmlAttribute a = ( XmlAttribute ) currentAttributes.elementAt( x );
			try
				{
				sb.append( a.getName() ).append( "=\"" ).append( a.getValue() ).append( "\"" );
				}
			catch( EncodingException ex )
				{
				reportError( ex );
				}
			}
		attributes = ( Vector )currentAttributes.clone();
		return sb.toString();
		}


	/**
	Handles the start of an element.
	*/
	@Override
	public void startElement( String namespaceUri, String localName, String qName, boolean isEmpty )
		{
		String fullName;
		currentText = null;
		// Only elements at depth 0 of a tracked state, or anything inside prop, reach the switch;
		// all others just deepen the skip count.
		if( ( depth <= 0 ) || ( state == 4 ) )
			{
			fullName = namespaceUri + localName;
			switch (state)
				{
					case 0: if (fullName.equals( "DAV:multistatus" ) )
						{
						state = 1;
						}
					else
						{
						depth++;
						}
					break;
					case 1:
						if (fullName.equals( "DAV:response" ) )
							{
							state = 2;
							session.startResponse();
							// A fresh writer per response means each addResponse call receives
							// only that response's text.
							writer = new ByteArrayBuilder();
							hrefText = new StringBuffer();
							// Opens the response element with the namespace declarations in scope:
							writer.appendString( "<" ).appendString( qName ).appendString( buildAttributes() ).appendString( ">" );
							}
						else
							{
							depth++;
							}
						break;
					case 2:
						if (fullName.equals( "DAV:href" ) )
							{
							currentText = hrefText;
							// Raising depth makes the href end tag merely decrement depth instead
							// of closing the response.
							depth++;
							}
						else if (fullName.equals( "DAV:propstat" ) )
							{
							state = 3;
							// Properties added from this count onward belong to this propstat and
							// later receive its status.
							propstatStart = session.getPropertyCount();
							statusText = new StringBuffer();
							}
						else
							{
							depth++;
							}
						break;
					case 3:
						if (fullName.equals( "DAV:status" ) )
							{
							currentText = statusText;
							}
						else if (fullName.equals( "DAV:prop" ) )
							{
							state = 4;
							// Breaking before the depth++ below keeps depth at 0 for direct
							// children of prop.
							break;
							}
						else if (fullName.equals( "DAV:responsedescription" ) )
							{
							currentText = descriptionText;
							}
						depth++;
						break;
					case 4:
						// Only direct children of prop are treated as properties; deeper elements
						// are captured as raw text through writeChar.
						if (depth == 0)
							{
							if (session.resourceListMode)
								{
								if (fullName.equals( "DAV:displayname" ) )
									{
									// Each recognised property gets its own buffer, which
									// endElement later stores in the matching field.
									currentText = new StringBuffer();
									}
								else if (fullName.equals( "DAV:getcontentlanguage" ) )
									{
									currentText = new StringBuffer();
									}
								else if (fullName.equals( "DAV:getcontentlength" ) )
									{
									currentText = new StringBuffer();
									}
								else if (fullName.equals( "DAV:getcontenttype" ) )
									{
									currentText = new StringBuffer();
									}
								else if (fullName.equals( "DAV:getlastmodified" ) )
									{
									currentText = new StringBuffer();
									}
								}
							else
								{
								rawXml = new StringBuffer();
								// The capture starts with the start tag rebuilt, and writeChar
								// appends everything after it.
								rawXml.append( "<" ).append( qName ).append( buildAttributes() ).append( isEmpty ? "/>" : ">" );
								}
							}
						depth++;
						break;
				}
			}
		else
			{
			depth++;
			}
		}

	@Override
	public void endElement( String namespaceUri, String localName, String qName, boolean isEmpty )
		{
		String fullName;
		// In states 1 to 3, an end tag with depth above 0 closes a skipped or text element such as
		// href or status.
		if( ( depth > 0 ) && ( state != 4 ) )
			{
			depth--;
			}
		else
			{
			switch (state)
				{
					case 1: // multistatus
						state = 0;
						break;
					case 2: // response
						state = 1;
						if (!session.resourceListMode)
							{
							// The href collected in state 2 is paired with the full echoed
							// response text.
							session.addResponse(hrefText.toString(),writer.toString());
							}
						hrefText = null;
						writer = null;
						break;
					case 3: // propstat
						{
						state = 2;
						if (session.resourceListMode)
							{
							// The five buffers are replaced after this call, so each propstat
							// reports only its own values.
							session.addResource(hrefText.toString(), displayName.toString(), contentLanguage.toString(), contentLength.toString(), contentType.toString(), lastModified.toString());
							}
						else
							{
							try
								{
								// For "HTTP/1.1 404 Not Found" the code is "404" and the text is
								// "Not Found"; with a description present the text becomes "Not
								// Found: " followed by it.
								String code = parseStatusCode( statusText.toString() );
								String text = parseStatusText( statusText.toString() );
								if( !code.equals( "200" ) && descriptionText.length() > 0 )
									{
									text+= ": " + descriptionText.toString();
									}
								// Status is applied only to the properties added since this
								// propstat began.
								if (propstatStart > -1 && statusText.length() > 0)
									{
									for (int x=propstatStart;x<session.getPropertyCount();x++)
										{
										( session.getProperty(x) ).setStatus( text );
										}
									}
								}
							catch( EncodingException ex )
								{
								;
								}
							}
						displayName = new StringBuffer();
						contentLanguage = new StringBuffer();
						contentLength = new StringBuffer();
						contentType = new StringBuffer();
						lastModified = new StringBuffer();
						propstatStart = -1;
						statusText = new StringBuffer();
						break;
					}
				case 4: // prop
					// Depth 0 here means this is the prop end tag itself.
					if (depth == 0)
						{
						state = 3;
						break;
						}
					// Decrementing first brings depth back to 0 exactly when a direct child of
					// prop closes.
					depth--;
					if( depth == 0 )
						{
						fullName = namespaceUri + localName;
						try
							{
							if (session.resourceListMode)
								{
								if (fullName.equals( "DAV:displayname" ) )
									{
									displayName = currentText;
									}
								else if (fullName.equals( "DAV:getcontentlanguage" ) )
									{
									contentLanguage = currentText;
									}
								else if (fullName.equals( "DAV:getcontentlength" ) )
									{
									contentLength = currentText;
									}
								else if (fullName.equals( "DAV:getcontenttype" ) )
									{
									contentType = currentText;
									}
								else if (fullName.equals( "DAV:getlastmodified" ) )
									{
									lastModified = currentText;
									}
								}
							else
								{
								//Add a new property to the array:
								int index = session.getPropertyCount();
								// The count grows by one, and the new slot is then fetched from
								// the session.
								session.setPropertyCount(index+1);
								DavResource dp = session.getProperty(index);
								String attrs = "";
								//Add the attributes of the property element:
								for (int x = 0; x < attributes.size();x++)
									{
									if (x>0) attrs += " ";
									XmlAttribute attr =  ( XmlAttribute )attributes.get(x);
									attrs += attr.getPrefix() + ":" + attr.getName() + "=\"" + attr.getValue() + "\"";
									}
								attributes.clear();
								String prefix = "";
								// For a qName of "D:getetag" the prefix is "D"; an unprefixed name
								// leaves it empty.
								if (qName.indexOf(":") >= 0) prefix = qName.substring(0,qName.indexOf( ":" ));
								dp.setAttributes( attrs );
								dp.setName( localName );
								dp.setNamespace( resolvePrefix( prefix ) );
								String rawXmlString = rawXml.toString();
								// Strips the outer tags, so "<D:a>x</D:a>" yields "x"; for a
								// self-closing element end is not past start, so no value is set.
								int start = rawXmlString.indexOf(">") + 1;
								int end = rawXmlString.lastIndexOf("<");
								if (start>0&&end>start)
									{
									dp.setValue(rawXmlString.substring(start,end));
									}
								rawXml = null;
								}
							}
						catch( EncodingException ex )
							{
							;
							}
						}
					break;
			}
		}
		// Text after a closing tag belongs to no element, so it is not added to the last one.
		currentText = null;
		}

	private StringBuffer displayName = new StringBuffer();
	private StringBuffer contentLanguage = new StringBuffer();
	private StringBuffer contentLength = new StringBuffer();
	private StringBuffer contentType = new StringBuffer();
	private StringBuffer lastModified = new StringBuffer();

	/**
	Resolves an entity reference.
	*/
	@Override
	public void resolveEntity( String name, StringBuffer content )
		{
		// Unknown names fall through to the check below and are kept as "&name;".
		content.setLength( 0 );
		if (name.equals( "lt" ) )
			{
			content.append( "<" );
			}
		else if (name.equals( "gt" ) )
			{
			content.append( ">" );
			}
		else if (name.equals( "amp" ) )
			{
			content.append( "&" );
			}
		else if (name.equals( "apos" ) )
			{
			content.append( "'" );
			}
		else if (name.equals( "quot" ) )
			{
			content.append( "\"" );
			}
		else if( name.startsWith( "#" ) )
			{
			// Character code
			int code;
			try
				{
				// Only decimal codes parse, so "#65" gives 'A', while "#x41" fails and stays
				// "&#x41;".
				code = Integer.parseInt( name.substring( 1 ) );
				content.append( ( char ) code );
				}
			catch( Exception ex )
				{
				;
				}
			}
		if( content.length() == 0 )
			{
			content.append( "&" + name + ";" );
			}
		}

	private String resolvePrefix( String namespaceUri )
		{
		// Linear search of the session's namespace list, returning "" when nothing matches.
		for (int x=0;x<session.getNamespaces().size();x++)
			{
			XmlNamespace ns = (XmlNamespace)session.getNamespaces().get(x);
			if (ns.getUri().equals( namespaceUri ) )
				{
				return ( ns.getPrefix() );
				}
			}
		return "";
		}

	/**
	Extracts the numeric status code from a statusText string.
	Protocol: HTTP; typical example: "HTTP/1.1 200 OK".
	*/
	protected String parseStatusCode( String status )
		{
		StringTokenizer st = new StringTokenizer( status );
		try
			{
			st.nextToken();
			// Takes the second whitespace-separated token; a status with fewer tokens is treated
			// as "200".
			return st.nextToken();
			}
		catch( NoSuchElementException e )
			{
			return "200"; // default to OK
			}
		}

	/**
	Extracts the reason phrase from a statusText string.
	Protocol: HTTP; typical example: "HTTP/1.1 200 OK".
	*/
	protected String parseStatusText( String status )
		{
		StringTokenizer st = new StringTokenizer( status );
		try
			{
			st.nextToken();
			String code = st.nextToken();
			// Returns the text after the code and one space; Math.min keeps "HTTP/1.1 200" (length
			// 12, computed index 13) at index 12, giving "".
			return status.substring( Math.min( status.length(), status.indexOf( code ) + code.length() + 1 ) );
			}
		catch( NoSuchElementException e )
			{
			return "OK";
			}
		}


	/**
	Records a namespace prefix mapping.
	*/
	@Override
	public void startPrefixMapping( String namespacePrefix, String namespaceUri )
		{
		Vector nsList = session.getNamespaces();
		boolean found = false;
		for (int x = 0; x < nsList.size();x++)
			{
			if( ( ( XmlNamespace ) nsList.get( x ) ).getPrefix().equals( namespaceUri ) )
				{
				found = true;
				}
			}
		// The session list is appended only when no entry matched.
		if (!found)
			{
			session.getNamespaces().add(new XmlNamespace(namespaceUri,namespacePrefix));
			}

		int iXPNamespacePrefix = prefixNames.indexOf( namespacePrefix );
		if( iXPNamespacePrefix < 0 )
			{
			prefixNames.addElement( namespacePrefix );
			prefixUris.addElement( namespaceUri );
			}
		else
			{
			// A prefix that is declared again gets its URI replaced in place.
			prefixUris.setElementAt( namespaceUri, iXPNamespacePrefix );
			}
		}

	@Override
	public void endPrefixMapping( String namespacePrefix )
		{
		int iPrefix = prefixNames.indexOf( namespacePrefix );
		if( iPrefix > -1 )
			{
			// Removing the mapping stops later buildAttributes calls from declaring it.
			prefixNames.removeElementAt( iPrefix );
			prefixUris.removeElementAt( iPrefix );
			}
		}

	@Override
	public void characters( String data )
		{
		// Text is kept only while a target buffer is selected.
		if (currentText != null)
			{
			currentText.append(data);
			}
		}

	@Override
	public void sectionText( String mediaType, String data )
		{
		if (currentText != null)
			{
			// Only CDATA sections are appended; other section types are dropped.
			if (mediaType.equals( "CDATA" ) )
				{
				currentText.append(data);
				}
			}
		}
	}
