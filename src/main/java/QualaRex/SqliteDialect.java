/*
 * Adapts generic SQL generation to SQLite. It maps abstract column types to SQLite type names,
 * formats date and time parameters as text and quotes identifiers with brackets.
 * buildCreateTableSql reparses the statement text and validates the autoincrement rules. It moves
 * the primary key into the autoincrement text, can optionally rewrite DATEPART calls in a SELECT
 * to strftime, and renders the result with the dialect's quoter. format calls it without the
 * DATEPART rewrite. Capability flags report that LIMIT, DROP COLUMN and batching are unsupported,
 * while parameters, autoincrement and COMMENT ON are supported.
 */
package QualaRex;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>SqliteDialect</code> encapsulates slight differences in using SQLite database.
 */
class SqliteDialect extends SqlDialect
{
    /** SQLite Driver Class Name */
    public final static String DRIVER_CLASS	= "org.sqlite.JDBC";

    /**
     * Both formatters belong to the instance and use the JVM default time zone; newDialect gives
     * each new dialect its own pair.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	public SqliteDialect ()
	{
	}
	
	@Override
	public String getDriverClassName ()
	{
		return DRIVER_CLASS;
	}

    @Override
    public Object convertParameter (Object value, int sqlType)
            throws SQLException
    {
        // Null is returned at once and never reaches the base converter.
        if (value == null)
            return null;

        // Dates and timestamps bound to DATE or TIMESTAMP columns are stored as text such as
        // 2020-01-02T03:04:05.600; other values fall through to the base dialect.
        if ((sqlType == Types.TIMESTAMP || sqlType == Types.DATE) && value instanceof Date)
            return dateTimeFormat.format(value);

        // Time values are stored as text in the HH:mm:ss.SSS form.
        if (sqlType == Types.TIME && value instanceof Time)
            return timeFormat.format(value);

        return super.convertParameter(value, sqlType);
    }

    @Override
    public String getTimestampType()
	{
		return "datetime";
	}

    @Override
    public String getDateType()
    {
        // DATE uses the same type name as TIMESTAMP, so both column kinds share one type and the
        // one text format in convertParameter.
        return "datetime";
    }

	@Override
	public String getDoubleType()
	{
		return "double";
	}

	@Override
	public boolean supportsLimit ()
	{
		// Returns false, so code that checks this flag must not emit LIMIT for SQLite.
		return false;
	}

	@Override
	public String getDecimalType (int p, int s)
	{
		// Precision and scale are ignored, so every decimal column gets the bare decimal type.
		return "decimal";
	}

    @Override protected int getMaxScale() {
        return 31;
    }

	@Override
	public String getLongType()
	{
		return "bigint";
	}

	@Override
	public String getIntegerType()
	{
		return "integer";
	}

    @Override
    public String getByteType()
    {
        return "tinyint";
    }

    @Override
    public String getShortType()
    {
        // Short columns map to tinyint, the same name used for byte columns.
        return "tinyint";
    }

	@Override
	public String getStringType (int size)
	{
		// The size is inserted as given, so 50 yields nvarchar(50).
		return "nvarchar(" + size + ")";
	}

	@Override
	public String getQuotePattern()
	{
		// The identifier fills the %s slot, so orders would be written as [orders].
		return "[%s]";
	}

	@Override
	protected SqlDialect newDialect()
	{
		// Returns a new instance, so the copy has its own formatters.
		return new SqliteDialect ();
	}

	/**
	 * Construct SQL statement to create table from given metadata.
	 */
	protected String buildCreateTableSql (ColumnInfo6 colInfo, boolean createComments)
		throws Exception
	{
		// We might need to make some changes to the SQL the user provided, so take a copy.
		colInfo = ColumnInfo6.parse (colInfo.getText ());

		// DATEPART rewriting runs only when createComments is true and the statement has a SELECT
		// part.
		if (createComments && colInfo.getSelect() != null)
		{
            // date part
            for (ColumnRef col : colInfo.getSelect().columns)
            {
                // Only top-level function columns are examined; a call nested inside another
                // call's arguments is not rewritten.
                if (col instanceof FunctionCall)
                {
                    FunctionCall function = (FunctionCall) col;
                    rewriteDatePartCall(function);
                }
            }
        }

		// The autoincrement checks apply only when the parsed text contains a CREATE TABLE.
		if (colInfo.getCreateTable () != null)
		{
			ColumnDefinition autoIncColumn = null;
			int      primaryKeyCount = 0;

			for (ColumnDefinition column : colInfo.getCreateTable ().columns)
			{
				// A null or empty autoIncrement string means the column is not autoincrement.
				if (column.autoIncrement != null && column.autoIncrement.length () > 0)
				{
					// autoincrement column must be part of the primary key
					if (!column.primaryKey)
						throw ErrorCodes.createException (406);

					// only one autoincrement column is allowed
					if (autoIncColumn != null)
						throw ErrorCodes.createException (407);

					// autoincrement column must be of type INTEGER
					if (!column.type.equalsIgnoreCase ("INTEGER"))
						throw ErrorCodes.createException (408);

					// Remembers the column so that a second autoincrement column fails with error
					// 407.
					autoIncColumn = column;
				}

				// Every primary key column is counted, including the autoincrement one.
				if (column.primaryKey)
					primaryKeyCount++;
			}

			// For example, id INTEGER autoincrement as the only key gives a count of 1 and passes,
			// while a second key column makes the count 2 and raises error 409.
			if (autoIncColumn != null)
			{
				// can't specify PRIMARY KEY, so check this manually
				if (primaryKeyCount > 1)
					throw ErrorCodes.createException (409);

				// The flag is cleared and the key moves into the autoIncrement text, so the key is
				// carried by that text instead of by the flag.
				autoIncColumn.primaryKey = false;
				autoIncColumn.autoIncrement = "PRIMARY KEY AUTOINCREMENT";
			}
		}

		// Renders the reparsed and possibly modified statement with this dialect's quoter.
		return colInfo.toSql (getQuoter());
	}

