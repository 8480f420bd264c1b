package QualaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The parts of a query that a table script reads as _query.* values (criteria, order, limit,
 * columns) and the OFX start and end dates taken from the WHERE clause.
 */
class QueryPropertiesTest
{
	private static TableLookup lookup(String sql, ColumnValue2... params) throws Exception
	{
		Arguments amount = new Arguments(new AttributeItem("column"));
		amount.setParameter("ColumnName", "Amount");
		amount.setParameter("SystemDataType", "double");
		List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		columns.add(amount);
		Hashtable<String, List<ColumnMetadata>> byTable = new Hashtable<String, List<ColumnMetadata>>();
		byTable.put("banktransactions", columns);
		return new TableLookup(0, ColumnInfo6.parse(sql), byTable, Arrays.asList(params), new Hashtable(), null);
	}

	@Test
	void queryPartsAreHandedToTheScript() throws Exception
	{
		QueryPropertyResolver resolver = new QueryPropertyResolver();
		TableLookup query = lookup("SELECT Id, Amount FROM BankTransactions WHERE Amount > @min AND Memo = 'x' ORDER BY Amount DESC LIMIT 5",
			new ColumnValue2("min", "10"));
		assertEquals("(Amount > 10) AND (Memo = 'x')", resolver.resolveColumn("Criteria", query));
		assertEquals("Amount DESC", resolver.resolveColumn("OrderBy", query));
		assertEquals("5", resolver.resolveColumn("Limit", query));
		assertEquals("", resolver.resolveColumn("Offset", query));
		assertEquals("Id,Amount", resolver.resolveColumn("SelectColumns", query));
		assertEquals("BankTransactions", resolver.resolveColumn("Table", query));
		assertEquals("min", resolver.resolveColumn("ParameterNames", query));
	}

	@Test
	void ofxDatesComeFromTheWhereClause() throws Exception
	{
		OfxDateParameterResolver resolver = new OfxDateParameterResolver();
		TableLookup query = lookup("SELECT * FROM BankTransactions WHERE DatePosted >= '2024-01-01' AND DatePosted < @end",
			new ColumnValue2("end", "2024-02-01"));
		assertEquals("2024-01-01", resolver.resolveColumn("OFXStartDate", query));
		assertEquals("2024-02-01", resolver.resolveColumn("OFXEndDate", query));
		TableLookup other = lookup("SELECT * FROM BankTransactions WHERE Memo = 'x'");
		assertThrows(FunctionException.class, () -> resolver.resolveColumn("OFXStartDate", other));
	}
}
