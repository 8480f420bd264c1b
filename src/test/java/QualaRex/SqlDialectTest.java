package QualaRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlDialectTest {

	@Test
	void dialectIsChosenByDriverThenByType() throws Exception {
		SqlDialect derby = SqlDialect.findByDriver("ORG.APACHE.DERBY.JDBC.EMBEDDEDDRIVER");
		assertTrue(derby instanceof DerbyDialect);
		assertNotSame(derby, SqlDialect.findByDriver("org.apache.derby.jdbc.EmbeddedDriver"));
		assertTrue(SqlDialect.findByDriver("org.sqlite.JDBC") instanceof SqliteDialect);
		assertNull(SqlDialect.findByDriver("org.example.Driver"));

		SqlDialect generic = SqlDialect.create(DatabaseType.Generic);
		generic.setDriverName("org.example.Driver");
		assertEquals("org.example.Driver", generic.getDriverClassName());
		assertTrue(SqlDialect.create(DatabaseType.SQLServer) instanceof SqlServerDialect);
	}

	@Test
	void rowLimitIsWrittenInEachEnginesForm() throws Exception {
		ColumnInfo6 query = ColumnInfo6.parse("SELECT a FROM T LIMIT 5");
		String derby = new DerbyDialect().format(query);
		assertTrue(derby.endsWith(" FETCH NEXT 5 ROWS ONLY"), derby);
		assertFalse(derby.contains("LIMIT"), derby);
		assertTrue(new SqliteDialect().format(query).endsWith("LIMIT 5"));
		assertTrue(new SqlServerDialect().format(query).startsWith("SELECT  TOP 5"));
		assertTrue(new AccessDialect().format(query).contains("TOP 5"));
	}

	@Test
	void postgresKeepsTrueBooleans() throws Exception {
		assertEquals(Boolean.TRUE, new PostgresDialect().convertParameter(Boolean.TRUE, java.sql.Types.BOOLEAN));
	}

	@Test
	void typesAndRenamesFollowTheEngine() throws Exception {
		DerbyDialect derby = new DerbyDialect();
		assertEquals("LONG VARCHAR", derby.getStringType(40000));
		assertEquals("varchar(10)", derby.getStringType(10));
		assertEquals("RENAME TABLE \"a\" TO \"b\"", derby.convertValue("a", "b"));
		assertEquals("ALTER TABLE [a] RENAME TO [b]", new SqliteDialect().convertValue("a", "b"));
		assertThrows(Exception.class, () -> new AccessDialect().convertValue("a", "b"));
		assertEquals("decimal(38, 38)", new GenericDialect().getDecimalType(50, 40));
	}

	@Test
	void sqliteTimestampKeepsThreeFractionDigits() throws Exception {
		assertEquals("2020-01-02T03:04:05.005", new SqliteDialect().convertParameter(
				java.sql.Timestamp.valueOf("2020-01-02 03:04:05.005"), java.sql.Types.TIMESTAMP));
	}
}
