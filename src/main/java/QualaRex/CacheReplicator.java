package QualaRex;

/**
 * Runs a REPLICATE statement: the statement is a CACHE statement (target table, options, query)
 * and is executed as one on the connection's cache.
 */
public class CacheReplicator {
	private final OfxConnection context;
	private final ColumnInfo6 source;

	public CacheReplicator(OfxConnection context, ColumnInfo6 source) {
		this.context = context;
		this.source = source;
	}

	public AbstractResultSet execute() throws Exception {
		CacheQueryExecutor executor = new CacheQueryExecutor(context);
		QueryExecutor engine = new QueryExecutor();
		engine.setSession(context);
		executor.queryEngine = engine;
		return executor.execute(ColumnInfo6.fromStatement(source.statement));
	}
}
