package QualaRex;

/**
 * The OData service document in JSON ({"d":{"EntitySets":[...]}}): the collections the Atom
 * service writer lists, written as JSON.
 */
class JsonServiceWriter extends AtomServiceWriter
{
	private boolean first = true;

	@Override
	protected void writeServiceHeader(String titleName, String linkValue)
	{
		buffer.append("{\"d\":{\"EntitySets\":[");
		first = true;
	}

	@Override
	protected void writeCollection(String name)
	{
		if (!first)
			buffer.append(',');
		first = false;
		buffer.append(StringUtil.quoteJson(name == null ? "" : name));
	}

	@Override
	protected void writeFooter()
	{
		buffer.append("]}}");
	}

	@Override
	protected String getContentType()
	{
		return "application/json;charset=utf-8";
	}
}
