/*
 * Creates JDBC objects, using JDBC 4 classes loaded by reflection when the runtime has
 * java.sql.NClob and built-in classes otherwise. checkJdbc4 detects the level, resolves and caches
 * the needed constructors in static fields, and returns the result; every factory calls it first
 * and then either invokes the cached constructor or constructs the fallback class directly.
 * Connections differ: both branches go through a reflected constructor, so the older path loads
 * only the connection class. checkJdbc4 is synchronized, so the constructor fields are filled
 * under one lock.
 */
package QualaRex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

public class JdbcFactory {
		
	/**
	 * After a successful check only one of these two is set: connectionCtor on the older path,
	 * connectionCtor4 on the JDBC 4 path.
	 */
	private static Constructor<?> connectionCtor = null;
	private static Constructor<?> connectionCtor4 = null;
	private static Constructor<?> emptyResultSetCtor = null;		
	private static Constructor<?> emptyResultSetIntCtor = null;		
	private static Constructor<?> cacheResultSetCtor = null;
	private static Constructor<?> proxyResultSetCtor = null;	
	private static Constructor<?> preparedStatementCtor = null;		
	private static Constructor<?> callableStatementCtor = null;
	private static Constructor<?> generalDescriptionListCtor = null;
	private static Constructor<?> generalDescriptionArrayCtor = null;
	private static Constructor<?> queryResultHashCtor = null;
	private static Constructor<?> queryResultHashNoFlagCtor = null;
	private static Constructor<?> queryResultListCtor = null;
	private static Constructor<?> statementCtor = null;

	private static boolean jdbc4Available = false;
		
	public static synchronized boolean checkJdbc4() throws SQLException
	{
		// A failed load leaves both connection constructors null, so the next call repeats the
		// whole detection and loading.
		if (connectionCtor != null || connectionCtor4 != null) return jdbc4Available;
		
		try
		{
			// NClob arrived with JDBC 4, so its presence alone decides the branch.
			Class.forName("java.sql.NClob");
			jdbc4Available = true;			
		}
		catch (Exception ex) { jdbc4Available = false; }
    	
		if (jdbc4Available)
		{
			try
			{
				// connectionCtor4 is resolved after all the other constructors, so the
				// early-return check above passes only once those have loaded. Any missing class
				// or signature here turns into an SqlStateException.
				emptyResultSetCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXEmptyResultSet").getConstructor();
				emptyResultSetIntCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXEmptyResultSet").getConstructor(int.class);
				cacheResultSetCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXCacheResultSet").getConstructor(TableMetadata.class,ResultSet.class);
				proxyResultSetCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXProxyResultSet").getConstructor(AbstractResultSet.class,ThrowingConsumer.class,ThrowingConsumer.class,OfxConnection.class);		
				preparedStatementCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXPreparedStatement").getConstructor(String.class,BaseConnection2.class);
				callableStatementCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXCallableStatement").getConstructor(String.class,BaseConnection2.class);
				generalDescriptionListCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXGeneralDescription").getConstructor(List.class,ColumnInfo4[].class,MetadataListener.class);
				generalDescriptionArrayCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXGeneralDescription").getConstructor(String[].class,ColumnInfo4[].class,MetadataListener.class);
				queryResultHashCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXQueryResult").getConstructor(List.class,Hashtable.class,ColumnInfo6.class,OfxConnection.class,boolean.class);
				queryResultHashNoFlagCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXQueryResult").getConstructor(List.class,Hashtable.class,ColumnInfo6.class,OfxConnection.class);
				queryResultListCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXQueryResult").getConstructor(List.class,List.class,OfxConnection.class);
				statementCtor = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXStatement").getConstructor(BaseConnection2.class);
				connectionCtor4 = Class.forName("cdata" + ".jdbc" + 4 + "." + "ofx" + ".JDBC4OFXConnection").getConstructor(OfxConnection.class);
			}
			catch (Exception ex) { throw new SqlStateException(ex.getMessage()); }
		}
		else
		{
			// On this path the JDBC 4 constructor fields stay null; every factory tests the
			// returned flag before touching them.
			try { connectionCtor = Class.forName("cdata" + ".jdbc" + "." + "ofx" + ".OFXConnection").getConstructor(OfxConnection.class); }
			catch (Exception ex) { throw new SqlStateException("Unable to load JDBC type: " + ex.getMessage()); }
		}
		
		return jdbc4Available;
	}
	
	private static String message(Exception ex)
	{
		// For example, a created object whose constructor throws SQLException("bad sql") yields
		// "bad sql" rather than the reflection wrapper's message.
		return (ex instanceof InvocationTargetException) ? ex.getCause().getMessage() : ex.getMessage();
	}

