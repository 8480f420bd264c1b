/*
 * Defines fixed column layouts for a set of schema result sets as static ColumnInfo arrays, each
 * entry built by newColumn when the class is initialized, and picks which of those columns a query
 * returns. selectColumns takes one of these arrays and a parsed select statement, then either
 * returns every column or resolves each requested name through findColumn, ignoring case, and
 * raises a protocol error for any name the array lacks. The arrays are public, static and shared
 * class-wide. The returned Vector holds the same ColumnInfo objects the arrays hold, so a caller
 * that mutates a returned column changes every later result built from that array.
 */
package QualaRex;

// Built-in schema metadata column definitions.

class SchemaColumns {

    /**
     * Twelve columns, all with primaryKey false; sizes are plain numbers except filename, whose
     * 260 * 2 yields 520.
     */
    public static ColumnInfo[] sysDatabases =
        new ColumnInfo[] {
            newColumn("name", (byte)-25, 128, 0, 0, false, true, false),
            newColumn("dbid", (byte)38, 2, 0, 0, false, true, false),
            newColumn("sid", (byte)-91, 85, 0, 0, false, true, false),
            newColumn("mode", (byte)38, 2, 0, 0, false, true, false),
            newColumn("status", (byte)38, 4, 0, 0, false, true, false),
            newColumn("status2", (byte)38, 4, 0, 0, false, true, false),
            newColumn("crdate", (byte)61, 0, 0, 0, false, true, false),
            newColumn("reserved", (byte)111, 8, 0, 0, false, true, false),
            newColumn("category", (byte)38, 4, 0, 0, false, true, false),
            newColumn("cmptlevel", (byte)48, 0, 0, 0, false, true, false),
            newColumn("filename", (byte)-25, 260 * 2, 0, 0, false, true, false),
            newColumn("version", (byte)38, 2, 0, 0, false, true, false)
        };

