package QualaRex;

public class AzureLinkFormatter extends AttributeFormatter implements Formatter {


	public String describe() {
		return "<rsb:info title='[ rss:attr | azurelink(sharedkey, account, container, blob) ]' desc='Retrieves the link required for Azure.'>"+
		"<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />"+
		"<input name=sharedkey   desc='The shared key used to access Azure.' required=true />"+
		"<input name=account     desc='The account used to access Azure.' required=true />"+
		"<input name=container   desc='The name of the container.' required=true />"+
		"<input name=blob        desc='The name of the blob.' required=true />"+
		"<input name=contenttype desc='The optional content type of the file.' />"+
		"<output desc='The link required for Azure.'/>"+
		"</rsb:info>";
	}

	@Override
	public String formatSingle(String attrName, String[] parms) throws FunctionException {

		// Fewer than four parameters fail before any string is built; a fifth parameter is
		// optional and any beyond it are ignored.
		if (parms.length < 4)
			throw new FunctionException("missingparameters",
					"You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");

		// Only the key and the content type go through urlEncode; account, container and blob are
		// inserted exactly as given.
		String result = "mscs://" + parms[1] + ".blob.core.windows.net/" + parms[2] + "/" + parms[3] +
			  "?SharedKey=" + StringUtil.urlEncode(parms[0]);

		if (parms.length > 4)
			result += "&contentType=" + StringUtil.urlEncode(parms[4]);

		return result;

	}


}
