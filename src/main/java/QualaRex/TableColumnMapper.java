/*
 * Works out the columns a parsed query statement exposes. Construction records the statement's
 * aliases, loads column metadata for the main table and each named joined table into a map keyed
 * by lowercased table name, then fills columns. A wildcard select takes every loaded column, a
 * get-deleted statement takes only auto-increment ones, and otherwise each select item gives at
 * most one column. Formula and constant items get generated metadata, and plain references are
 * resolved by name against the loaded tables.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Hashtable;

public class TableColumnMapper {

    // This maps the table name to the columns supported by that table.
    private Hashtable< String, java.util.List<TableColumn> > columnsByTable = new Hashtable<String, java.util.List<TableColumn>>();
    
    // This maps the table alias to the table name.
    private Hashtable<String,String> aliasToTable = new Hashtable<String, String>();
    
    private OfxConnection metadata;
    private ColumnInfo6 provider;
    private SelectStatement2 table;
    public boolean isView;
    public boolean distinct;
    
    // This maps the columns for the selected table
    public java.util.List<TableColumn> columns = new java.util.ArrayList();
    
    /**
     * Creates a new instance of TableColumnMapper 
     */
    public TableColumnMapper(ColumnInfo6 cursor, OfxConnection meta) throws Exception {
        this.provider = cursor;
        this.table = cursor.statement;
        this.distinct = this.table.distinct;
        this.metadata = meta;
        
        this.loadColumns();
    }
    
    /**
     * The table name is matched without regard to case. An unknown table gives a new empty list,
     * while a known table returns the stored list itself, so changes to it show in later lookups.
     */
    public java.util.List<TableColumn> getColumns(String table) {
        
        table = table.toLowerCase();
        
        if (columnsByTable.containsKey(table)) {
            return columnsByTable.get(table);
        }
        
        return new java.util.ArrayList<TableColumn>();
    }
    
    public java.util.List<TableColumn> getDefaultColumns() {
        return getColumns(this.getTableName());
    }
    
    public String getTableName() {
        return(this.table.tableName);
    }
    
    public ColumnInfo6 getProvider() {
        return(this.provider);
    }
    
    private void loadColumns() throws Exception {
        Enumeration keys = this.table.aliases.keys();
        
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = this.table.aliases.get(key);
            
            if (!StringUtil.isNullOrEmpty(key) && !StringUtil.isNullOrEmpty(value)) {
                // The statement's aliases map is stored inverted: its value, lowercased, becomes
                // the key and its key becomes the value. Entries with a null or empty side are
                // skipped.
                aliasToTable.put(value.toLowerCase(), key);
            }
        }
        
        loadTable(this.table.tableName);
        
        // Joined tables with a null or empty name are skipped.
        if (this.table.joinList.size() > 0) {
            for (ColumnInfo ji : this.table.joinList) {
                if (ji.tableName != null && ji.tableName.length() > 0) {
                    loadTable(ji.tableName);
                }
            }
        }
        
        // isView is true only for a SelectStatement that has a wildcard column.
        isView = (this.table instanceof SelectStatement) && ColumnUtils.hasWildcardColumn((SelectStatement)this.table);
        final boolean isGetDeleted = this.table instanceof GetDeletedStatement;
        
        if (isView || isGetDeleted) {
            
            // Hashtable keys do not come back in insertion order, so with joins the tables'
            // columns can appear in any table order.
            keys = columnsByTable.keys();
            
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                
                for (TableColumn col : columnsByTable.get(key)) {
                    
                    // For a get-deleted statement, only auto-increment columns are kept.
                    if (isGetDeleted && !col.isAutoIncrement())
                        continue;
                    
                    columns.add(col);
                }
            }
        }
        else {
            
            // position counts every select item, including those that produce no column, so each
            // generated column's position matches its place in the select list.
            int position = 0;
            
            for (ColumnRef ef : this.table.selectList) {
                
                TableColumn col = null;
                ColumnRef rc = null;
                
                if (ef.kind == ItemKind.Formula) {
                    // A formula whose name has no procedure produces no column and is dropped
                    // below.
                    IdentityValue fr = this.metadata.getProcedure(ef.name);
                    
                    if (fr != null) {
                        
                        Expression2 expr = fr.getExpression();
                        
                        // determine length, scale & autoincrement
                        // for a formula.
                        
                        String length = "2000";
                        String scale = "6";
                        boolean autonumber = false;
                        
                        if (expr instanceof NumericExpression) {
                            NumericExpression ne = (NumericExpression)expr;
                     
                            // The defaults of 2000 and 6 stay unless the numeric expression gives
                            // a positive length or a non-negative scale; for example, length 0 and
                            // scale 2 give "2000" and "2".
                            if ( ne.length > 0 )
                                length = "" + ne.length;
                            
                            if ( ne.scale >= 0)
                                scale = "" + ne.scale;
                            
                            // The first function argument is cast to a column reference, and its
                            // resolved column supplies the auto-increment flag; resolveColumn
                            // throws if that column does not exist.
                            rc = (ColumnRef) fr.getFunction().args.get(0);
                            
                            col = resolveColumn(rc);
                            autonumber = col.isAutoIncrement();
                        }
                        
                        ColumnMetadata row = ColumnUtils.buildColumnRow(this.table.tableName, ef.name, length, 
                        position, expr.dataType, autonumber, false, null, "This column is automatically generated and maps to the formula " + 
                                expr.text, null, scale, false, null, false
                        );
                        
                        // The generated column replaces any column resolved from the formula's
                        // argument.
                        col = new TableColumn(row);
                    }
                }
                else if (ef.kind == ItemKind.Constant) {
                    Token2 token = ef.literal;
                    String datatype = "string";
                    
                    // A number literal becomes int when Integer.parseInt accepts it and double
                    // otherwise; for example, "42" gives int, while "4.2" and "3000000000" give
                    // double.
                    if (token.kind == TokenType.Number) {
                        try {
                            Integer.parseInt(token.value);
                            datatype = "int";
                        }
                        catch(Exception ex) {
                            datatype="double";
                        }
                    }
                    else if (token.kind == TokenType.Bool)
                        datatype = "bool";
                    
                    ColumnMetadata row = ColumnUtils.buildColumnRow(this.table.tableName, ef.name,position,datatype,false, false, "This column ia automatically generated and maps to a constant.");
                    col = new TableColumn(row);
                }
                else {
                    col = resolveColumn(ef);
                }
                
                // A null col is skipped; each kept column has its select item attached as entry.
                if (col != null) {
                    col.entry = ef;
                    columns.add(col);
                }
                
                position++;
            }
        }
    }
    
    private void loadTable(String table) throws Exception {
        // getColumns is called once per table; a table joined twice is loaded twice and
        // stored under the same lowercased key.
        java.util.List<ColumnMetadata> lstColumns = this.metadata.getColumns(table);
        columnsByTable.put(table.toLowerCase(), toColumns(lstColumns));
    }
    
    private static java.util.List<TableColumn> toColumns(java.util.List<ColumnMetadata> lstColumns) {
        java.util.List<TableColumn> retval = new java.util.ArrayList<TableColumn>();
        
        for (ColumnMetadata table : lstColumns) {
            retval.add(new TableColumn(table));
        }
        
        return(retval);
    }
    
    /**
     * Compares raw names without regard to case and returns col.copy() of the first match instead
     * of the stored object.
     */
    private TableColumn findColumn(String columnName, java.util.List<TableColumn> columns) {
        for (TableColumn col : columns) {
            if (columnName.equalsIgnoreCase(col.getRawName())) {
                return(col.copy());
            }
        }
        
        return(null);
    }
    
    /**
     * Since the name could potentially match multiple columns, we will attempt
     * to resolve to the first matching column.  For fully qualified names,
     * we will resolve to the column in the correct table.
     **/
    private TableColumn resolveColumn(ColumnRef ref) throws Exception {
        String name = ref.name;
        // Only the first dot splits the name: "a.b.c" gives table "a" and column "b.c".
        int index = name.indexOf('.');
        
        // fully qualified column name.
        if (index > -1) {
            String table = name.substring(0,index).toLowerCase();
            String columnName =  name.substring(index+1);
            
            // An alias is replaced by its mapped table name; a name that is not an alias is used
            // as it is.
            if (aliasToTable.containsKey(table.toLowerCase()))
                table = aliasToTable.get(table).toLowerCase();
            
            if (columnsByTable.containsKey(table)) {
                TableColumn column = findColumn(columnName, columnsByTable.get(table));
                
                // if we found a match, then return it...
                if (column != null)
                    return(column);
            }
        }
        
        // look for column in any appropriate table, return if found.
        Enumeration keys = this.columnsByTable.keys();
        
        // When the qualified lookup fails, this search uses the full dotted name, which matches
        // only a column whose raw name contains that dot. Tables are tried in Hashtable key order,
        // so when several share a column name, the join order does not decide which one is
        // returned.
        while (keys.hasMoreElements()) {
            String table = ((String)keys.nextElement()).toLowerCase();
            
            if (columnsByTable.containsKey(table)) {
                TableColumn column = findColumn(name, columnsByTable.get(table));
                
                if (column != null)
                    return(column);
            }
        }
        
        // finally, throw an exception because this column does not exist.
        throw ErrorFactory.create("QueryException", "The column [{0}] does not exist", new Object[]{name});
    }
}