    /**
     * Nine columns; primaryKey is false only for TABLE_NAME and DATE_CREATED and true for the
     * other seven. The first five entries match the first five of tableExtras in name, type code,
     * size and flags, but each call to newColumn makes its own object, so the two arrays share no
     * instances.
     */
    public static ColumnInfo[] tables =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("TABLE_TYPE", (byte)-25, 30 * 2, 0, 0, true, true, false),
            newColumn("TABLE_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("DESCRIPTION", (byte)-25, 2, 0, 0, true, true, false),
            newColumn("TABLE_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("DATE_CREATED", (byte)61, 0, 0, 0, false, true, false),
            newColumn("DATE_MODIFIED", (byte)111, 8, 0, 0, true, true, false)
        };

    /**
     * Eighteen columns: two parallel blocks of six, one PK_ and one FK_, then ORDINAL, the two
     * rule columns, the two name columns and DEFERRABILITY. primaryKey is false only for
     * PK_TABLE_NAME, FK_TABLE_NAME, UPDATE_RULE and DELETE_RULE.
     */
    public static ColumnInfo[] crossReferences =
        new ColumnInfo[] {
            newColumn("PK_TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("PK_TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("PK_TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("PK_COLUMN_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("PK_COLUMN_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("PK_COLUMN_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("FK_TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("FK_TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("FK_TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("FK_COLUMN_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("FK_COLUMN_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("FK_COLUMN_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("ORDINAL", (byte)38, 4, 0, 0, true, true, false),
            newColumn("UPDATE_RULE", (byte)-25, 11 * 2, 0, 0, false, true, false),
            newColumn("DELETE_RULE", (byte)-25, 11 * 2, 0, 0, false, true, false),
            newColumn("PK_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("FK_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("DEFERRABILITY", (byte)38, 2, 0, 0, true, true, false)
        };

    /**
     * Twenty-six columns, each with primaryKey false; the entries named PRIMARY_KEY and UNIQUE are
     * ordinary data columns and set neither the primaryKey nor the unique flag.
     */
    public static ColumnInfo[] indexInfo =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("INDEX_CATALOG", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("INDEX_SCHEMA", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("INDEX_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("PRIMARY_KEY", (byte)104, 1, 0, 0, false, true, false),
            newColumn("UNIQUE", (byte)104, 1, 0, 0, false, true, false),
            newColumn("CLUSTERED", (byte)104, 1, 0, 0, false, true, false),
            newColumn("TYPE", (byte)38, 2, 0, 0, false, true, false),
            newColumn("FILL_FACTOR", (byte)38, 4, 0, 0, false, true, false),
            newColumn("INITIAL_SIZE", (byte)38, 4, 0, 0, false, true, false),
            newColumn("NULLS", (byte)38, 4, 0, 0, false, true, false),
            newColumn("SORT_BOOKMARKS", (byte)104, 1, 0, 0, false, true, false),
            newColumn("AUTO_UPDATE", (byte)104, 1, 0, 0, false, true, false),
            newColumn("NULL_COLLATION", (byte)38, 4, 0, 0, false, true, false),
            newColumn("ORDINAL_POSITION", (byte)38, 4, 0, 0, false, true, false),
            newColumn("COLUMN_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("COLUMN_GUID", (byte)36, 16, 0, 0, false, true, false),
            newColumn("COLUMN_PROPID", (byte)38, 4, 0, 0, false, true, false),
            newColumn("COLLATION", (byte)38, 2, 0, 0, false, true, false),
            newColumn("CARDINALITY", (byte)38, 4, 0, 0, false, true, false),
            newColumn("PAGES", (byte)38, 4, 0, 0, false, true, false),
            newColumn("FILTER_CONDITION", (byte)-25, 2, 0, 0, false, true, false),
            newColumn("INTEGRATED", (byte)104, 1, 0, 0, false, true, false),
            newColumn("STATUS", (byte)38, 4, 0, 0, false, true, false)
        };

    // Two unnamed columns.
    public static ColumnInfo[] placeholderColumns =
        new ColumnInfo[] {
            newColumn("", (byte)-89, 1, 0, 0, false, true, false),
            newColumn("", (byte)-25, 128 * 2, 0, 0, false, true, false)
        };

    /**
     * Two columns: CATALOG_NAME with primaryKey false and DESCRIPTION with it true.
     */
    public static ColumnInfo[] catalogs =
        new ColumnInfo[] {
            newColumn("CATALOG_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("DESCRIPTION", (byte)-25, 2, 0, 0, true, true, false)
        };

    /**
     * Fifteen columns, with primaryKey false only for TABLE_NAME.
     */
    public static ColumnInfo[] tableExtras =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("TABLE_TYPE", (byte)-25, 30 * 2, 0, 0, true, true, false),
            newColumn("TABLE_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("BOOKMARKS", (byte)104, 1, 0, 0, true, true, false),
            newColumn("BOOKMARK_TYPE", (byte)38, 4, 0, 0, true, true, false),
            newColumn("BOOKMARK_DATATYPE", (byte)38, 2, 0, 0, true, true, false),
            newColumn("BOOKMARK_MAXIMUM_LENGTH", (byte)38, 4, 0, 0, true, true, false),
            newColumn("BOOKMARK_INFORMATION", (byte)38, 4, 0, 0, true, true, false),
            newColumn("TABLE_VERSION", (byte)38, 8, 0, 0, true, true, false),
            newColumn("CARDINALITY", (byte)38, 4, 0, 0, true, true, false),
            newColumn("DESCRIPTION", (byte)-25, 2, 0, 0, true, true, false),
            newColumn("TABLE_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("TABLE_FLAGS", (byte)38, 4, 0, 0, true, true, false)
        };

    /**
     * Eighteen columns. Unlike tables and columns, every entry here, TABLE_NAME included, has
     * primaryKey true.
     */
    public static ColumnInfo[] statistics =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("STATISTICS_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("STATISTICS_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("STATISTICS_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("STATISTICS_TYPE", (byte)38, 2, 0, 0, true, true, false),
            newColumn("COLUMN_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("COLUMN_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("COLUMN_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("ORDINAL_POSITION", (byte)38, 4, 0, 0, true, true, false),
            newColumn("SAMPLE_PCT", (byte)38, 2, 0, 0, true, true, false),
            newColumn("LAST_UPDATE_TIME", (byte)111, 8, 0, 0, true, true, false),
            newColumn("NO_OF_RANGES", (byte)38, 4, 0, 0, true, true, false),
            newColumn("COLUMN_CARDINALITY", (byte)38, 8, 0, 0, true, true, false),
            newColumn("TUPLE_CARDINALITY", (byte)38, 8, 0, 0, true, true, false),
            newColumn("TABLE_CARDINALITY", (byte)38, 8, 0, 0, true, true, false),
            newColumn("AVG_COLUMN_LENGTH", (byte)109, 4, 0, 0, true, true, false)
        };

    /**
     * Forty-two columns, the longest array here; primaryKey is false only for TABLE_NAME and
     * DATA_TYPE. Sizes come from products such as 2000 * 2 = 4000 for COLUMN_DEFAULT and 4000 * 2
     * = 8000 for SS_UDT_ASSEMBLY_TYPENAME. The IS_NULLABLE entry is a data column and is separate
     * from the nullable flag, which is true here as in every entry.
     */
    public static ColumnInfo[] columns =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("COLUMN_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("COLUMN_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("COLUMN_PROPID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("ORDINAL_POSITION", (byte)38, 4, 0, 0, true, true, false),
            newColumn("COLUMN_HASDEFAULT", (byte)104, 1, 0, 0, true, true, false),
            newColumn("COLUMN_DEFAULT", (byte)-25, 2000 * 2, 0, 0, true, true, false),
            newColumn("COLUMN_FLAGS", (byte)38, 4, 0, 0, true, true, false),
            newColumn("IS_NULLABLE", (byte)104, 1, 0, 0, true, true, false),
            newColumn("DATA_TYPE", (byte)52, 0, 0, 0, false, true, false),
            newColumn("TYPE_GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("CHARACTER_MAXIMUM_LENGTH", (byte)38, 4, 0, 0, true, true, false),
            newColumn("CHARACTER_OCTET_LENGTH", (byte)38, 4, 0, 0, true, true, false),
            newColumn("NUMERIC_PRECISION", (byte)38, 2, 0, 0, true, true, false),
            newColumn("NUMERIC_SCALE", (byte)38, 2, 0, 0, true, true, false),
            newColumn("DATETIME_PRECISION", (byte)38, 4, 0, 0, true, true, false),
            newColumn("CHARACTER_SET_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("CHARACTER_SET_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("CHARACTER_SET_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("COLLATION_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("COLLATION_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("COLLATION_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("DOMAIN_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("DOMAIN_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("DOMAIN_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("DESCRIPTION", (byte)-25, 2, 0, 0, true, true, false),
            newColumn("COLUMN_LCID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("COLUMN_COMPFLAGS", (byte)38, 4, 0, 0, true, true, false),
            newColumn("COLUMN_SORTID", (byte)38, 4, 0, 0, true, true, false),
            newColumn("COLUMN_TDSCOLLATION", (byte)-83, 5, 0, 0, true, true, false),
            newColumn("IS_COMPUTED", (byte)104, 1, 0, 0, true, true, false),
            newColumn("SS_XML_SCHEMACOLLECTION_CATALOGNAME", (byte)-25, 128 * 2, 0, 0,
                true, true, false),
            newColumn("SS_XML_SCHEMACOLLECTION_SCHEMANAME", (byte)-25, 128 * 2, 0, 0,
                true, true, false),
            newColumn("SS_XML_SCHEMACOLLECTIONNAME", (byte)-25, 128 * 2, 0, 0,
                true, true, false),
            newColumn("SS_UDT_CATALOGNAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("SS_UDT_SCHEMANAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("SS_UDT_NAME", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("SS_UDT_ASSEMBLY_TYPENAME", (byte)-25, 4000 * 2, 0, 0, true, true, false),
            newColumn("SS_IS_SPARSE", (byte)104, 1, 0, 0, true, true, false),
            newColumn("SS_IS_COLUMN_SET", (byte)104, 1, 0, 0, true, true, false)
        };

    /**
     * Twenty-one columns; primaryKey is false for seven of them: TYPE_NAME, DATA_TYPE, SEARCHABLE,
     * FIXED_PREC_SCALE, AUTO_UNIQUE_VALUE, LOCAL_TYPE_NAME and IS_LONG. Every entry here with size
     * 0 falls in that set.
     */
    public static ColumnInfo[] typeInfo =
        new ColumnInfo[] {
            newColumn("TYPE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("DATA_TYPE", (byte)52, 0, 0, 0, false, true, false),
            newColumn("COLUMN_SIZE", (byte)38, 4, 0, 0, true, true, false),
            newColumn("LITERAL_PREFIX", (byte)-25, 32 * 2, 0, 0, true, true, false),
            newColumn("LITERAL_SUFFIX", (byte)-25, 32 * 2, 0, 0, true, true, false),
            newColumn("CREATE_PARAMS", (byte)-25, 32 * 2, 0, 0, true, true, false),
            newColumn("IS_NULLABLE", (byte)104, 1, 0, 0, true, true, false),
            newColumn("CASE_SENSITIVE", (byte)104, 1, 0, 0, true, true, false),
            newColumn("SEARCHABLE", (byte)56, 0, 0, 0, false, true, false),
            newColumn("UNSIGNED_ATTRIBUTE", (byte)38, 1, 0, 0, true, true, false),
            newColumn("FIXED_PREC_SCALE", (byte)50, 0, 0, 0, false, true, false),
            newColumn("AUTO_UNIQUE_VALUE", (byte)48, 0, 0, 0, false, true, false),
            newColumn("LOCAL_TYPE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("MINIMUM_SCALE", (byte)38, 2, 0, 0, true, true, false),
            newColumn("MAXIMUM_SCALE", (byte)38, 2, 0, 0, true, true, false),
            newColumn("GUID", (byte)36, 16, 0, 0, true, true, false),
            newColumn("TYPELIB", (byte)-25, 2, 0, 0, true, true, false),
            newColumn("VERSION", (byte)-25, 2, 0, 0, true, true, false),
            newColumn("IS_LONG", (byte)50, 0, 0, 0, false, true, false),
            newColumn("BEST_MATCH", (byte)104, 1, 0, 0, true, true, false),
            newColumn("IS_FIXEDLENGTH", (byte)104, 1, 0, 0, true, true, false)
        };

    /**
     * Eight columns; primaryKey is false for TABLE_NAME and CONSTRAINT_NAME and true for the other
     * six.
     */
    public static ColumnInfo[] checkConstraints =
        new ColumnInfo[] {
            newColumn("TABLE_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("TABLE_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("CONSTRAINT_CATALOG", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("CONSTRAINT_SCHEMA", (byte)-25, 128 * 2, 0, 0, true, true, false),
            newColumn("CONSTRAINT_NAME", (byte)-25, 128 * 2, 0, 0, false, true, false),
            newColumn("CHECK_CLAUSE", (byte)-25, 4000 * 2, 0, 0, true, true, false),
            newColumn("DESCRIPTION", (byte)-25, 2, 0, 0, true, true, false)
        };

    /**
     * Builds the result column list for a schema query. A null statement, or a select list holding
     * exactly one "*" entry, returns every column in declaration order. Otherwise one
     * column is returned per select-list entry, in select-list order, so a name listed twice
     * appears twice.
     */
    public static java.util.Vector selectColumns(
            ColumnInfo[] schemaColumns, SelectStatement stmt)
        throws ProtocolException3
    {
        // A raw Vector filled with references taken straight from schemaColumns rather than new
        // objects, so both branches below hand out the shared array entries.
        java.util.Vector result = new java.util.Vector();

        // A null statement has no select list to honour, so it selects everything; the selectList
        // checks below run only when a statement exists.
        boolean selectAll = stmt == null;

        // Only a list of exactly one entry can expand. With two or more entries, a "*" among them
        // is looked up like any other name: a list of "*" and "TABLE_NAME" against tables finds no
        // column named "*" and throws error 20 before TABLE_NAME is reached.
        if(!selectAll && stmt != null && stmt.selectList != null &&
                stmt.selectList.size() == 1)
        {
            // The name read here may be null. The null check below then just leaves selectAll
            // false, and the else branch looks up the null name, finds nothing and throws error
            // 20.
            String name = stmt.selectList.get(0).name;

            // The comparison is exact, so only the bare one-character "*" expands; a padded " * "
            // reaches findColumn, matches no column and throws.
            if(name != null && name.equals("*")) {
                selectAll = true;
            }
        }

        if(selectAll) {
            // Columns are added in declaration order, so any caller that reads result positions
            // depends on the order of the static arrays; reordering an array changes every
            // select-all result built from it.
            for(int i = 0; i < schemaColumns.length; i++) {
                result.add(schemaColumns[i]);
            }
        }
        else {
            // This branch runs only for a non-null stmt whose list was not the single-"*" case.
            // The list must be non-null here, and each element must be a ColumnRef, since the loop
            // casts every element without a check.
            java.util.Iterator e = stmt.selectList.iterator();

            while(e.hasNext()) {
                ColumnRef ref = (ColumnRef)e.next();
                String name = ref.name;

                // The lookup ignores case, so "table_name" resolves to the "TABLE_NAME" entry, and
                // the result keeps the array's spelling, not the requested one.
                ColumnInfo column =
                    findColumn(schemaColumns, name);

                // The first unknown name aborts the whole call with error 20, so a partial column
                // list is never returned; earlier matches are dropped along with the local Vector.
                if(column == null) {
                    throw new ProtocolException3(
                        20,
                        ErrorMessages.columnNotInResult(name));
                }

                // Nothing is deduplicated: asking for "TABLE_NAME" twice adds the same ColumnInfo
                // object twice, in select-list order.
                result.add(column);
            }
        }

        return result;
    }

    /**
     * Scans the array in order and returns the first entry whose name equals the argument,
     * ignoring case, or null if none does. String.equalsIgnoreCase returns false for a null
     * argument, so a null name never matches and yields null. Both placeholderColumns entries are
     * named "", so looking up "" there returns the first one.
     */
    public static ColumnInfo findColumn(
            ColumnInfo[] schemaColumns, String name)
    {
        for(int i = 0; i < schemaColumns.length; i++) {
            String temp = schemaColumns[i].name;

            // The check on temp skips entries with a null name instead of throwing. Because the
            // first match wins, if an array held two names that differ only in case, the later one
            // could never be reached by name.
            if(temp != null && temp.equalsIgnoreCase(name)) {
                return schemaColumns[i];
            }
        }

        return null;
    }

    /**
     * Builds a fresh ColumnInfo on every call and copies each argument into its field. The
     * argument order puts scale before precision. Each call in this class passes 0 for both, true
     * for nullable and false for unique, so only name, type code, size and primaryKey vary between
     * entries. The method reads no static state, which is why the field initializers above can
     * call it while the class is still initializing.
     */
    public static ColumnInfo newColumn(
            String name,
            byte sqlType,
            int size,
            int scale,
            int precision,
            boolean primaryKey,
            boolean nullable,
            boolean unique)
    {
        ColumnInfo newColumn = new ColumnInfo();

        newColumn.name = name;
        newColumn.type = sqlType;
        newColumn.size = size;
        newColumn.scale = scale;
        newColumn.precision = precision;
        newColumn.primaryKey = primaryKey;
        newColumn.nullable = nullable;
        newColumn.unique = unique;

        return newColumn;
    }
}
