/*
 * Resolves SQL function calls by name to Expression2 objects. A static table, filled once when the
 * class loads, maps upper-case names to wrapped built-in functions and to any aggregates named in
 * AppSettings. Each instance adds its own table of custom functions, filled by registerCustom, by
 * registerEnhancedFunctions, or by a lazy lookup through a RequestContext when the
 * allowcustomfunctions setting is true. findFunction gives CAST a fresh typed expression and tries
 * other names against the built-in table before the custom one. isAggregate, isRowFunction and
 * hasValue all query its result.
 */
package QualaRex;

import java.util.Hashtable;

/**
 * This class is a list of builtin functions. It is responsible for retrieving a function and executing it.
 */
class FunctionRegistry implements ClaimReader {
	/**
	 * These are the names registerEnhancedFunctions walks through; each of the six has a branch in
	 * that loop, so every entry here ends up in the custom table.
	 */
	private static final String[] aggregateNames = new String[] { "SUM", "COUNT", "AVG", "MIN", "MAX", "TOTAL" };

	public static final int MAX_STRING_LENGTH = 255;

	/**
	 * This table is shared by every instance and keyed by upper-case name. findFunction consults
	 * it before customFunctions, so a built-in shadows a custom function with the same name.
	 */
	private final static Hashtable<String, Expression2> builtinFunctions = new Hashtable<String, Expression2>();
	/**
	 * This table belongs to one instance and is also keyed by upper-case name. Entries added by
	 * loadCustomFunction stay, so the provider is asked only once for each name it resolves.
	 */
	private Hashtable<String, Expression2> customFunctions = new Hashtable<String, Expression2>();
	/**
	 * The value is read from the allowcustomfunctions setting and defaults to false; while it is
	 * false, loadCustomFunction never contacts a provider.
	 */
	private boolean allowCustomFunctions = false;
	/**
	 * Created on first need by loadCustomFunction and then reused for all later lookups by this
	 * registry.
	 */
	private RequestContext functionProvider;
	public OfxConnection settings;

	public FunctionRegistry(OfxConnection settings) throws FunctionException {
		this.settings = settings;

		this.allowCustomFunctions = settings.getBoolProperty("allowcustomfunctions", false);
	}

	/**
	 * Fills this instance's table. SUM, AVG, MIN and MAX get type double, TOTAL and COUNT get type
	 * int, and COUNT alone gets 0 as its last argument instead of 1. Because findFunction checks
	 * built-ins first, a name also registered as a built-in from AppSettings wins over the entry
	 * added here.
	 */
	public void registerEnhancedFunctions() {
		for (String name : aggregateNames) {
			if (name.equals("SUM")) {
				customFunctions.put("SUM", new AggregateFunction("SUM", "double", 1, 1));
			} else if (name.equals("AVG")) {
				customFunctions.put("AVG", new AggregateFunction("AVG", "double", 1, 1));
			} else if (name.equals("MIN")) {
				customFunctions.put("MIN", new AggregateFunction("MIN", "double", 1, 1));
			} else if (name.equals("MAX")) {
				customFunctions.put("MAX", new AggregateFunction("MAX", "double", 1, 1));
			} else if (name.equals("COUNT")) {
				customFunctions.put("COUNT", new AggregateFunction("COUNT", "int", 1, 0));
			} else if (name.equals("TOTAL")) {
				customFunctions.put("TOTAL", new AggregateFunction("TOTAL", "int", 1, 1));
			}
		}
	}

	/**
	 * The entry is keyed by function.name exactly as given. findFunction looks up the upper-cased
	 * call name, so only a name registered in upper case can be found later.
	 */
	public static void registerBuiltin(Expression2 function) {
		synchronized (builtinFunctions) {
			builtinFunctions.put(function.name, function);
		}
	}

	/**
	 * The key is upper-cased so that calls resolve regardless of case; registering the same name
	 * again replaces the earlier function.
	 */
	public void registerCustom(String name, Expression2 function) {
		customFunctions.put(name.toUpperCase(), function);
	}

