/*
 * Implements CallableStatement for a stored-procedure call on top of SqlPreparedStatement. Inputs
 * are appended to the executor's parameter list, named either by the index as text or by the
 * caller's name, and a repeated named bind replaces the earlier entry. execute and executeQuery
 * then keep a copy of the statement's result set on its first row. Each supported output getter
 * checks readiness, index and out mode before reading the column that carries the parameter's
 * name. Names, modes, count and registered types all come from the one ProcParamMetaData that
 * getParameterMetaData builds on first use.
 */
package QualaRex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;

/**
 * CallableStatement over a stored-procedure call. Named and indexed inputs go into the executor's
 * parameter list, and output values are read by name from a copy of the first result row.
 */
public class StoredProcCallableStatement extends SqlPreparedStatement implements CallableStatement {
	
	/**
	 * Created lazily by getParameterMetaData and never reset in this class, so registered out
	 * types and the parameter count persist across executions and clearParameters.
	 */
	private ProcParamMetaData paramMetaData = null;
	/**
	 * The copied result row read by every output getter; null until execute or executeQuery
	 * fetches it, and set back to null by closeResultSet after a row-less result, on close and on
	 * clearParameters. checkOutParameter refuses reads while it is null.
	 */
	private ResultSet resultSet = null;
	/**
	 * Upper-cased names bound through the named setters; removeNamedParameter scans the executor
	 * list only for names found here, and clearParameters empties it.
	 */
	private HashSet<String> uppercaseParamNames = new HashSet<String>(); //Used in setFooXXX functions

	/**
	 * The executor and its query engine both receive the same command type here, before any
	 * parameter is bound; if one changes, change the other with it.
	 */
	public StoredProcCallableStatement(String sql, BaseConnection2 connection) throws SQLException {
		super(sql, connection);

		// Support proc parameters metadata
    	executor.commandType = 4;
    	executor.queryEngine.setCommandType(4);
	}

	//NString functions
    public String getNString(int parameterIndex) throws SQLException {
		// Both getNString overloads reuse getString, so they carry the same readiness and out-mode
		// checks.
		return getString(parameterIndex);
	}


	public String getNString(String parameterName) throws SQLException {
		return getString(parameterName);
	}


	//String functions
	@Override
    public String getString(int parameterIndex) throws SQLException {
		
		// The copied row is read by column name, so the index is first checked and then mapped to
		// its parameter name; the index-based getters below follow the same steps.
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getString(name);
	}

	@Override
    public String getString(String parameterName) throws SQLException {
		
		// The name is matched case-insensitively by findParameterIndex for the check, but the
		// result set is then read with the name exactly as the caller wrote it; every by-name
		// getter works this way.
		checkOutParameter(parameterName);
		
		return resultSet.getString(parameterName);
	}


	@Override
    @SuppressWarnings("hiding")
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {

		// The type code stored here is what getStoredProcObject later switches on. The cast holds
		// because getParameterMetaData in this class only ever returns a ProcParamMetaData.
		checkParameterIndex(parameterIndex);

		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		paramData.setParamTypeCode(parameterIndex, sqlType);
	}
	
	@Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {

		// The name resolves to a 1-based index first, so an unknown name throws before any type is
		// recorded.
		int index = findParameterIndex(parameterName);
		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		paramData.setParamTypeCode(index, sqlType);

	}

	@Override
    public void registerOutParameter(int parameterIndex, int sqlType, @SuppressWarnings("unused") int scale) throws SQLException {
		// This overload and the three below keep only the type code; scale and typeName are
		// discarded.
		registerOutParameter(parameterIndex, sqlType);
	}


	@Override
    public void registerOutParameter(int parameterIndex, int sqlType,
			@SuppressWarnings("unused") String typeName) throws SQLException {
		registerOutParameter(parameterIndex, sqlType);
	}
	
	@Override
    public void registerOutParameter(String parameterName, int sqlType, @SuppressWarnings("unused") int scale) throws SQLException {
		registerOutParameter(parameterName, sqlType);
	}
	
