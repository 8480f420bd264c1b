/*
 * Reads values from an HtmlParser by path: evaluatePath moves the reader and returns its value,
 * and the other methods first build that path.
 */
package QualaRex;

class XmlPathHelper {

	public String evaluatePath(HtmlParser reader, String path) {

		if (reader.hasPath(path)) {

			try {

				reader.setPath(path);
				return reader.getValue();
			}
			catch(EncodingException ex) {
				//	Return none
			}
		}

		return "";
	}

	public String evaluateIndexedPath(HtmlParser reader, String path, int position) {
		// Positions are 0-based here but 1-based in the path: position 0 fills the first '%' with
		// 1.
		return evaluatePath(reader, formatPath(path, new int[] { position + 1 }));
	}
	
	public String evaluateJoinedPath(HtmlParser reader, String path1, String path2) {
		
		StringBuffer strBuffer = new StringBuffer();
		// An empty path1 becomes '/' plus the reader's name at '/': with 'doc' and path2 '/item',
		// '/doc/item'.
		if (path1.length() == 0) {
			
			try {
				
				reader.setPath( "/" );
			}
			catch(EncodingException ex) {
				//	Return none
				return "";
			}
			strBuffer.append( "/" );
			strBuffer.append(reader.getName());
		}
		else {
			
			strBuffer.append(path1);
		}
		strBuffer.append(path2);

		return evaluatePath(reader, strBuffer.toString());		
	}
	
	
	public static String formatPath(String path, int[] params) {
		
		String [] strParams = new String[params.length];
		for (int i = 0; i < params.length; ++i) {
			strParams[i] = String.valueOf(params[i]);
		}
		
		return formatTemplate(path, strParams);
	}

	public static String formatTemplate(String template, String[] params) {
						
		String path = "";
		
		int intTemplateLen = template.length();
		int intParamIndex = 0;
		for (int intPathIndex = 0; intPathIndex < intTemplateLen; ++intPathIndex) {
			
			if (template.charAt(intPathIndex) == '%') {
				if (intParamIndex < params.length) {
					path += params[intParamIndex];
				}
				// The character after each '%' is skipped, so '/a/%d' with 2 gives '/a/2'; surplus
				// '%' drop out.
				++intPathIndex;
				++intParamIndex;
			}
			else {
				path += template.charAt(intPathIndex);
			}
		}
				
		return path;
	}
	
	
	public int parseLeadingInt(String input) {
		
		if (input == null || input.length() == 0) {
			return 0;
		}
		
		// An optional '-' then digits up to the first non-digit: '-42x' gives -42, 'x' gives 0.
		int s = 1;
		int start = 0;
		
		if ('-' == input.charAt(0))	{
			s = -1;
			start = 1;
		}
		
		int n = 0;
		for (int i = start; i <input.length(); ++i) {
			
			if (input.charAt(i) < '0' || input.charAt(i) > '9') {
				break;
			}
			
			n = n*10 + (input.charAt(i) - '0') ;
		}
		return s * n;		
	}
	
}