	/**
	 * An unknown name raises a FunctionException naming the call instead of returning false.
	 */
	public boolean isAggregate(FunctionCall call) throws FunctionException {
		// If the function does not exist, then something is wrong.
		Expression2 function = findFunction(call);

		if (function == null) {
			throw ErrorFactory.create("rsb:function", "Unknown function: {0}", new Object[] { call.name });
		}

		return function.isAggregate();
	}

	/**
	 * An unknown name is handled the same way as in isAggregate.
	 */
	public boolean isRowFunction(FunctionCall call) throws FunctionException {
		Expression2 function = findFunction(call);

		if (function == null) {
			throw ErrorFactory.create("rsb:function", "Unknown function: {0}", new Object[] { call.name });
		}

		return function.isRowFunction();
	}

	/**
	 * CAST is handled before any table lookup. Arguments 1, 2 and 3 are read as tokens holding the
	 * type name, precision and scale, and a new NumericExpression is built on every call. The type
	 * name is folded, ignoring case, to one engine type: for example INTEGER becomes int,
	 * datetime2 becomes datetime, and varchar becomes string.
	 */
	public Expression2 findFunction(FunctionCall call) throws FunctionException {
		if (call.name.toUpperCase().equals("CAST")) {
			// get datatype, precision and scale from the constant arguments.
			NumericExpression castFunction = new NumericExpression();
			castFunction.dataType = ((Token2) call.args.get(1)).value;
			// Integer.parseInt throws NumberFormatException for a non-numeric precision or scale
			// token, so that failure leaves this method as an unchecked exception rather than a
			// FunctionException.
			castFunction.precision = Integer.parseInt(((Token2) call.args.get(2)).value);

			castFunction.scale = Integer.parseInt(((Token2) call.args.get(3)).value);

			String dt = castFunction.dataType.toLowerCase();
			if (dt.equals("varchar") || dt.equals("string")) {
				castFunction.dataType = "string";
			} else if (dt.startsWith("int")) {
				castFunction.dataType = "int";
			} else if (dt.equals("long")) {
				castFunction.dataType = "long";
			} else if (dt.equals("double")) {
				castFunction.dataType = "double";
			} else if (dt.equals("decimal")) {
				castFunction.dataType = "decimal";
			} else if (dt.equals("bool") || dt.equals("boolean")) {
				castFunction.dataType = "boolean";
			} else if (dt.startsWith("date") || dt.equals("timestamp")) {
				castFunction.dataType = "datetime";
			} else if (dt.equals("time")) {
				castFunction.dataType = "time";
			} else {
				// The message carries the type name as written in the call, because dataType has
				// not been replaced on this path; for example, CAST to nvarchar ends here.
				throw ErrorFactory.create("sql:function", "Unknown datatype: {0}.", new Object[] { castFunction.dataType }); //$NON-NLS-1$
			}

			return castFunction;
		}
		String name = call.name.toUpperCase();

		// This runs before the table checks, so a function fetched from the provider is already in
		// customFunctions when it is looked up below. It passes the original-case name because
		// that is the name the provider is queried with.
		loadCustomFunction(call.name);

		if (builtinFunctions.containsKey(name)) {
			return builtinFunctions.get(name);
		} else if (customFunctions.containsKey(name)) {
			return customFunctions.get(name);
		}
		// Null means the name is in neither table; isAggregate and isRowFunction turn this into a
		// FunctionException.
		return null;
	}

	/**
	 * Unlike isAggregate, an unknown function here leads to a NullPointerException, not an
	 * FunctionException.
	 */
	public boolean hasValue(FunctionCall call) throws FunctionException {
		Expression2 function = findFunction(call);
		return function.valueFlag;
	}

	/**
	 * Passes the call and this registry to FormulaRef.create and resolves the result with a null
	 * argument; when create yields null, this method returns null too.
	 */
	public String readValue(FunctionCall call) throws Exception {
		FormulaRef fr = FormulaRef.create(call, this, "", null);

		if (fr != null) {
			return fr.resolve(null);
		}
		return null;
	}

