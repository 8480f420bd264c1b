package QualaRex;

import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Parameter meta data for a stored procedure.
 * 
 */
class ProcParamMetaData implements
	java.sql.ParameterMetaData {

    private static final String OUTPUT_TYPE = "output";
    private int paramCount;
    private int[] paramTypes;
    List<ColumnMetadata> infos = null;

    /**
     * The list holds one more entry than there are parameters; positions are 1-based and index the
     * list directly, so entry 0 is never read as a parameter.
     */
    public ProcParamMetaData(List<ColumnMetadata> infos) {
        this.infos = infos;
        this.paramCount = infos.size() - 1;
        // One slot per parameter; a slot that is still 0 means no type code was set.
        paramTypes = new int[this.paramCount];
    }

    /**
     * Fetch input/output parameter name.
     *
     * @param paramPos parameter position
     * @return parameter name
     * @throws java.sql.SQLException if something went wrong
     */
    public String getParameterName(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        String paramName;
        try {
            paramName = infos.get(paramPos).getParameter("info:name");
        } catch (Exception ex) {
            throw new SqlStateException(ex.getMessage());
        }
        return paramName;
    }

    /**
     * Fetch Java class name of input/output parameter.
     *
     * @param paramPos parameter position
     * @return class name
     * @throws java.sql.SQLException if something went wrong
     */
    public String getParameterClassName(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        return ColumnUtils.toJavaClassName(getParameterType(paramPos));
    }

    /**
     * Fetch number of input/output parameters.
     *
     * @return number of parameters
     * @throws java.sql.SQLException if something went wrong
     */
    public int getParameterCount() throws SQLException {
        return this.paramCount;
    }

    /**
     * Is parameter input or output?
     *
     * @param paramPos parameter position
     * @return parameter mode
     * @throws java.sql.SQLException if something went wrong
     */
    public int getParameterMode(int paramPos) throws SQLException {
        this.checkIndex(paramPos);

        ColumnMetadata paramInfo = this.infos.get(paramPos);
        String paramDir;
        try {
            paramDir = paramInfo.getParameter("info:type");
        } catch (FunctionException ex) {
            throw new SqlStateException(ex.getMessage());
        }
        // Anything other than "output", including null, counts as an input parameter.
        if (!OUTPUT_TYPE.equals(paramDir)) {
            return DatabaseMetaData.procedureColumnIn;
        }
        return DatabaseMetaData.procedureColumnOut;

    }

    /**
     * Fetch SQL type code for parameter.
     *
     * @param paramPos parameter position
     * @return SQL type code
     * @throws java.sql.SQLException if something went wrong
     */
    public int getParameterType(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        String paramType;
        try {
            paramType = this.infos.get(paramPos).getParameter("info:datatype");
            // A missing or empty datatype is treated as string.
            if (paramType == null || paramType.length() <= 0) {
                paramType = "string";
            }

            return ColumnUtils.toSqlType(paramType);
        } catch (FunctionException ex) {
            throw new SqlStateException(ex.getMessage());
        }
    }


    /**
     * Fetch SQL type for parameter.
     *
     * @param paramPos parameter position
     * @return SQL type
     * @throws java.sql.SQLException if something went wrong
     */
    public String getParameterTypeName(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        return ColumnUtils.toSqlTypeName(getParameterType(paramPos));
    }

    /**
     * Fetch column size for input/output parameter.
     *
     * @param paramPos parameter position
     * @return column size
     * @throws java.sql.SQLException if something went wrong
     */
    public int getPrecision(int paramPos) throws SQLException {
        this.checkIndex(paramPos);

        ColumnMetadata paramInfo = this.infos.get(paramPos);
        String precision = null;
        try {
            precision = paramInfo.getParameter("info:columnsize");
            // A missing column size defaults to 2000; a non-numeric value throws
            // NumberFormatException.
            if (precision == null) {
                precision = "2000";
            }
        } catch (FunctionException ex) {
            throw new SqlStateException(ex.getMessage());
        }

        return Integer.valueOf(precision);
    }

    /**
     * Fetch scale for input/output parameter.
     *
     * @param paramPos parameter position
     * @return scale
     * @throws java.sql.SQLException if something went wrong
     */
    public int getScale(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        String scale = null;
        ColumnMetadata paramInfo = this.infos.get(paramPos);
        try {
            scale = paramInfo.getParameter("info:scale");
            // A missing scale defaults to 6.
            if (scale == null) {
                return 6;
            }
        } catch (FunctionException ex) {
            throw new SqlStateException(ex.getMessage());
        }

        return Integer.valueOf(scale);
    }

    /**
     * Fetch is parameter allowed to be null?
     *
     * @param paramPos parameter position
     * @return status
     * @throws java.sql.SQLException if something went wrong
     */
    public int isNullable(int paramPos) throws SQLException {
        // Every parameter is reported as nullable and signed, whatever its info says.
        return ParameterMetaData.parameterNullable;
    }

    /**
     * Is parameter signed?
     *
     * @param parameter parameter position
     * @return status
     * @throws java.sql.SQLException if something went wrong
     */
    public boolean isSigned(int parameter) throws SQLException {
        return true;
    }

    void setParameterCount(int count) throws SQLException {
        // The count must stay below the list size because the list has one extra entry; setting it
        // discards any stored type codes.
        if (count < 0 || count >= this.infos.size()) {
            throw new SqlStateException(ErrorFactory.formatMessage("Procedure may have at most ({0}) parameters.", this.infos.size()));
        }
        this.paramCount = count;
        this.paramTypes = new int[count];

    }

    int getParamTypeCode(int paramPos) throws SQLException {
        this.checkIndex(paramPos);
        // The array is 0-based while positions are 1-based; an unset code is reported as VARCHAR.
        if (this.paramTypes[paramPos - 1] == 0) {
            return Types.VARCHAR;
        }

        return this.paramTypes[paramPos - 1];
    }

    void setParamTypeCode(int paramPos, int typeCode) throws SQLException {
        this.checkIndex(paramPos);
        this.paramTypes[paramPos - 1] = typeCode;
    }

    /**
     * Check index range for parameter.
     *
     * @param paramPos parameter position
     * @throws java.sql.SQLException if range not valid
     */
    void checkIndex(int paramPos) throws SQLException {
        int parameterCount = this.getParameterCount();
        // Valid positions run from 1 to the parameter count inclusive.
        if (paramPos < 1 || paramPos > parameterCount) {
            throw new SqlStateException(ErrorFactory.formatMessage("Index [{0}] in the parameter metadata is out of range.", paramPos));
        }
    }

    // JDBC 4 wrapper members: this metadata wraps nothing.

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SqlStateException(ErrorFactory.getMessage("Feature is not supported."));
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
}
