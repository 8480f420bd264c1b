package QualaRex;

import java.io.IOException;
import java.util.Vector;

/**
 * Writes the OData metadata document (EDMX): each pushed item describes one entity set, named by
 * its name (or rss:title) attribute; its other attributes are the properties, typed as strings.
 */
class MetadataWriter implements RecordWriter2
{
	private static final String NS = "QualaRex.Data";
	private boolean started = false;
	private StringBuilder types = new StringBuilder();
	private StringBuilder sets = new StringBuilder();

	/**
	 * Before the first item (as FeedResponder drives the writers).
	 */
	public void writeEnd(RequestContext context) throws FunctionException
	{
		started = true;
	}

	public void process(RequestContext context, AttributeItem item) throws FunctionException
	{
		String name = item.getFirstValue("name", false);
		if (name == null)
			name = item.getFirstValue("rss:title", false);
		if (name == null)
			return;
		types.append("      <EntityType Name=\"").append(FileUtil2.escapeXml(name)).append("\">\n");
		Vector names = item.searchItems((String) null, false);
		for (int i = 0; i < names.size(); i++)
		{
			String p = (String) names.elementAt(i);
			if (p.equals("name") || p.startsWith("rss:") || p.startsWith("_"))
				continue;
			String local = p.indexOf(':') == -1 ? p : p.substring(p.indexOf(':') + 1);
			types.append("        <Property Name=\"").append(FileUtil2.escapeXml(local)).append("\" Type=\"Edm.String\" Nullable=\"true\"/>\n");
		}
		types.append("      </EntityType>\n");
		sets.append("        <EntitySet Name=\"").append(FileUtil2.escapeXml(name)).append("\" EntityType=\"").append(NS).append('.')
			.append(FileUtil2.escapeXml(name)).append("\"/>\n");
	}

	public void writeError(RequestContext context, FunctionException e) throws FunctionException
	{
		write(context, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><code>" + FileUtil2.escapeXml(e.getCode()) + "</code><message>"
			+ FileUtil2.escapeXml(e.getMessage()) + "</message></error>\n");
	}

	/**
	 * After the last item: the whole document.
	 */
	public void writeStart(RequestContext context) throws FunctionException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n");
		sb.append("<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\n");
		sb.append("  <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"1.0\">\n");
		sb.append("    <Schema Namespace=\"").append(NS).append("\" xmlns=\"http://schemas.microsoft.com/ado/2006/04/edm\">\n");
		sb.append(types);
		sb.append("      <EntityContainer Name=\"Data\" m:IsDefaultEntityContainer=\"true\">\n").append(sets).append("      </EntityContainer>\n");
		sb.append("    </Schema>\n  </edmx:DataServices>\n</edmx:Edmx>\n");
		write(context, sb.toString());
	}

	private void write(RequestContext context, String text) throws FunctionException
	{
		if (context.outputStream == null)
			return;
		try
		{
			context.outputStream.write(StringCodec2.toBytes(text));
			context.outputStream.flush();
		}
		catch (IOException e)
		{
			throw new FunctionException("rsb:write_response", "Unable to write the metadata: " + e.getMessage());
		}
	}
}