	/**
	 * Shared function instances are created once at class load, and the static block below wraps
	 * each one in a FunctionWrapper under its SQL name.
	 */
	private static final AsciiFunction asciiFunction = new AsciiFunction();
	private static final CharFunction charFunction = new CharFunction();
	private static final CharIndexFunction charIndexFunction = new CharIndexFunction();
	private static final LengthFunction lenFunction = new LengthFunction();
	private static final LeftTrimFunction ltrimFunction = new LeftTrimFunction();
	private static final NcharFunction ncharFunction = new NcharFunction();
	private static final RtrimFunction rtrimFunction = new RtrimFunction();
	private static final SoundexFunction soundexFunction = new SoundexFunction();
	private static final SpaceFunction spaceFunction = new SpaceFunction();
	private static final UnicodeFunction unicodeFunction = new UnicodeFunction();
	private static final ConcatFunction concatFunction = new ConcatFunction();
	private static final PatIndexFunction patIndexFunction = new PatIndexFunction();
	private static final StrFunction strFunction = new StrFunction();
	private static final QuoteNameFunction quoteNameFunction = new QuoteNameFunction();
	private static final StuffFunction stuffFunction = new StuffFunction();
	private static final ReplaceFormatter replaceFunction = new ReplaceFormatter();
	private static final SubstringFunction substringFunction = new SubstringFunction();
	private static final FormatFunction formatFunction = new FormatFunction();
	private static final ReplicateFunction replicateFunction = new ReplicateFunction();

	// extended string
	private static final LeftFunction leftFunction = new LeftFunction();
	private static final ReverseFunction reverseFunction = new ReverseFunction();
	private static final UpperFunction upperFunction = new UpperFunction();
	private static final RightFunction rightFunction = new RightFunction();
	private static final LowerFunction lowerFunction = new LowerFunction();

	// core functions
	private static final IsNullFunction isNullFunction = new IsNullFunction();
	private static final JsonExtractFunction jsonExtractFunction = new JsonExtractFunction();
	private static final FlattenXmlFunction xmlExtractFunction = new FlattenXmlFunction();

	// formatting functions
	private static final ToStringFunction toStringFunction = new ToStringFunction();

	// date functions
	private static final CurrentTimestampFunction currentTimestampFunction = new CurrentTimestampFunction();
	private static final DateFromPartsFunction dateFromPartsFunction = new DateFromPartsFunction();
	private static final DateNameFunction dateNameFunction = new DateNameFunction();
	private static final DatePartFunction datePartFunction = new DatePartFunction();
	private static final DateTime2FromPartsFunction dateTime2FromPartsFunction = new DateTime2FromPartsFunction();
	private static final DateTimeFromPartsFunction dateTimeFromPartsFunction = new DateTimeFromPartsFunction();
	private static final EomonthFunction eomonthFunction = new EomonthFunction();
	private static final GetDateFunction getDateFunction = new GetDateFunction();
	private static final GetUtcDateFunction getUtcDateFunction = new GetUtcDateFunction();
	private static final IsDateFunction isDateFunction = new IsDateFunction();
	private static final SmallDateTimeFromPartsFunction smallDateTimeFromPartsFunction = new SmallDateTimeFromPartsFunction();
	private static final SysDateTimeFunction sysDateTimeFunction = new SysDateTimeFunction();
	private static final SysUtcDateTimeFunction sysUtcDateTimeFunction = new SysUtcDateTimeFunction();
	private static final TimeFromPartsFunction timeFromPartsFunction = new TimeFromPartsFunction();

	// date functions
	private static final YearFunction2 yearFunction = new YearFunction2();
	private static final MonthFunction monthFunction = new MonthFunction();
	private static final DayFunction dayFunction = new DayFunction();
	private static final DateDiffFunction2 dateDiffFunction = new DateDiffFunction2();
	private static final DateAddFunction dateAddFunction = new DateAddFunction();

