package QualaRex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