	@Override
    public void registerOutParameter(String parameterName, int sqlType, @SuppressWarnings("unused") String typeName) throws SQLException {
		registerOutParameter(parameterName, sqlType);
	}


	private void checkOutParameter(String parameterName) throws SQLException {
		// Name lookup runs before the other checks, so an unknown name reports the
		// missing-parameter error even when no result set is ready yet.
		checkOutParameter(findParameterIndex(parameterName));
	}


	private void checkOutParameter(int parameterIndex) throws SQLException {
		// The order is result set present, then the index check, then mode. Only a mode equal to
		// parameterModeOut passes; any other mode, in-out included, is refused.
		if (resultSet == null) {
			throw new SqlStateException(ErrorFactory.getMessage("Result set is not ready."));
		}
		checkParameterIndex(parameterIndex);
		if (getParameterMetaData().getParameterMode(parameterIndex) != ParameterMetaData.parameterModeOut) {
			throw new SqlStateException(ErrorFactory.getMessage("Parameter at index [{0}] is not an output parameter.", parameterIndex));
		}
	}


	private int findParameterIndex(String parameterName) throws SQLException {
		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		// Matching ignores case and counts from 1; the first match wins, so 'Total' finds index 2
		// when the metadata lists 'x' and then 'TOTAL'. The error shows the lower-cased name.
		String name = parameterName.toLowerCase();
		int count = paramData.getParameterCount();
		for (int idx = 1; idx <= count; ++idx) {
			if (paramData.getParameterName(idx).toLowerCase().equals(name)) {
				return idx;
			}
		}
		throw new SqlStateException(ErrorFactory.getMessage("No parameter named [{0}] was found.", name));
	}



	/**
	 * Returns the metadata's name for an index, which is the column name the output getters read.
	 */
	private String getParameterName(int parameterIndex) throws SQLException {
		checkParameterIndex(parameterIndex);
		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		return paramData.getParameterName(parameterIndex);
	}


	//InputStream functions

	public void setAsciiStream(String parameterName, @SuppressWarnings("unused") InputStream x, @SuppressWarnings("unused") int length) throws SQLException {
		// Stream and reader setters with an int length throw before anything is passed to
		// logBinding or bound.
		throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
	}


	private void storeIndexedParameter(int parameterIndex, Object x){
		// Passes the value to logBinding, calls the inherited clearBinding for this index, then
		// appends an entry named by the index digits, so index 3 becomes '3'. uppercaseParamNames
		// is not updated for indexed binds.
		super.logBinding(parameterIndex, x);
		clearBinding(parameterIndex);
		executor.getParameters().add(new ColumnValue2("" + parameterIndex, x));
	}

	private void storeNamedParameter(String parameterName, Object x) {

		// Any earlier entry for the same name, in any letter case, is removed before the new one
		// is appended, so binding 'Amount' then 'AMOUNT' leaves one entry holding the second
		// value.
		super.logBinding(parameterName, x);
		removeNamedParameter(parameterName);
		executor.getParameters().add(new ColumnValue2(parameterName, x));
	}


	private void removeNamedParameter(String parameterName) {

		// The list is scanned only when the upper-cased name was recorded before; the first match
		// is removed and the scan stops. The name is recorded afterwards in every case, so the
		// next bind for it will scan.
		String paramNameUppercase = parameterName.toUpperCase();
		if (uppercaseParamNames.contains(paramNameUppercase)) {

			for (int i = 0; i < executor.getParameters().size(); ++i) {

				if ( executor.getParameters().get(i).name.toUpperCase().equals(paramNameUppercase)) {

					executor.getParameters().remove(i);
					break;
				}
			}
		}

		uppercaseParamNames.add(paramNameUppercase);
	}


