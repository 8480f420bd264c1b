package QualaRex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * The T-SQL functions a TDS client may select without a table (SELECT GETDATE() ...), and the
 * evaluation of one call of them.
 */
class ColumnResolver
{
	private static Hashtable<String, NamedFunction> functions = null;

	private FunctionCall call;

	public ColumnResolver(FunctionCall call)
	{
		this.call = call;
	}

	/** Registers the functions; later calls keep the first registry. */
	public static synchronized void initialize()
	{
		if (functions != null)
			return;
		Hashtable<String, NamedFunction> table = new Hashtable<String, NamedFunction>();
		register(table, new NamedFunction("GETDATE", "GETDATE", 0, 0, ColumnType.TYPE_61, new FunctionExecutor() {
			public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) {
				return formatDate(new Date(), TimeZone.getDefault());
			}
		}));
		register(table, new NamedFunction("GETUTCDATE", "GETUTCDATE", 0, 0, ColumnType.TYPE_61, new FunctionExecutor() {
			public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) {
				return formatDate(new Date(), TimeZone.getTimeZone("UTC"));
			}
		}));
		register(table, new NamedFunction("SERVERPROPERTY", "SERVERPROPERTY", 1, 1,
				ColumnType.newNChar((short) 128, CollationRegistry.findByCode(38735446068L)), new FunctionExecutor() {
			public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) {
				String property = args[0] == null ? "" : args[0];
				if (property.equalsIgnoreCase("ProductVersion"))
					return ServerInfo.productVersion;
				if (property.equalsIgnoreCase("Edition") || property.equalsIgnoreCase("ServerName"))
					return ServerInfo.productName;
				return null;
			}
		}));
		register(table, new NamedFunction("ISNULL", "ISNULL", 2, 2,
				ColumnType.newNChar((short) 4000, CollationRegistry.findByCode(38735446068L)), new FunctionExecutor() {
			public String evaluate(ColumnMetadata input, FunctionCall fc, String[] args, String[] argNames) {
				return args[0] != null ? args[0] : args[1];
			}
		}));
		functions = table;
	}

	private static void register(Hashtable<String, NamedFunction> table, NamedFunction function)
	{
		table.put(function.getName().toUpperCase(), function);
	}

	/** The function of that (upper-case) name, or null. */
	public static NamedFunction lookup(String name)
	{
		initialize();
		return name == null ? null : functions.get(name.toUpperCase());
	}

	/** True when name is the name of a known function. */
	public static boolean isValidName(String name)
	{
		return lookup(name) != null;
	}

	/**
	 * Evaluates the call: its arguments first (literals as written, nested calls evaluated), then
	 * the function. An unknown function or a wrong argument count fails with code 16.
	 */
	public Object getValue() throws ProtocolException
	{
		NamedFunction function = lookup(call.name);
		if (function == null)
			throw new ProtocolException(16, ErrorMessages.functionUnsupported(String.valueOf(call.name).toUpperCase()));
		int count = call.args.size();
		if (count < function.minArgs || count > function.maxArgs)
			throw new ProtocolException(16, ErrorMessages.sqlSyntaxError(call.toFormulaString()));
		String[] args = new String[count];
		for (int i = 0; i < count; i++)
		{
			Object arg = call.args.get(i);
			if (arg instanceof FunctionCall)
			{
				Object value = new ColumnResolver((FunctionCall) arg).getValue();
				args[i] = value == null ? null : value.toString();
			}
			else if (arg instanceof ColumnRef)
			{
				ColumnRef ref = (ColumnRef) arg;
				args[i] = ref.literal != null && ref.kind == ItemKind.Constant ? ref.literal.value : ref.name;
			}
			else
				args[i] = arg == null ? null : arg.toString();
		}
		try
		{
			return function.evaluate(null, call, args, new String[count]);
		}
		catch (FunctionException ex)
		{
			throw new ProtocolException(16, ErrorUtil.getMessage(ex));
		}
	}

	private static String formatDate(Date date, TimeZone zone)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		format.setTimeZone(zone);
		return format.format(date);
	}
}
