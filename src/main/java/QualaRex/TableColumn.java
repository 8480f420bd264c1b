/*
 * Describes one result or table column by reading named parameters from a ColumnMetadata row. An
 * optional ColumnRef supplies an alias. Each getter catches lookup failures and returns a default
 * instead, so callers never see FunctionException; the exception is getValue, which rethrows
 * failures with only their message.
 */
package QualaRex;

class TableColumn {
    private ColumnMetadata row;
    /**
     * When non-null with a non-empty alias, the alias replaces the metadata name in getName.
     */
    ColumnRef entry;

    public TableColumn(ColumnMetadata row) {
        this.row = row;
    }

    /**
     * Returns an empty string if the name lookup fails.
     */
    public String getRawName() {
        String value = "";

        try {
            value = ColumnUtils.getColumnName(this.row);
        } catch (FunctionException e) {
        }

        return value;
    }

    public String getName() {
        return this.entry != null && !StringUtil.isNullOrEmpty(this.entry.alias) ? this.entry.alias : this.getRawName();
    }

    /**
     * Returns ColumnUtils.isKey for the row, or false if that lookup fails.
     */
    public boolean isAutoIncrement() {
        boolean result = false;

        try {
            result = ColumnUtils.isKey(this.row);
        } catch (FunctionException e) {
        }

        return result;
    }

    /**
     * SystemDataType takes precedence. A null or empty result falls back to TYPE_NAME, and
     * "string" is returned only when a lookup throws.
     */
    public String getTypeName() {
        String value = "string";

        try {
            value = this.row.getParameter("SystemDataType");
            // If TYPE_NAME is also absent, its null or empty result is returned as is.
            if (StringUtil.isNullOrEmpty(value)) {
                value = this.row.getParameter("TYPE_NAME");
            }
        } catch (FunctionException e) {
        }

        return value;
    }

    public String getOrdinalPosition() {
        String value = "";

        try {
            value = this.row.getParameter("ORDINAL_POSITION");
        } catch (FunctionException e) {
        }

        return value;
    }

    /**
     * Defaults to nullable when the lookup fails.
     */
    public boolean isNullable() {
        boolean result = true;

        try {
            result = ProviderUtils.isTrueValue(this.row.getParameter("IS_NULLABLE"));
        } catch (FunctionException e) {
        }

        return result;
    }

    public boolean isReadOnly() {
        boolean result = false;

        try {
            result = ProviderUtils.isTrueValue(this.row.getParameter("IsReadOnly"));
        } catch (FunctionException e) {
        }

        return result;
    }

    public String getRemarks() {
        String value = "";

        try {
            value = this.row.getParameter("REMARKS");
        } catch (FunctionException e) {
        }

        return value;
    }

    /**
     * "2000" is used only when the lookup throws; a missing parameter that comes back as null is
     * returned as null.
     */
    public String getColumnSize() {
        String value = "2000";

        try {
            value = this.row.getParameter("COLUMN_SIZE");
        } catch (FunctionException e) {
        }

        return value;
    }

    /**
     * Unlike the other getters, this catches any Exception. A null or empty precision becomes
     * "38", and a missing scale in getNumericScale becomes "6".
     */
    public String getNumericPrecision() {
        String value = null;

        try {
            value = this.row.getParameter("NumericPrecision");
        } catch (Exception e) {
        }

        if (value == null || value.length() <= 0) {
            value = "38";
        }

        return value;
    }

    public String getNumericScale() {
        String value = null;

        try {
            value = this.row.getParameter("NumericScale");
        } catch (FunctionException e) {
        }

        if (value == null || value.length() <= 0) {
            value = "6";
        }

        return value;
    }

    /**
     * The copy shares the same row and entry objects, so changes made through either copy show in
     * both.
     */
    public TableColumn copy() {
        TableColumn column = new TableColumn(this.row);
        column.entry = this.entry;
        return column;
    }

    /**
     * The rethrown exception carries only the formatted message, not the original exception as its
     * cause.
     */
    public String getValue(String key) throws Exception {
        try {
            return this.row.getParameter(key);
        } catch (Exception e) {
            throw new Exception(StringUtil.getErrorMessage(e));
        }
    }

    public String getTableName() {
        String value = "";

        try {
            value = this.row.getParameter("TABLE_NAME");
            // A null table name is normalised to an empty string so callers can compare it
            // directly.
            if (value == null) {
                value = "";
            }
        } catch (FunctionException e) {
        }

        return value;
    }
}
