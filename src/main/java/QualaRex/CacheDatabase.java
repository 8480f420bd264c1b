package QualaRex;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;

public class CacheDatabase {

	private static final String CACHE_FILE = "cache.db";
	private static final String MASTER_TABLE = "sqlite_master";

	private CacheDatabase() {
	}

	/**
	 * A directory location gets the cache file name appended, e.g. "/tmp/data" becomes
	 * "/tmp/data/cache.db"; any other location, including null, is passed through unchanged.
	 */
	public static SqliteConnection openDatabase(final String location) throws ClassNotFoundException, SQLException {
		String path = location;
		if (path != null && new File(path).isDirectory()) {
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			path = path + CACHE_FILE;
		}
		return new SqliteConnection(path);
	}

	/**
	 * Looks the name up in sqlite_master and returns true if at least one row comes back.
	 */
	public static boolean tableExists(final SqliteConnection database, final String tableName) throws SQLException {
		String query = buildSelectSql(MASTER_TABLE, "[name]=\"" + tableName + "\"");
		database.prepare(query);
		database.executeQuery();
		return database.next();
	}

	public static String buildSelectSql(final String tableName, final String whereClause) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM ").append(tableName);
		// A null or empty clause adds no WHERE, e.g. ("t", null) gives "SELECT * FROM t;".
		if (whereClause != null && !whereClause.equals("")) {
			query.append(" WHERE ").append(whereClause);
		}
		query.append(";");
		return query.toString();
	}

	public static void dropTable(final SqliteConnection database, final String tableName) throws SQLException {
		database.prepare("DROP TABLE IF EXISTS " + tableName + " ;");
		database.executeUpdate();
	}

	public static void executeStatement(final SqliteConnection database, final String sql) throws SQLException {
		// Any open statement is closed before the new one is prepared.
		if (database.hasStatement()) {
			database.closeStatement();
		}
		database.prepare(sql);
		database.executeUpdate();
	}

	public static void executeWithParams(final SqliteConnection database, final String sql, final Vector params)
			throws SQLException {
		database.prepare(sql);
		// Parameters are bound in Vector order, so they must line up with the placeholders in sql.
		for (int i = 0; i < params.size(); i++) {
			database.addParameter(params.get(i));
		}
		database.executeUpdate();
	}

	public static void closeQuietly(final SqliteConnection database) {
		try {
			if (database != null) {
				database.close();
			}
		} catch (Exception ex) {
		}
	}

	public static void applyPragmas(final SqliteConnection database) throws SQLException {
		if (database == null) {
			return;
		}
		executeStatement(database, "PRAGMA journal_mode = OFF;");
		executeStatement(database, "PRAGMA synchronous = OFF;");
		executeStatement(database, "PRAGMA auto_vacuum = 1;");
		executeStatement(database, "PRAGMA count_changes = 0;");
	}

	public static void createTable(final SqliteConnection database, final Vector headers, final String tableName)
			throws SQLException {
		// Null or empty headers create nothing; otherwise every column is TEXT, e.g. headers [a,
		// b] for t give "CREATE TABLE [t] ([a] TEXT,[b] TEXT);".
		if (headers == null || headers.size() <= 0) {
			return;
		}
		StringBuffer statement = new StringBuffer();
		statement.append("CREATE TABLE [" + tableName + "] (");
		for (int i = 0; i < headers.size(); i++) {
			String header = (String) headers.get(i);
			if (i > 0) {
				statement.append(",");
			}
			statement.append("[" + header + "] TEXT");
		}
		statement.append(");");
		executeStatement(database, statement.toString());
	}

	public static String buildInsertSql(final String tableName, final Vector headers) {
		// Returns null for no headers; one placeholder is written per header, e.g. [a, b] for t
		// give "INSERT INTO [t] ([a],[b]) VALUES (?,?);".
		if (headers == null || headers.size() <= 0) {
			return null;
		}
		StringBuffer statement = new StringBuffer();
		statement.append("INSERT INTO [" + tableName + "] (");
		for (int i = 0; i < headers.size(); i++) {
			String header = (String) headers.get(i);
			if (i > 0) {
				statement.append(",");
			}
			statement.append("[" + header + "]");
		}
		statement.append(") VALUES (");
		for (int i = 1, j = 0; j < headers.size(); i++, j++) {
			if (j > 0) {
				statement.append(",");
			}
			statement.append("?");
		}
		statement.append(");");
		return statement.toString();
	}
}
