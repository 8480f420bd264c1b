package QualaRex;

import java.util.Vector;

/**
This class separates a message header into a series of email addresses.
It separates on a comma that is outside of a quoted span and on a semicolon,
and respects quotes and angle quotes.
*/
class HeaderTokenizer
	{
	/**
	Current state of the lexer.
	Either:
	<li> 0 -- Looking for text
	<li> 1 -- Looking for <, comma, or semicolon
	<li> 2 -- Looking for comma or semicolon after an angle quote
	*/
	private int state = 0;
	/**
	Index of the current character being processed.
	*/
	private int pos = 0;
	/**
	Number of characters in the parse.
	*/
	private int length = 0;
	/**
	The characters we are parsing.
	*/
	private char [] chars = null;
	/**
	The string value that gets read by the client.
	*/
	private String value = "";
	/**
	The label that precedes value (optional).
	*/
	private String label = "";

	/** Parses the addresses inside header into addresses.
	The existing addresses of the passed-in addresses with
	the given kind are removed first.
	@param addresses the MailAddress list to populate.
	@param header the email header.
	@param kind the kind of address in this group.
	*/
	static public void parseInto( Vector addresses, String header, int kind )
		{
		// Walks backwards so removals do not shift entries still to be visited.
		for( int x = addresses.size() - 1 ; x >= 0 ; x-- )
			{
			if( ( ( MailAddress )addresses.get( x ) ).getKind() == kind )
				{
				addresses.removeElementAt( x );
				}
			}
		HeaderTokenizer parser = new HeaderTokenizer( header );
		while( parser.advance() )
			{
			addresses.add( new MailAddress( parser.getLabel(), parser.getValue(),"",kind) );
			}
		}

	/** Joins a series of header tokens together into a string.
	@param header a list of MailAddress tokens.
	@param kind only join the tokens that match this kind
	@return A comma-separated string.
	*/
	static public String joinValues( Vector header, int kind )
		{
		StringBuffer message = new StringBuffer();
		for( int x = 0 ; x < header.size() ; x++ )
			{
			MailAddress address = ( MailAddress )header.elementAt( x );
			if( address.getKind() == kind )
				{
				if( message.length() != 0 )
					{
					message.append( ", " );
					}
				message.append( address.format() );
				}
			}
		return message.toString();
		}

	/**
	Initialize the lexer to parse the message.
	@param text A raw input message.
	*/
	HeaderTokenizer( String text )
		{
		chars = text.toCharArray();
		length = chars.length;
		}

	/** Reads the next address out of the stream.
	@return <b>true</b> on successful read of next token.
	*/
	public boolean advance()
		{
		// pos stays at the end once all input has been read, so later calls return false.
		if (pos == length)
			{
			return( false );
			}
		value = "";
		label = "";
		// b = begin, e = end for value index
		int b=pos,e=pos;
		boolean inquotes = false; // within a quoted span
		while( pos < length )
			{
			char c = chars[pos++];
			if( Character.isWhitespace( c ) )
				{
				continue;
				}
			switch (state)
				{
				case 0:
					// looking for text or the first character of the
					// next name
					if ((c == ',') || (c == ';'))
						{
						continue;
						}
					b = pos-1;
					state = 1;
					// Record the position of the next character
					// which begins the next address.  State 1 will
					// decide whether this address is an inner address
					// or an outer annotation.
					// Fall through
				case 1:
					// The next token begins at b, this is the char
					// after the comma or the beginning of the string
					if ((c == '<') && (e > b) && !inquotes) // can't have nested <'s
						{
						if (chars[b] == '"')
							{
							b++;
							}
						if (chars[e-1] == '"')
							{
							e--;
							}
						// Match; get out the user name
						// It can be a quoted string; the quotes are removed
						label = new String(chars,b,e-b);
						b = pos-1;
						// The address begins at the '<'
						state = 2;
						break;
						}
					else if( !Character.isWhitespace( c ) )
						{
						if( c == '"' )
							{
							inquotes = !inquotes;
							}
						// If we are at the end of a field
						if( ( !inquotes && ( c == ',' ) ) || ( c == ';' ) )
							{
							if( chars[b] == '<' )
								{
								b++;
								}
							if( chars[e - 1] == '>' )
								{
								e--;
								}
							value = new String( chars, b, e - b );
							state = 0;
							// exclude the comma at the end, we advance over it at the next call
							return true;
							}
						else if( ( c == '\\' ) && inquotes && ( pos < length ) )
							{
							pos++; // advance over the escaped character
							}
						}
					break;
				case 2:
					if (!Character.isWhitespace(c)) // We aren't looking for a space
						{
						// If we are at the end of a field
						if(((c == ',')||(c == ';')))
							{
							if (chars[b] == '<') b++;
							if (chars[e-1] == '>') e--;
							value = new String(chars,b,e-b);
							// exclude the comma at the end,
							// we advance over it at the next call
							state = 0;
							return true;
							}
						}
					break;
				}
			e = pos;
			}

		// Input that ends without a separator still yields its last address.
		if (b != e)
			{
			if (chars[b] == '<') b++;
			if(chars[e-1] == '>') e--;
			value = new String(chars,b,e-b);
			}

		return ( b != e );
		}

	/** Gets the email address that was read last.
	@return The address without its angle quotes.
	*/
	public String getValue()
		{
		return value;
		}

	/** Gets the name that preceded a email address.
	@return A label, possibly empty.
	*/
	public String getLabel()
		{
		return label;
		}
	}