	//BigDecimal functions
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		// Named setters store the Java value as given, boxed for primitives, with no type
		// conversion or index check; a name not in the metadata is still bound.
		storeNamedParameter(parameterName, x);
	}

	//InputStream functions
	public void setBinaryStream(@SuppressWarnings("unused") String parameterName, @SuppressWarnings("unused") InputStream x, @SuppressWarnings("unused") int length) throws SQLException {
		// Binary streams by name are refused; the throw comes before any binding.
		throw new SqlStateException("Feature is not supported.");
	}

	//Boolean functions
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Byte functions
	public void setByte(String parameterName, byte x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Byte array functions
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		String val = "";
		for (byte b : x){
			val += String.valueOf(b);
		}
		storeNamedParameter(parameterName, val);
	}

	//Reader functions
	public void setCharacterStream(@SuppressWarnings("unused") String parameterName, @SuppressWarnings("unused") Reader reader, @SuppressWarnings("unused") int length) throws SQLException {
		throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
	}

	//Date functions
	public void setDate(String parameterName, Date x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	public void setDate(String parameterName, Date x,
			Calendar cal) throws SQLException {
		// The date is read in the calendar's zone; the caller's Date is left as it is.
		if (x != null && cal != null)
			x = DateFormatter.toSqlDate(x, cal);
		storeNamedParameter(parameterName, x);
	}

	//Double functions
	public void setDouble(String parameterName, double x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Float functions
	public void setFloat(String parameterName, float x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Integer functions
	public void setInt(String parameterName, int x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Long functions
	public void setLong(String parameterName, long x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//NString functions
	public void setNString(String parameterName, String x) throws SQLException {
		// Binds through setString, so national strings are passed to logBinding and stored exactly
		// like ordinary strings.
		setString(parameterName, x);
	}

	//null functions
	@SuppressWarnings({"unused", "hiding"})
	public void setNull(String parameterName, int sqlType) throws SQLException {
		// Passes null to logBinding and removes any earlier binding for the name but appends
		// nothing, so the parameter ends up absent from the list rather than bound to a null
		// entry; sqlType is not read.
		super.logBinding(parameterName, null);
		removeNamedParameter(parameterName);
	}

	public void setNull(String parameterName, @SuppressWarnings("unused") int sqlType, @SuppressWarnings("unused") String typeName) throws SQLException {
		// Same as the two-argument form; neither sqlType nor typeName is read.
		super.logBinding(parameterName, null);
		removeNamedParameter(parameterName);
	}

	//Object functions
	public void setObject(String parameterName, Object x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	public void setObject(String parameterName, Object x,
			@SuppressWarnings("unused") int targetSqlType) throws SQLException {
		// targetSqlType here, and targetSqlType and scale in the next overload, are ignored; x is
		// bound as given.
		storeNamedParameter(parameterName, x);
	}

	public void setObject(String parameterName, Object x, @SuppressWarnings("unused") int targetSqlType,
			@SuppressWarnings("unused") int scale) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Short functions
	public void setShort(String parameterName, short x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//String functions
	public void setString(String parameterName, String x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	//Time functions
	public void setTime(String parameterName, Time x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	public void setTime(String parameterName, Time x,
			Calendar cal) throws SQLException {
		// With both x and cal present, x is widened to a Timestamp, converted by
		// DateFormatter.toSqlTimestamp for the calendar, and narrowed back to a Time from its
		// milliseconds; a null x or cal binds x unchanged.
		if (x != null && cal != null)
			x = new Time(DateFormatter.toSqlTimestamp(new Timestamp(x.getTime()), cal).getTime());
		storeNamedParameter(parameterName, x);
	}

	//Timestamp functions
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		storeNamedParameter(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x,
			Calendar cal) throws SQLException {
		// A null x or cal skips the calendar conversion, so x is bound unchanged.
		if (x != null && cal != null)
			x = DateFormatter.toSqlTimestamp(x, cal);
		storeNamedParameter(parameterName, x);
	}

	//Javasoft functions
	public void setURL(@SuppressWarnings("unused") String parameterName, @SuppressWarnings("unused") URL val) throws SQLException {
		// URL values are refused here and in both getURL overloads.
		throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
	}

	//Shared functions
	private void checkParameterIndex(int parameterIndex) throws SQLException {
		// Range checking is left to ProcParamMetaData.checkIndex on the shared metadata object.
		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		paramData.checkIndex(parameterIndex);
	}

	//Float functions

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		// Indexed setters run the index check before binding; the named setters above skip it.
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Integer functions

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Long functions

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Object functions

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}

	//Short functions

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//String functions

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Time functions

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	@Override
	public void setTime(int parameterIndex, Time x,
			Calendar cal) throws SQLException {
		checkParameterIndex(parameterIndex);
		// Same widen, convert and narrow path as the named overload, run after the index check.
		if (x != null && cal != null)
			x = new Time(DateFormatter.toSqlTimestamp(new Timestamp(x.getTime()), cal).getTime());
		storeIndexedParameter(parameterIndex, x);
	}


	//Timestamp functions

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	@Override
	public void setTimestamp(int parameterIndex, Timestamp x,
			Calendar cal) throws SQLException {
		checkParameterIndex(parameterIndex);
		// Converted through DateFormatter.toSqlTimestamp only when both x and cal are non-null.
		if (x != null && cal != null)
			x = DateFormatter.toSqlTimestamp(x, cal);
		storeIndexedParameter(parameterIndex, x);
	}


	//Date functions

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	@Override
	public void setDate(int parameterIndex, Date x,
			Calendar cal) throws SQLException {
		checkParameterIndex(parameterIndex);
		// The index check runs before the calendar conversion.
		if (x != null && cal != null)
			x = DateFormatter.toSqlDate(x, cal);
		storeIndexedParameter(parameterIndex, x);
	}


	//Double functions

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Byte functions

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}


	//Byte array functions

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		checkParameterIndex(parameterIndex);
		String val = "";
		for (byte b : x){
			val += String.valueOf(b);
		}
		storeIndexedParameter(parameterIndex, val);
	}


	//Boolean functions

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		checkParameterIndex(parameterIndex);
		storeIndexedParameter(parameterIndex, x);
	}

	//Integer functions

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		
		// The int comes straight from the copied row's getInt; call wasNull afterwards to tell a
		// SQL NULL apart, since wasNull asks the same result set.
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getInt(name);

	}



	@Override
	public int getInt(String parameterName) throws SQLException {

		checkOutParameter(parameterName);

		return resultSet.getInt(parameterName);
	}

	//Array functions
	@Override
	public Array getArray(int i) throws SQLException {
		// Array, Blob, Bytes, Clob, Ref and URL getters throw at once, before any readiness or
		// index check.
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public Array getArray(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//BigDecimal functions

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getBigDecimal(name);
	}


	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getBigDecimal(parameterName);
	}


	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException{
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getBigDecimal(name, scale);
	}



	//Blob functions
	@Override
	public Blob getBlob(int i) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//Boolean functions

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getBoolean(name);
	}


	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getBoolean(parameterName);
	}


	//Byte functions
	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getByte(name);
	}


	@Override
	public byte getByte(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getByte(parameterName);
	}


	//Byte array functions
	@Override
	public byte[] getBytes(int i) throws SQLException {
		// Byte arrays cannot be read back by index or name, although setBytes accepts them.
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//Clob functions
	@Override
	public Clob getClob(int i) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public Clob getClob(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}



	//Date functions

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getDate(name);
	}


	@Override
	public Date getDate(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getDate(parameterName);
	}



	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {

		// The calendar goes to the result set unchanged; unlike the calendar setters, no
		// DateFormatter conversion runs on reads.
		checkOutParameter(parameterIndex);

		String name = getParameterName(parameterIndex);
		return resultSet.getDate(name, cal);
	}



	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {

		checkOutParameter(parameterName);

		return resultSet.getDate(parameterName, cal);
	}


	//Double functions

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getDouble(name);
	}


	@Override
	public double getDouble(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getDouble(parameterName);
	}


	//Float functions

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getFloat(name);
	}


	@Override
	public float getFloat(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getFloat(parameterName);
	}


	//Long functions

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getLong(name);
	}


	@Override
	public long getLong(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getLong(parameterName);
	}



	//Object functions
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		
		// Once the checks pass, the Java type is chosen by getStoredProcObject from the registered
		// type code.
		checkOutParameter(parameterIndex);
		return getStoredProcObject(getParameterName(parameterIndex));
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		return getStoredProcObject(parameterName);
	}


	/**
	 * Public, so callers may fetch by name directly; it runs the out-parameter check itself, so
	 * direct calls are checked too.
	 */
	public Object getStoredProcObject(String name) throws SQLException{
		
		checkOutParameter(name);
		
		// A SQL NULL is caught first, so a null out value returns null whatever type was
		// registered, binary types included.
		if (resultSet.getObject(name) == null){
			return null;
		}

		// The switch uses the type code that registerOutParameter stored through setParamTypeCode.
		int index = findParameterIndex(name);
		ProcParamMetaData paramData = (ProcParamMetaData) getParameterMetaData();
		int dataType = paramData.getParamTypeCode(index);
		switch(dataType) {
		case Types.INTEGER:
			return getInt(name);
		// TINYINT and SMALLINT come back as Integer, not Byte or Short; BIGINT comes back as Long.
		case Types.TINYINT:
		case Types.SMALLINT:
			return getInt(name);
		case Types.BIGINT:
			return getLong(name);
		case Types.DECIMAL:
		case Types.NUMERIC:
			// DECIMAL and NUMERIC are read as text and parsed: '12.50' gives BigDecimal 12.50, an
			// empty string gives 0, and text that is not a number raises 'Bad number format'.
			String value = getString(name);
			if (value != null) {
				if (value.length() == 0) {
					return new BigDecimal(0);
				}
				else {
					try {
						return new BigDecimal(value);
					}
					catch (NumberFormatException numberFormatEx) {
						throw new SqlStateException(ErrorFactory.getMessage("Bad number format: [{0}].", name, name));
					}
				}
			}
			else {
				return null;
			}
		// FLOAT and REAL become Float, and DOUBLE becomes Double.
		case Types.FLOAT:
		case Types.REAL:
			return getFloat(name);
		case Types.DOUBLE:
			return getDouble(name);
		case Types.BIT:
		case Types.BOOLEAN:
			return getBoolean(name);
		case Types.DATE:
			return getDate(name);
		case Types.TIME:
			return getTime(name);
		case Types.TIMESTAMP:
			return getTimestamp(name);
		// Binary types throw only for a non-null value, because the null check above has already
		// returned for null.
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
		// Character types and any code not listed, such as Types.OTHER, fall back to getString.
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
		case Types.CHAR:
		default:
			return getString(name);
		}
	}


	@Override
	public Object getObject(int parameterIndex,
			@SuppressWarnings("unused") Map<String, Class<?>> map) throws SQLException {
		// Type maps are not supported for either getObject overload.
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public Object getObject(String parameterName,
			@SuppressWarnings("unused") Map<String, Class<?>> map) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//Ref functions
	@Override
	public Ref getRef(int i) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public Ref getRef(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//Short functions

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getShort(name);
	}


	@Override
	public short getShort(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getShort(parameterName);
	}


	//Time functions

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getTime(name);
	}


	@Override
	public Time getTime(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getTime(parameterName);
	}



	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {

		checkOutParameter(parameterIndex);

		String name = getParameterName(parameterIndex);
		// As with getDate, the calendar is handed to the result set unchanged.
		return resultSet.getTime(name, cal);
	}


	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {

		checkOutParameter(parameterName);

		return resultSet.getTime(parameterName, cal);
	}



	//Timestamp functions
	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		
		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getTimestamp(name);
	}


	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		
		checkOutParameter(parameterName);
		
		return resultSet.getTimestamp(parameterName);
	}



	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal)	throws SQLException {

		checkOutParameter(parameterIndex);
		
		String name = getParameterName(parameterIndex);
		return resultSet.getTimestamp(name, cal);
	}



	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {

		checkOutParameter(parameterName);

		return resultSet.getTimestamp(parameterName, cal);
	}


	//Javasoft functions
	@Override
	public URL getURL(int i) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	@Override
	public URL getURL(String parameterName) throws SQLException {
		throw new SqlStateException( ErrorFactory.getMessage("Feature is not supported.") );
	}


	//Shared functions
	@Override
	public boolean wasNull() throws SQLException {
		// Returns false instead of throwing when no copied result set exists, e.g. before execute
		// or after a result with no rows.
		return ((resultSet != null) ? resultSet.wasNull() : false);
	}

	
	//Statement function overrides
	@Override
	public void close() throws SQLException {
		// The statement is closed first, then the copy; closeResultSet clears the field even if
		// closing the copy throws.
		super.close();
		closeResultSet();
	}


	@Override
	public void clearParameters() throws SQLException {

		// The name set is emptied with the inherited clear so later named binds start fresh, and
		// the copied result is dropped, so out values from the last run are no longer readable.
		uppercaseParamNames.clear();
		super.clearParameters();
		closeResultSet();
	}


	@Override
	public boolean execute() throws SQLException {

		// The base execute runs first and its boolean is returned unchanged; fetchResultSet then
		// takes the copy the output getters need.
		boolean result = super.execute();
		fetchResultSet();
		return result;
	}


	@Override
	public ResultSet executeQuery() throws SQLException {

		// The caller receives the original result set; the output getters read only the separate
		// copy.
		ResultSet rs = super.executeQuery();
		fetchResultSet();
		return rs;
	}

	
	/**
	 * Requires getResultSet to hand back an OfxResultSet, or the cast throws ClassCastException.
	 * Only the first row matters: with no row the copy is closed and the field cleared, so output
	 * getters report that the result set is not ready.
	 */
	private void fetchResultSet() throws SQLException {

		//Suck in the result into a secondary resultset.
		resultSet = ((OfxResultSet) getResultSet()).copy();
		// next() places the copy on its first row, which all output getters read.
		if (resultSet.next() == false) {
			closeResultSet();
		}			
	}
	
	
	private void closeResultSet() throws SQLException {
		// The finally block nulls the field even when close throws, so a failed close still leaves
		// the statement not ready for output reads.
		try {
			if (resultSet != null) resultSet.close();
		} finally {
			resultSet = null;
		}
	}

	
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
		super.isStrict();
		// Built once and cached, so the count below is set at most once here and later calls
		// return the same object.
		if (paramMetaData == null) {
			paramMetaData = new ProcParamMetaData(compiledParts);
		
			
			//Pre-size the metadata with the parameter count of the parsed statement
			if (AppSettings.instance.getBooleanOrDefault("ParseSql", true)){
				if (parsedStatement != null){
					final int intCount = parsedStatement.columns.size();
					paramMetaData.setParameterCount(intCount);
				}
			}
			
		}
		return paramMetaData;
	}

	// JDBC 4 members: this statement supports none of them.

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	/**
	 * getObject with a target Class is refused, so callers must use the typed getters or getObject
	 * without a class.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public RowId getRowId(int parameterIndex) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	/**
	 * All stream, reader and LOB setters by name throw at once; logBinding is not called and no
	 * earlier binding is removed.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setBlob(String parameterName, InputStream x, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setBlob(String parameterName, InputStream x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setBlob(String parameterName, Blob x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setClob(String parameterName, Reader reader) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setClob(String parameterName, Clob x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setNClob(String parameterName, NClob x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	/**
	 * RowId and SQLXML reads, and their by-name writes, are refused.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}

	public void setSQLXML(String parameterName, SQLXML x) throws SQLException
	{
		throw new SqlStateException("Feature is not supported.");
	}
}
