/*
 * Exposes the session response as an attribute item named _response. Paths of the form name or
 * prefix:name are read or written against the response of the context that
 * RequestContext2.getContext() returned at construction. Reads serve redirect and buffer. Writes
 * handle statuscode, statusdescription, redirect, writefile, buffer and any header-prefixed name.
 * With no session context, reads return null and writes do nothing.
 */
package QualaRex;

import java.io.IOException;
import java.util.Vector;

class ResponseFeature extends BaseItem
{
	public static final String RESPONSE_PREFIX = "_response";
	public String pattern = "*";
	private RequestContext context = null;
	private SessionContext resolver = null;

	public ResponseFeature(RequestContext session)
	{
		context = session;
		// The context is captured once, so this item always addresses the response of the context
		// that was current at construction.
		resolver = RequestContext2.getContext();
		super.name2 = RESPONSE_PREFIX;
	}

	@Override
    public AttributeItem filterItem(String pFilterPattern, boolean bPartialMatch)
	{
		ResponseFeature filter = new ResponseFeature(context);
		filter.pattern = pFilterPattern;
		return filter;
	}

	@Override
    public String getAttributeValue(String path, boolean bDeep)
	{
		String ret = null;

		String prefix = "";

		String attributeName = path;

		// The path is split at the first colon: header:Content-Type gives prefix header and
		// attribute Content-Type. Only the prefix is lowercased; attribute names are compared
		// case-sensitively.
		int index = path.indexOf(':');

		if (index != -1)
		{
			prefix = path.substring(0, index).toLowerCase();
			attributeName = path.substring(index + 1);
		}

		if (attributeName.equals("redirect"))
		{
			if (resolver != null)
			{
				ret = resolver.getResponse().getText();
			}
		}
		else if (attributeName.equals("buffer"))
		{
			if (resolver != null)
			{
				ret = "" + resolver.getResponse().isOpen();
			}
		}

		return ret;
	}

	@Override
    public Vector searchItems(String pattern, boolean bDeep)
	{
		if (pattern == null)
		{
			pattern = "*";
		}

		Vector list = new Vector();

		String prefix = "";

		// The list is fixed and does not depend on pattern; buffer and statusdescription can be
		// set but are not listed.
		String [] attrNames = {"writefile", "header", "redirect", "statuscode"};

		for(int i = 0; i < attrNames.length; i++)
		{
			list.add(attrNames[i]);
		}

		return list;
	}

	@Override
    public void setAttribute(String path, String value) throws FunctionException
	{
		String prefix = "";

		String attributeName = path;

		int index = path.indexOf(':');

		if (index != -1)
		{
			prefix = path.substring(0, index).toLowerCase();
			attributeName = path.substring(index + 1);
		}

		// The header branch does not stop the checks below it, so header:statuscode sets a
		// response header and also the status level.
		if (prefix.equals("header") && resolver != null)
		{
			resolver.getResponse().setAttribute(attributeName, value);
		}

		if (attributeName.equals("statuscode") )
		{
			if (resolver != null)
			{
				// The int cast drops any fractional part of the parsed number.
				resolver.getResponse().setLevel((int)BooleanParser.parseNumber(value));
			}
		}
		else if (attributeName.equals("statusdescription"))
		{
			if (resolver != null)
			{
				resolver.getResponse().writeText(value);
			}
		}
		else if (attributeName.equals("redirect"))
		{
			if (resolver != null)
			{
				try
				{
					resolver.getResponse().writeRaw(value);
				}
				catch(IOException e)
				{
					throw new FunctionException("_response.redirect", "Could not redirect." + ExceptionText.describe(e));
				}
			}
		}
		else if (attributeName.equals("writefile"))
		{
			if (resolver != null)
			{
				// The path is resolved against the call context first, as FileFeed does for feed
				// files.
				value = FileUtil2.resolveContextPath(context, value);

				try
				{
					resolver.getResponse().writeComment(value);
				}
				catch(IOException e)
				{
					throw new FunctionException("_response.writefile", "Could not write the file to response." + ExceptionText.describe(e));
				}
			}
		}
		else if (attributeName.equals("buffer"))
		{
			if (resolver != null)
			{
				resolver.getResponse().setEnabled(BooleanParser.parseFlag(value));
			}
		}
	}
}