	// math functions
	private static final AbsFunction absFunction = new AbsFunction();
	private static final AcosFunction acosFunction = new AcosFunction();
	private static final AsinFunction asinFunction = new AsinFunction();
	private static final AtanFunction atanFunction = new AtanFunction();
	private static final Atn2Function atn2Function = new Atn2Function();
	private static final CeilingFunction ceilingFunction = new CeilingFunction();
	private static final CosFunction cosFunction = new CosFunction();
	private static final CotFunction cotFunction = new CotFunction();
	private static final DegreesFunction degreesFunction = new DegreesFunction();
	private static final ExpFunction expFunction = new ExpFunction();
	private static final CalcFunction exprFunction = new CalcFunction();
	private static final FloorFunction floorFunction = new FloorFunction();
	private static final LogFunction logFunction = new LogFunction();
	private static final Log10Function log10Function = new Log10Function();
	private static final PiFunction piFunction = new PiFunction();
	private static final PowerFunction powerFunction = new PowerFunction();
	private static final RadiansFunction radiansFunction = new RadiansFunction();
	private static final RandFunction randFunction = new RandFunction();
	private static final RoundFunction roundFunction = new RoundFunction();
	private static final SignFunction signFunction = new SignFunction();
	private static final SinFunction sinFunction = new SinFunction();
	private static final SqrtFunction sqrtFunction = new SqrtFunction();
	private static final SquareFunction squareFunction = new SquareFunction();
	private static final TanFunction tanFunction = new TanFunction();

	private static final CurrentDateFunction currentDateFunction = new CurrentDateFunction();

