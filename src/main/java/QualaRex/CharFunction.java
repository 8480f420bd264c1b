package QualaRex;

/**
 Implementation of the CHAR function.
 */
public class CharFunction extends FormatterBase implements Function
{
	public String getInfo()
	{

        return "<rsb:info title='CHAR(integer_expression)' "+
               "desc='Converts the integer ASCII code to the corresponding character.'>"+
               "<ns prefix=SqlString "+
               "        name=http://www.vendor.example/formatters/string />"+
               "<input name='integer_expression' "+
               "desc='The integer from 0 through 255.' req=true />"+
               "<output desc='The character corresponding to the specified ASCII code. "+
               "A value of null is returned if the integer is not in the range from 0 to 255.'/>"+
               "</rsb:info>";
	}

	@Override
	public String format( String[] args ) throws FunctionException{

		if ( args.length != 1 ){
			throw new FunctionException( "CHAR",
				ErrorFactory.localize( "You must set one parameter."));
		}

		if ( args[ 0 ] == null ){
			return "\u0000";
		}

		int k = -1;
		try{
			k = Integer.parseInt( args[ 0 ] );
		}catch( Exception x ){
		}
		if ( k>=0 && k<=255){
			return "" + (char)k;
		}

		return null;
	}
}