	public static AbstractResultSet emptyResult() throws SQLException
	{
		// If a reflected class does not implement the cast type, the ClassCastException is caught
		// below and reported like any other failure.
		boolean b = checkJdbc4();
		
		try
		{
			// Each factory wraps reflection and constructor failures in SqlStateException, keeping
			// only the message: for a failure inside the created object, that of its cause.
			if (b) return (AbstractResultSet) emptyResultSetCtor.newInstance();
			return new EmptyResultSet();
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static AbstractResultSet createEmptyResultSet(int type) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// The int is boxed for newInstance, and reflection unboxes it to match the int.class
			// signature resolved in checkJdbc4.
			if (b) return (AbstractResultSet) emptyResultSetIntCtor.newInstance(type);
			return new EmptyResultSet(type);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static AbstractResultSet createCacheResultSet(TableMetadata cache, ResultSet rs) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			if (b) return (AbstractResultSet) cacheResultSetCtor.newInstance(cache,rs);
			// Arguments here must stay in the order of the getConstructor signature in checkJdbc4,
			// TableMetadata then ResultSet, or newInstance fails at call time.
			return new ForwardingResultSet(cache,rs);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}

	public static AbstractResultSet createProxyResultSet(AbstractResultSet baseResultSet, ThrowingConsumer endFeed, ThrowingConsumer beginFeed, OfxConnection conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// endFeed comes before beginFeed, matching the two ThrowingConsumer slots in the
			// resolved signature.
			if (b) return (AbstractResultSet) proxyResultSetCtor.newInstance(baseResultSet,endFeed,beginFeed,conn);
			return new BaseProxyResultSet(baseResultSet,endFeed,beginFeed,conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static Connection createConnection(OfxConnection conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// There is no built-in connection class; the older branch also reflects, using
			// connectionCtor.
			if (b) return (Connection) connectionCtor4.newInstance(conn);
			return (Connection) connectionCtor.newInstance(conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}	
	
	public static PreparedStatement createPreparedStatement(String sql, BaseConnection2 conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// Both branches take the SQL text first and the connection second.
			if (b) return (PreparedStatement) preparedStatementCtor.newInstance(sql,conn);
			return new SqlPreparedStatement(sql,conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static CallableStatement createCallableStatement(String sql, BaseConnection2 conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// Both branches take the SQL text first and the connection second.
			if (b) return (CallableStatement) callableStatementCtor.newInstance(sql,conn);
			return new StoredProcCallableStatement(sql,conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static MetadataResultSet createGeneralDescription(List<ColumnMetadata> list, ColumnInfo4[] columns, MetadataListener gi) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// The List and String[] overloads resolve different constructors of the same JDBC 4
			// class, chosen by the static type of the first argument.
			if (b) return (MetadataResultSet) generalDescriptionListCtor.newInstance(list,columns,gi);
			return new MetadataResultSet(list,columns,gi);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}

	public static MetadataResultSet createGeneralDescription(String[] tables, ColumnInfo4[] columns, MetadataListener gi) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			if (b) return (MetadataResultSet) generalDescriptionArrayCtor.newInstance(tables,columns,gi);
			return new MetadataResultSet(tables,columns,gi);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static ListResultSet createQueryResult(List<ColumnMetadata> rows, Hashtable<String, List<ColumnMetadata>> children, ColumnInfo6 childCols, OfxConnection conn, boolean getAutoIncColumns) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// getAutoIncColumns is boxed and then unboxed to the boolean.class parameter; the
			// overload below has no flag and uses its own constructor.
			if (b) return (ListResultSet) queryResultHashCtor.newInstance(rows,children,childCols,conn,getAutoIncColumns);
			return new ListResultSet(rows,children,childCols,conn,getAutoIncColumns);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static ListResultSet createQueryResult(List<ColumnMetadata> rows, Hashtable<String, List<ColumnMetadata>> children, ColumnInfo6 childCols, OfxConnection conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			if (b) return (ListResultSet) queryResultHashNoFlagCtor.newInstance(rows,children,childCols,conn);
			return new ListResultSet(rows,children,childCols,conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}
	
	public static ListResultSet createQueryResult(List<ColumnMetadata> rows, List<ColumnMetadata> columns, OfxConnection conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// This overload takes a column list instead of a child table and maps to the
			// three-argument constructor.
			if (b) return (ListResultSet) queryResultListCtor.newInstance(rows,columns,conn);
			return new ListResultSet(rows,columns,conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}

	public static Statement createStatement(BaseConnection2 conn) throws SQLException
	{
		boolean b = checkJdbc4();
		
		try
		{
			// Statements wrap only the connection; the older path uses JdbcStatement.
			if (b) return (Statement) statementCtor.newInstance(conn);
			return new JdbcStatement(conn);
		}
		catch (Exception ex) { throw new SqlStateException(message(ex)); }
	}	
}