	static {
		builtinFunctions.put("ASCII", new FunctionWrapper("ASCII", asciiFunction));
		builtinFunctions.put("CHAR", new FunctionWrapper("CHAR", charFunction));
		builtinFunctions.put("CHARINDEX", new FunctionWrapper("CHARINDEX", charIndexFunction));
		builtinFunctions.put("LEN", new FunctionWrapper("LEN", lenFunction));
		builtinFunctions.put("LTRIM", new FunctionWrapper("LTRIM", ltrimFunction));
		builtinFunctions.put("NCHAR", new FunctionWrapper("NCHAR", ncharFunction));
		builtinFunctions.put("RTRIM", new FunctionWrapper("RTRIM", rtrimFunction));
		builtinFunctions.put("SOUNDEX", new FunctionWrapper("SOUNDEX", soundexFunction));
		builtinFunctions.put("SPACE", new FunctionWrapper("SPACE", spaceFunction));
		builtinFunctions.put("UNICODE", new FunctionWrapper("UNICODE", unicodeFunction));
		builtinFunctions.put("CONCATENATE", new FunctionWrapper("CONCATENATE", concatFunction));
		// CONCAT and CONCATENATE are separate wrappers around the same concatFunction instance.
		builtinFunctions.put("CONCAT", new FunctionWrapper("CONCAT", concatFunction));
		builtinFunctions.put("PATINDEX", new FunctionWrapper("PATINDEX", patIndexFunction));
		builtinFunctions.put("STR", new FunctionWrapper("STR", strFunction));
		builtinFunctions.put("QUOTENAME", new FunctionWrapper("QUOTENAME", quoteNameFunction));
		builtinFunctions.put("STUFF", new FunctionWrapper("STUFF", stuffFunction));
		builtinFunctions.put("REPLACE", new FunctionWrapper("REPLACE", replaceFunction));
		builtinFunctions.put("SUBSTRING", new FunctionWrapper("SUBSTRING", substringFunction));

		builtinFunctions.put("FORMAT", new FunctionWrapper("FORMAT", formatFunction));
		builtinFunctions.put("REPLICATE", new FunctionWrapper("REPLICATE", replicateFunction));

		// extended string
		builtinFunctions.put("LEFT", new FunctionWrapper("LEFT", leftFunction));
		builtinFunctions.put("REVERSE", new FunctionWrapper("REVERSE", reverseFunction));
		builtinFunctions.put("UPPER", new FunctionWrapper("UPPER", upperFunction));
		builtinFunctions.put("RIGHT", new FunctionWrapper("RIGHT", rightFunction));
		builtinFunctions.put("LOWER", new FunctionWrapper("LOWER", lowerFunction));

		// extended - xml
		builtinFunctions.put("XML_EXTRACT", new FunctionWrapper("XML_EXTRACT", xmlExtractFunction));

		// extended json
		builtinFunctions.put("JSON_EXTRACT", new FunctionWrapper("JSON_EXTRACT", jsonExtractFunction));

		// built-in core functions
		builtinFunctions.put("ISNULL", new FunctionWrapper("ISNULL", isNullFunction));

		// formatters
		builtinFunctions.put("TOSTRING", new FunctionWrapper("TOSTRING", toStringFunction));

		// date functions
		builtinFunctions.put("CURRENT_TIMESTAMP", new FunctionWrapper("CURRENT_TIMESTAMP", currentTimestampFunction));
		builtinFunctions.put("DATEFROMPARTS", new FunctionWrapper("DATEFROMPARTS", dateFromPartsFunction));
		builtinFunctions.put("DATENAME", new FunctionWrapper("DATENAME", dateNameFunction));
		builtinFunctions.put("DATEPART", new FunctionWrapper("DATEPART", datePartFunction));
		builtinFunctions.put("DATETIME2FROMPARTS", new FunctionWrapper("DATETIME2FROMPARTS", dateTime2FromPartsFunction));
		builtinFunctions.put("DATETIMEFROMPARTS", new FunctionWrapper("DATETIMEFROMPARTS", dateTimeFromPartsFunction));
		builtinFunctions.put("EOMONTH", new FunctionWrapper("EOMONTH", eomonthFunction));
		builtinFunctions.put("GETDATE", new FunctionWrapper("GETDATE", getDateFunction));
		builtinFunctions.put("GETUTCDATE", new FunctionWrapper("GETUTCDATE", getUtcDateFunction));
		builtinFunctions.put("ISDATE", new FunctionWrapper("ISDATE", isDateFunction));
		builtinFunctions.put("SMALLDATETIMEFROMPARTS", new FunctionWrapper("SMALLDATETIMEFROMPARTS", smallDateTimeFromPartsFunction));
		builtinFunctions.put("SYSDATETIME", new FunctionWrapper("SYSDATETIME", sysDateTimeFunction));
		builtinFunctions.put("SYSUTCDATETIME", new FunctionWrapper("SYSUTCDATETIME", sysUtcDateTimeFunction));
		builtinFunctions.put("TIMEFROMPARTS", new FunctionWrapper("TIMEFROMPARTS", timeFromPartsFunction));

		// date functions
		builtinFunctions.put("YEAR", new FunctionWrapper("YEAR", yearFunction));
		builtinFunctions.put("MONTH", new FunctionWrapper("MONTH", monthFunction));
		builtinFunctions.put("DAY", new FunctionWrapper("DAY", dayFunction));
		builtinFunctions.put("DATEDIFF", new FunctionWrapper("DATEDIFF", dateDiffFunction));
		builtinFunctions.put("DATEADD", new FunctionWrapper("DATEADD", dateAddFunction));

		// numeric functions
		builtinFunctions.put("ABS", new FunctionWrapper("ABS", absFunction));
		builtinFunctions.put("ACOS", new FunctionWrapper("ACOS", acosFunction));
		builtinFunctions.put("ASIN", new FunctionWrapper("ASIN", asinFunction));
		builtinFunctions.put("ATAN", new FunctionWrapper("ATAN", atanFunction));
		builtinFunctions.put("ATN2", new FunctionWrapper("ATN2", atn2Function));
		builtinFunctions.put("CEILING", new FunctionWrapper("CEILING", ceilingFunction));
		builtinFunctions.put("COS", new FunctionWrapper("COS", cosFunction));
		builtinFunctions.put("COT", new FunctionWrapper("COT", cotFunction));
		builtinFunctions.put("DEGREES", new FunctionWrapper("DEGREES", degreesFunction));
		builtinFunctions.put("EXP", new FunctionWrapper("EXP", expFunction));
		builtinFunctions.put("EXPR", new FunctionWrapper("EXPR", exprFunction));
		builtinFunctions.put("FLOOR", new FunctionWrapper("FLOOR", floorFunction));
		builtinFunctions.put("LOG", new FunctionWrapper("LOG", logFunction));
		builtinFunctions.put("LOG10", new FunctionWrapper("LOG10", log10Function));
		builtinFunctions.put("PI", new FunctionWrapper("PI", piFunction));
		builtinFunctions.put("POWER", new FunctionWrapper("POWER", powerFunction));
		builtinFunctions.put("RADIANS", new FunctionWrapper("RADIANS", radiansFunction));
		builtinFunctions.put("RAND", new FunctionWrapper("RAND", randFunction));
		builtinFunctions.put("ROUND", new FunctionWrapper("ROUND", roundFunction));
		builtinFunctions.put("SIGN", new FunctionWrapper("SIGN", signFunction));
		builtinFunctions.put("SIN", new FunctionWrapper("SIN", sinFunction));
		builtinFunctions.put("SQRT", new FunctionWrapper("SQRT", sqrtFunction));
		builtinFunctions.put("SQUARE", new FunctionWrapper("SQUARE", squareFunction));
		builtinFunctions.put("TAN", new FunctionWrapper("TAN", tanFunction));

		builtinFunctions.put("CURRENT_DATE", new FunctionWrapper("CURRENT_DATE", currentDateFunction));

		// Aggregates
		if (AppSettings.functionNames != null) {
			for (int i = 0; i < AppSettings.functionNames.length; i++) {
				String name = AppSettings.functionNames[i].toUpperCase();

				if (name.equals("SUM")) {
					builtinFunctions.put("SUM", new AggregateFunction("SUM", "double", 1, 1));
				} else if (name.equals("AVG")) {
					builtinFunctions.put("AVG", new AggregateFunction("AVG", "double", 1, 1));
				} else if (name.equals("MIN")) {
					builtinFunctions.put("MIN", new AggregateFunction("MIN", "double", 1, 1));
				} else if (name.equals("MAX")) {
					builtinFunctions.put("MAX", new AggregateFunction("MAX", "double", 1, 1));
				} else if (name.equals("COUNT")) {
					builtinFunctions.put("COUNT", new AggregateFunction("COUNT", "int", 1, 0));
				} else if (name.equals("COUNT_DISTINCT")) {
					builtinFunctions.put("COUNT_DISTINCT", new AggregateFunction("COUNT_DISTINCT", "int", 1, 1));
				}
			}
		}

	}

	/**
	 * Fetches a function from the provider into customFunctions, but only when custom functions
	 * are allowed and the name is neither built in nor already cached. Any exception, including
	 * one from creating the provider, is caught and dropped, so the name stays unresolved and the
	 * next lookup tries again. A null function is not cached either, so the provider is asked
	 * again on every call for that name.
	 */
	private void loadCustomFunction(String originalName) {
		String name = originalName.toUpperCase();
		RequestContext fp = null;

		if (builtinFunctions.containsKey(name)) {
			return;
		} else if (allowCustomFunctions && !customFunctions.containsKey(name)) {
			try {
				if (this.functionProvider == null) {
					OfxDataProvider ids = new OfxDataProvider();
					this.functionProvider = ids.getConnection();
				}

				Function function = this.functionProvider.getFunction(originalName);
				if (function != null) {
					// The entry is stored under the upper-case name, so findFunction finds it as
					// soon as this method returns.
					this.customFunctions.put(name, new FunctionWrapper(name, function));
				}
			} catch (Exception ex) {
			}
		} else {
			return;
		}
	}
}
