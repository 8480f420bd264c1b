package QualaRex;

import java.sql.Types;

/**
 * The columns of sys_procedureparameters, one per key of a procedure parameter row.
 */
public class ProcedureParameterColumns {
	public static ColumnInfo4[] COLUMNS = new ColumnInfo4[] {
		new ColumnInfo4(ColumnUtils.PARAMETER_ID_KEY, ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_PROCEDURE_NAME_KEY, ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_NAME_KEY, ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_DATA_TYPE_KEY, ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_SYSTEM_DATA_TYPE_KEY, ColumnUtils.MAX_STRING_LENGTH, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_DESCRIPTION_KEY, 2000, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.DIRECTION_KEY, 16, Types.VARCHAR),
		new ColumnInfo4(ColumnUtils.PARAMETER_ORDINAL_KEY, 12, Types.INTEGER),
		new ColumnInfo4(ColumnUtils.SCALE_KEY, 12, Types.INTEGER)
	};
}
