package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * What the script engine hands on: the inputs an rsb:info declares, and map-mode items, whose
 * values the result sets read by the position the key index gives.
 */
class ScriptItemsTest
{
	@Test
	void infoKeepsEveryInputAfterAnApostropheInAQuotedValue()
	{
		OperationInfo info = new OperationInfo("GetOfxData");
		info.parseString("<rsb:info desc='Gets data.'>"
			+ "<input name=user desc='Your user ID used when signing on to the OFX Financial Institution's service.' source='ofx_user' required=true/>"
			+ "<input name=ofxversion desc='The OFX API version.' default='102' required=true/>"
			+ "</rsb:info>");
		assertEquals(2, info.getInputs().size());
		MethodDefinition user = (MethodDefinition) info.getInputs().get(0);
		assertEquals("Your user ID used when signing on to the OFX Financial Institution's service.", user.description);
		assertTrue(user.required);
		assertEquals("102", ((MethodDefinition) info.getInputs().get(1)).defaultValue);
	}

	@Test
	void metadataRowsAreReadByKeyIndex() throws Exception
	{
		ColumnInfo4[] columns = { new ColumnInfo4("TABLE_SCHEM", 255, Types.VARCHAR), new ColumnInfo4("TABLE_CATALOG", 255, Types.VARCHAR) };
		ResultSet rs = new MetadataResultSet(new String[] { "OFX", "Bank", "Other", "Card" }, columns, null);
		assertTrue(rs.next());
		assertEquals("Bank", rs.getString("TABLE_CATALOG"));
		assertEquals("OFX", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("Card", rs.getString(2));
	}

	@Test
	void aMultiValueRowGivesTheValuesOfTheNameAskedFor() throws Exception
	{
		MultiValueItem row = new MultiValueItem();
		row.setParameter("Name", "a");
		row.addHeader("name", "b");
		row.setParameter("Other", "c");
		assertArrayEquals(new String[] { "a", "b" }, row.getValues("NAME"));
		assertEquals(2, row.getNames().length);
	}

	@Test
	void profileUpdateLeavesAFileItCannotParseUnchanged() throws Exception
	{
		Path dir = Files.createTempDirectory("profile");
		Path file = Files.createDirectories(dir.resolve("WEB-INF")).resolve("RSSBus.xml");
		String broken = "<RSSBusGlobalProfile><ofx_user>demo</ofx_user><proxy_server>gw</proxy_server>";
		Files.writeString(file, broken);
		RequestContext context = new RequestContext();
		context.getInputs().setAttribute("profile:color", "blue");
		RequestWrapper req = (RequestWrapper) Proxy.newProxyInstance(RequestWrapper.class.getClassLoader(), new Class[] { RequestWrapper.class },
			(proxy, m, a) -> switch (m.getName()) {
				case "getContext" -> context;
				case "getInput" -> a[0].equals("action") ? "update" : context.getInputs().getValue((String) a[0]);
				default -> m.isDefault() ? InvocationHandler.invokeDefault(proxy, m, a) : null;
			});
		assertThrows(FunctionException.class, () -> new ProfileStore2(dir + File.separator).execute(req));
		assertEquals(broken, Files.readString(file));
	}
}