	/**
	 * Construct SQL statement to create table from given metadata.
	 */
    @Override
    public String format (ColumnInfo6 colInfo)
		throws Exception
	{
		// createComments is false, so DATEPART calls are never rewritten on this path.
		return buildCreateTableSql(colInfo, false);
	}

    private void rewriteDatePartCall(FunctionCall function)
    {
        if (function.name.toUpperCase().equals("DATEPART"))
        {
            convertDatePartToStrftime(function);
        }
    }

    private void convertDatePartToStrftime(FunctionCall function) {
        // Calls that do not have exactly two arguments are left unchanged.
        if (function.args.size() != 2)
            return;

        // Part names are compared in lower case, so YYYY matches yyyy.
        String part = function.args.get(0).toString().toLowerCase();
        Object value = function.args.get(1);

        String flag = "";
        if (part.equals("year") || part.equals("yy") || part.equals("yyyy"))
            flag = "%Y";
        else if (part.equals("month") || part.equals("mm") || part.equals("m"))
            flag = "%m";
        else if (part.equals("day") || part.equals("dd") || part.equals("d"))
            flag = "%d";
        else if (part.equals("hour") || part.equals("hh"))
            flag = "%H";
        else if (part.equals("minute") || part.equals("mi") || part.equals("n"))
            flag = "%M";
        else if (part.equals("second") || part.equals("ss") || part.equals("s"))
            flag = "%S";
        else if (part.equals("week") || part.equals("wk") || part.equals("ww"))
            flag = "%W";
        else if (part.equals("weekday") || part.equals("dw"))
            flag = "%w";

        // An unrecognized part name leaves the call unchanged.
        if (flag.equals(""))
            return;

        // For example, DATEPART(mm, created) becomes strftime with %m first and created second.
        function.name = "strftime";
        function.args.clear();
        function.args.add(new Token2(flag, TokenType.Str));
        function.args.add(value);
    }

    @Override public boolean supportsParameters () {
        return true;
    }

    @Override public boolean supportsDropColumn () {
        return false;
    }

    @Override public boolean supportsAutoIncrement() {
        return true;
    }

    /**
     * Batching is reported as unsupported, like DROP COLUMN above.
     */
    @Override public boolean supportsBatch ()
    {
        return false;
    }

    @Override public boolean supportsCommentOn() {
        return true;
    }

    @Override
    public String convertValue(String oldName, String newName) throws Exception {
        // Builds ALTER TABLE old RENAME TO new, passing both names through the dialect's quoter.
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        sb.append(getQuoter().quote(oldName));
        sb.append(" RENAME TO ");
        sb.append(getQuoter().quote(newName));
        return sb.toString();
    }
}
