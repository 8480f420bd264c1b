package QualaRex;

/**
 * Answers an RPC call of a catalog procedure (sp_tables_rowset, sp_columns_100_rowset ...) with
 * the matching rowset of SchemaRowsetProvider, ended like every procedure answer (see
 * ConnectionLoginHandler.writeStatus). The session procedures that change nothing here
 * (sp_reset_connection, sp_getschemalock, sp_releaseschemalock) get the end alone.
 */
class RpcExecutor extends ConnectionLoginHandler
{
	private TdsContext context;

	public RpcExecutor(TdsContext context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public void execute(SessionHandler session, Request request, Object[] params) throws ProtocolException
	{
		Settings call = request.getSettings();
		ConnectionInfo procedure;
		try
		{
			procedure = Request.parseTableName(call == null ? null : call.commandText);
		}
		catch (Exception ex)
		{
			throw new ProtocolException(16, ErrorUtil.getMessage(ex));
		}
		String name = procedure.suffix;
		RestrictionEntry[] args = params instanceof RestrictionEntry[] ? (RestrictionEntry[]) params : new RestrictionEntry[0];

		if (name.equalsIgnoreCase("sp_oledb_ro_usrname"))
		{
			super.execute(session, request, params);
			return;
		}

		RowsetResult result = null;
		if (name.equalsIgnoreCase(SchemaRowsetProvider.CATALOGS_ROWSET2))
			result = SchemaRowsetProvider.tableTypesRowset(context.headers == null ? new NamePair[0] : context.headers);
		else if (name.equalsIgnoreCase(SchemaRowsetProvider.PROVIDER_TYPES_ROWSET))
			result = SchemaRowsetProvider.providerTypesRowset(args);
		else if (name.equalsIgnoreCase(SchemaRowsetProvider.INDEXES_ROWSET))
			result = SchemaRowsetProvider.emptyRowset();
		else if (name.equalsIgnoreCase(SchemaRowsetProvider.INDEXES_ROWSET2))
			result = SchemaRowsetProvider.emptyRowsetAlt();
		else if (name.equalsIgnoreCase(SchemaRowsetProvider.TABLE_STATISTICS_ROWSET))
			result = SchemaRowsetProvider.emptyTableStatisticsRowset();
		else if (name.equalsIgnoreCase(SchemaRowsetProvider.CHECK_CONSTRAINTS_ROWSET))
			result = SchemaRowsetProvider.emptyCheckConstraintsRowset();
		else if (!name.equalsIgnoreCase(SchemaRowsetProvider.RESET_CONNECTION_PROC)
				&& !name.equalsIgnoreCase(SchemaRowsetProvider.GET_SCHEMA_LOCK_PROC)
				&& !name.equalsIgnoreCase(SchemaRowsetProvider.RELEASE_SCHEMA_LOCK_PROC))
			result = catalogRowset(session, request, name, args, procedure);

		DataWriter buffer = new DataWriter();
		int rows = 0;
		if (result != null)
			rows = writeRows(session, result, buffer, true);
		if (!session.isClosed())
			writeStatus(session, buffer, (short) 0xE0, rows);
	}

	/** The rowsets read from the connection of the procedure's database. */
	private RowsetResult catalogRowset(SessionHandler session, Request request, String name, RestrictionEntry[] args,
			ConnectionInfo procedure) throws ProtocolException
	{
		OfxConnection connection;
		try
		{
			connection = session.getConnection(session.processRequest(request, false));
		}
		catch (ProtocolException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ProtocolException(16, ErrorUtil.getMessage(ex));
		}
		if (name.equalsIgnoreCase(SchemaRowsetProvider.TABLES_ROWSET))
			return SchemaRowsetProvider.tablesRowsetByCatalog(connection, args, context.connectedAt, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.TABLES_ROWSET2))
			return SchemaRowsetProvider.tablesRowset(connection, args, context.connectedAt, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.TABLES_INFO_ROWSET))
			return SchemaRowsetProvider.tablesInfoRowset(connection, args, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.FOREIGN_KEYS_ROWSET))
			return SchemaRowsetProvider.foreignKeysRowset(connection, args, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.FOREIGN_KEYS_ROWSET2)
				|| name.equalsIgnoreCase(SchemaRowsetProvider.FOREIGN_KEYS_ROWSET_VERSION2))
			return SchemaRowsetProvider.foreignKeysRowsetByPk(connection, args, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.FOREIGN_KEYS_ROWSET3)
				|| name.equalsIgnoreCase(SchemaRowsetProvider.FOREIGN_KEYS_ROWSET_VERSION3))
			return SchemaRowsetProvider.allForeignKeysRowset(connection, args, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.COLUMNS_ROWSET))
			return SchemaRowsetProvider.columnsRowset(connection, context.collation, args, procedure);
		if (name.equalsIgnoreCase(SchemaRowsetProvider.COLUMNS_ROWSET2))
			return SchemaRowsetProvider.allColumnsRowset(connection, context.collation, args, procedure);
		throw new ProtocolException(16, ErrorMessages.unknownProcedure(name));
	}
}
